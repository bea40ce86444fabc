// Part of the stand-in for the hospital's servers, which can't be had here.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.Model.Booking;
import stub.server.Model.Doctor;
import stub.server.Model.Member;
import stub.server.Model.Patient;
import stub.server.Model.Zone;

/**
 * The member ("FHC") protocol: a gxzip'ed {"type","key","data"} in, one gxzip'ed line
 * {"code","type","desc","data":{"isValid","desc",...}} out.
 */
final class MemberService {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Hospital hospital;
    private final SecureRandom random = new SecureRandom();

    MemberService(Hospital hospital) {
        this.hospital = hospital;
    }

    /** Answers one request body; zone is the id at the end of the path (C, Y, H or TCMGHospital). */
    String handle(String zone, String body) {
        JsonObject request = JsonParser.parseString(Codec.gxunzip(body)).getAsJsonObject();
        String type = text(request, "type");
        JsonObject data = request.has("data") && request.get("data").isJsonObject()
                ? request.getAsJsonObject("data") : new JsonObject();
        JsonObject answer;
        synchronized (hospital) {
            answer = dispatch(zone, type, data);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", answer == null ? "1" : "0");
        reply.addProperty("type", type);
        if (answer == null) {
            answer = invalid("不支援的服務類型: " + type);
        }
        reply.addProperty("desc", text(answer, "desc"));
        reply.add("data", answer);
        return Codec.gxzip(GSON.toJson(reply));
    }

    private JsonObject dispatch(String zone, String type, JsonObject in) {
        switch (type) {
            case "patient_verification":
                return login(in);
            case "patient_add":
                return add(in);
            case "patient_edit":
                return edit(in);
            case "patient_forgetPassword":
                return forgetPassword(in);
            case "patient_changePassword":
                return changePassword(in);
            case "patient_updateMemo":
                return updateMemo(in);
            case "patient_resetPushNewsCount":
                return resetPushNewsCount(in);
            case "member_conformphone":
                return confirmPhone(in);
            case "member_sendsms":
                return sendSms(in);
            case "member_conformtoken":
                return confirmToken(in);
            case "patient_checkInInfo":
                return checkInInfo(in);
            case "patient_startCheckIn":
                return startCheckIn(in);
            case "patient_getExam":
                return exams(in);
            case "patient_WelcomeMessage":
                return welcome(zone, in);
            case "patient_addhealthcheck":
                return addHealthCheck(in);
            default:
                return null;
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static JsonObject valid(String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("isValid", "0");
        o.addProperty("desc", desc);
        return o;
    }

    private static JsonObject invalid(String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("isValid", "1");
        o.addProperty("desc", desc);
        return o;
    }

    private Member member(JsonObject in) {
        return hospital.member(text(in, "userid"), text(in, "birthdate"));
    }

    private Member memberByNo(JsonObject in) {
        try {
            return hospital.memberByNo(Integer.parseInt(text(in, "patientNo")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String masked(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 4) + "***" + phone.substring(phone.length() - 3);
    }

    /** The mobile number the hospital has on the member's charts, or "" when there is none. */
    private String chartPhone(Member m) {
        for (Patient p : hospital.patients) {
            if (p.idNumber.equals(m.idNo) && p.birthday.equals(m.birthday) && !p.telephone.isEmpty()) {
                return p.telephone;
            }
        }
        return "";
    }

    // ---- member account ---------------------------------------------------------------------

    private JsonObject login(JsonObject in) {
        Member m = member(in);
        if (m == null) {
            return invalid("查無此會員資料，請確認身分證字號與生日");
        }
        if (!m.password.equals(text(in, "password").toUpperCase(Locale.ROOT))) {
            return invalid("密碼錯誤");
        }
        if (!text(in, "token").isEmpty()) {
            m.token = text(in, "token");
        }
        JsonObject o = valid("登入成功");
        o.addProperty("no", m.no);
        o.addProperty("name", m.name);
        o.addProperty("mobile", m.mobile);
        o.addProperty("email", m.email);
        o.addProperty("memo", m.memo);
        o.addProperty("certification", m.certification);
        o.addProperty("pushnews_no", m.pushnews_no);
        o.addProperty("message", GSON.toJson(m.news));
        return o;
    }

    private JsonObject add(JsonObject in) {
        for (String key : new String[] {"name", "userid", "birthdate", "mobile", "password"}) {
            if (text(in, key).isEmpty()) {
                return invalid("缺少必要欄位: " + key);
            }
        }
        for (Member other : hospital.members) {
            if (other.idNo.equalsIgnoreCase(text(in, "userid"))) {
                return invalid("此身分證字號已經註冊過會員");
            }
        }
        Member m = hospital.addMember(text(in, "userid"), text(in, "birthdate"), text(in, "name"),
                text(in, "mobile"), text(in, "email"), text(in, "password").toUpperCase(Locale.ROOT));
        m.token = text(in, "token");
        JsonObject o = valid("會員註冊成功");
        o.addProperty("no", m.no);
        return o;
    }

    private JsonObject edit(JsonObject in) {
        Member m = member(in);
        if (m == null) {
            return invalid("查無此會員資料");
        }
        if (!m.password.equals(text(in, "password").toUpperCase(Locale.ROOT))) {
            return invalid("密碼錯誤");
        }
        if (text(in, "name").isEmpty() || text(in, "mobile").isEmpty()) {
            return invalid("姓名與行動電話不可空白");
        }
        m.name = text(in, "name");
        m.mobile = text(in, "mobile");
        m.email = text(in, "email");
        return valid("會員資料已更新");
    }

    private JsonObject forgetPassword(JsonObject in) {
        Member m = member(in);
        if (m == null) {
            return invalid("查無此會員資料，請確認身分證字號與生日");
        }
        String temporary = String.format("%06d", random.nextInt(1_000_000));
        m.password = temporary;
        sms(m.mobile, "您的臨時密碼為 " + temporary + "，請登入後儘速變更密碼。", null);
        return valid("臨時密碼已傳送至您的手機 " + masked(m.mobile));
    }

    private JsonObject changePassword(JsonObject in) {
        Member m = member(in);
        if (m == null) {
            return invalid("查無此會員資料");
        }
        if (!m.password.equals(text(in, "password").toUpperCase(Locale.ROOT))) {
            return invalid("舊密碼錯誤");
        }
        if (text(in, "newpassword").isEmpty()) {
            return invalid("請輸入新密碼");
        }
        m.password = text(in, "newpassword").toUpperCase(Locale.ROOT);
        return valid("密碼已變更，請使用新密碼重新登入");
    }

    private JsonObject updateMemo(JsonObject in) {
        Member m = member(in);
        if (m == null) {
            return invalid("查無此會員資料");
        }
        m.memo = text(in, "memo");
        return valid("備註已更新");
    }

    private JsonObject resetPushNewsCount(JsonObject in) {
        Member m = member(in);
        if (m == null) {
            return invalid("查無此會員資料");
        }
        try {
            m.pushnews_no = Integer.parseInt(text(in, "pushnews_no"));
        } catch (NumberFormatException e) {
            return invalid("推播序號錯誤");
        }
        return valid("");
    }

    // ---- identity check by text message -----------------------------------------------------

    private JsonObject confirmPhone(JsonObject in) {
        Member m = member(in);
        if (m == null) {
            return invalid("查無此會員資料");
        }
        String phone = chartPhone(m);
        if (phone.isEmpty()) {
            return invalid("查無您在本院的就診資料或手機號碼，請洽服務台");
        }
        return valid("您在本院登記的手機號碼為 " + masked(phone) + "，請確認是否正確。");
    }

    private JsonObject sendSms(JsonObject in) {
        Member m = member(in);
        if (m == null) {
            return invalid("查無此會員資料");
        }
        String phone = chartPhone(m);
        if (phone.isEmpty()) {
            return invalid("查無您在本院的就診資料或手機號碼，請洽服務台");
        }
        String code = String.format("%05d", random.nextInt(100_000));
        hospital.smsCodes.put(m.no, code);
        sms(phone, "您的會員認證碼為 " + code + "，請於APP中輸入完成認證。", code);
        return valid("驗證碼已傳送至 " + masked(phone));
    }

    private JsonObject confirmToken(JsonObject in) {
        Member m = member(in);
        if (m == null) {
            return invalid("查無此會員資料");
        }
        String code = hospital.smsCodes.get(m.no);
        if (code == null || !code.equals(text(in, "token"))) {
            return invalid("驗證碼錯誤，請重新輸入");
        }
        hospital.smsCodes.remove(m.no);
        m.certification = true;
        return valid("身份認證完成");
    }

    private void sms(String mobile, String text, String code) {
        Model.Sms s = new Model.Sms();
        s.mobile = mobile;
        s.text = text;
        s.code = code;
        hospital.sms.add(s);
    }

    // ---- today's bookings and check-in ------------------------------------------------------

    private List<Booking> todaysBookings(Member m, String zone) {
        String today = Hospital.YMD.format(hospital.today());
        List<Booking> out = new ArrayList<>();
        for (Booking b : hospital.bookings) {
            if (b.idNumber.equals(m.idNo) && b.birthday.equals(m.birthday) && b.opdDate.equals(today)
                    && (zone == null || b.zone.equals(zone))) {
                out.add(b);
            }
        }
        out.sort((a, b) -> a.opdTimeID.compareTo(b.opdTimeID));
        return out;
    }

    private JsonArray bookInfo(Member m) {
        JsonArray rows = new JsonArray();
        for (Booking b : todaysBookings(m, null)) {
            Zone zone = hospital.zones.get(b.zone);
            Doctor d = zone.doctor(b.doctorID);
            int called = hospital.calledNumber(zone, d, b.opdDate, b.opdTimeID);
            JsonObject row = new JsonObject();
            row.addProperty("calledNumber", String.valueOf(called));
            row.addProperty("deptID", b.deptID);
            row.addProperty("deptName", zone.dept(b.deptID).name);
            row.addProperty("doctorID", d.id);
            row.addProperty("doctorName", d.name);
            row.addProperty("fvrvFlag", b.firstVisit ? "F" : "R");
            row.addProperty("memo", "");
            row.addProperty("unitName", zone.name);
            row.addProperty("opdDate", b.opdDate);
            row.addProperty("opdTimeID", b.opdTimeID);
            row.addProperty("regNumber", String.valueOf(b.regNumber));
            row.addProperty("roomID", b.roomID);
            row.addProperty("roomLocation", d.roomLocation);
            row.addProperty("roomName", zone.dept(b.deptID).name + b.roomID + "診");
            row.addProperty("subDoctorID", "");
            row.addProperty("subDoctorName", "");
            row.addProperty("unitID", zone.id);
            row.addProperty("pictureID", d.pictureID);
            int bookStatus;
            String status;
            if (b.checkedIn) {
                bookStatus = b.regNumber < called ? 3 : 1;
                status = b.regNumber < called ? "已看診" : b.regNumber == called ? "看診中" : "已報到";
            } else {
                bookStatus = b.regNumber < called ? 2 : 0;
                status = b.regNumber < called ? "過號" : "未報到";
            }
            row.addProperty("status", status);
            row.addProperty("bookStatus", bookStatus);
            JsonArray queue = new JsonArray();
            if (hospital.checkInOpen(b.opdDate, b.opdTimeID)) {
                for (int seq : hospital.queue(zone, d, b.opdDate, b.opdTimeID)) {
                    int numeric = hospital.numericStatus(zone, d, b.opdDate, b.opdTimeID, seq);
                    JsonObject item = new JsonObject();
                    item.addProperty("SeqNo", seq);
                    item.addProperty("patientNo", seq == b.regNumber ? m.no : 0);
                    item.addProperty("Status", Hospital.statusName(numeric));
                    item.addProperty("numericStatus", numeric);
                    queue.add(item);
                }
            }
            row.add("statusList", queue);
            rows.add(row);
        }
        return rows;
    }

    private JsonObject checkInInfo(JsonObject in) {
        Member m = memberByNo(in);
        if (m == null) {
            return invalid("查無會員資料");
        }
        JsonObject o = valid("");
        o.add("bookInfo", bookInfo(m));
        return o;
    }

    private JsonObject startCheckIn(JsonObject in) {
        Member m = memberByNo(in);
        if (m == null) {
            return invalid("查無會員資料");
        }
        JsonArray items = in.has("checkIn") && in.get("checkIn").isJsonArray()
                ? in.getAsJsonArray("checkIn") : new JsonArray();
        if (items.size() == 0) {
            return invalid("沒有要報到的門診");
        }
        List<Booking> found = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            Booking match = null;
            for (Booking b : todaysBookings(m, text(item, "unitID"))) {
                if (b.roomID.equals(text(item, "RoomCode")) && b.deptID.equals(text(item, "DeptCode"))
                        && b.doctorID.equals(text(item, "DocCode")) && b.opdTimeID.equals(text(item, "ShiftNo"))) {
                    match = b;
                }
            }
            if (match == null) {
                return invalid("查無今日此診的掛號資料");
            }
            if (match.checkedIn) {
                return invalid(match.roomID + "診已經完成報到");
            }
            if (!hospital.checkInOpen(match.opdDate, match.opdTimeID)) {
                return invalid(match.roomID + "診目前不在報到時間內，請於看診前一小時內報到");
            }
            found.add(match);
        }
        for (Booking b : found) {
            b.checkedIn = true;
        }
        JsonObject o = valid("報到完成");
        o.add("bookInfo", bookInfo(m));
        return o;
    }

    private JsonObject welcome(String zoneID, JsonObject in) {
        Member m = memberByNo(in);
        if (m == null) {
            return invalid("查無會員資料");
        }
        Zone zone = hospital.zones.get(zoneID);
        StringBuilder text = new StringBuilder();
        List<Booking> today = zone == null ? List.of() : todaysBookings(m, zone.id);
        if (!today.isEmpty()) {
            text.append(m.name).append("您好，歡迎來到").append(zone.name).append("。您今日的門診：");
            for (Booking b : today) {
                text.append(zone.dept(b.deptID).name).append(b.roomID).append("診")
                        .append(Hospital.PERIOD_NAMES[Hospital.period(b.opdTimeID) - 1])
                        .append("第").append(b.regNumber).append("號；");
            }
            text.append("可使用APP自助報到。");
        }
        JsonObject o = valid("");
        o.addProperty("message", text.toString());
        return o;
    }

    private JsonObject exams(JsonObject in) {
        Member m = memberByNo(in);
        if (m == null) {
            return invalid("查無會員資料");
        }
        if (!m.certification) {
            return invalid("請先完成身份認證");
        }
        JsonObject o = valid("");
        JsonElement list = hospital.exams.get(m.idNo);
        o.add("exam", list == null ? new JsonArray() : list.deepCopy());
        return o;
    }

    // ---- health check booking ---------------------------------------------------------------

    private JsonObject addHealthCheck(JsonObject in) {
        if (text(in, "name").isEmpty()) {
            return invalid("請輸入姓名");
        }
        if (text(in, "mobile").isEmpty() && text(in, "phone").isEmpty()) {
            return invalid("請輸入聯絡電話或手機");
        }
        if (text(in, "expectedDate").isEmpty()) {
            return invalid("請選擇方便健檢的時間");
        }
        Map<String, String> booking = new LinkedHashMap<>();
        for (String key : new String[] {"name", "idno", "email", "mobile", "phone", "plan", "expectedDate"}) {
            booking.put(key, text(in, key));
        }
        booking.put("received", DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(hospital.now()));
        hospital.healthChecks.add(booking);
        return valid("健檢預約已送出，將有專人與您聯繫");
    }
}
