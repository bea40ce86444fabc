// Part of the stand-in for the hospital's servers, which can't be had here.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stub.server.Model.Booking;
import stub.server.Model.Doctor;
import stub.server.Model.Patient;
import stub.server.Model.Rest;
import stub.server.Model.Zone;

/**
 * The hospital web service (wsHospital.asmx): a SOAP 1.1 operation in, a SOAP envelope out whose
 * {@code <OpResult>} holds the JSON {"isSuccess","message","resultList"}.
 */
final class SoapService {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private enum Kind { REG, COVID, FIRST, FIRST_COVID, FIRST_HOSP }

    private final Hospital hospital;

    SoapService(Hospital hospital) {
        this.hospital = hospital;
    }

    /** Answers one posted envelope; throws IllegalArgumentException for a malformed request. */
    String handle(byte[] body) {
        Element operation = operation(body);
        String op = operation.getLocalName();
        Map<String, String> in = new LinkedHashMap<>();
        for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                in.put(n.getLocalName(), n.getTextContent().trim());
            }
        }
        JsonObject result;
        synchronized (hospital) {
            result = dispatch(op, in);
        }
        if (result == null) {
            throw new IllegalArgumentException("Server did not recognize the value of operation " + op);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>"
                + Codec.xmlEscape(GSON.toJson(result))
                + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
    }

    static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + Codec.xmlEscape(message) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static Element operation(byte[] body) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Element envelope = doc.getDocumentElement();
            for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "Body".equals(n.getLocalName())) {
                    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (c instanceof Element) {
                            return (Element) c;
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Malformed SOAP request: " + e.getMessage());
        }
        throw new IllegalArgumentException("No operation in the SOAP body");
    }

    private JsonObject dispatch(String op, Map<String, String> in) {
        switch (op) {
            case "GetHospital":
                return getHospital();
            case "GetDept":
                return getDept(in);
            case "GetOPDSchedule":
                return getSchedule(in);
            case "GetDoReg":
                return register(in, Kind.REG);
            case "GetDoRegCovid19":
                return register(in, Kind.COVID);
            case "GetDoRegFirst":
                return register(in, Kind.FIRST);
            case "GetDoRegFirstCovid19":
                return register(in, Kind.FIRST_COVID);
            case "GetDoRegFirstHosp":
                return register(in, Kind.FIRST_HOSP);
            case "GetDoRegCancel":
                return cancel(in);
            case "GetRegQuery":
                return regQuery(in);
            case "GetPatQueryEx":
                return patQuery(in);
            case "GetNews":
                return news(in);
            case "GetNewsContent":
                return newsContent(in);
            case "GetCovid19CdcPtType":
                return cdcPtTypes(in);
            case "CheckSmokeExpired":
                return checkSmoke(in);
            case "RenewSmoke":
                return renewSmoke(in);
            default:
                return null;
        }
    }

    // ---- results ----------------------------------------------------------------------------

    private static JsonObject ok(List<Map<String, String>> rows) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", "Y");
        o.addProperty("message", "OK");
        o.add("resultList", GSON.toJsonTree(rows));
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", "N");
        o.addProperty("message", message);
        o.add("resultList", new JsonArray());
        return o;
    }

    /** The first of the keys that is missing or empty, or null. */
    private static String missing(Map<String, String> in, String... keys) {
        for (String key : keys) {
            String v = in.get(key);
            if (v == null || v.isEmpty()) {
                return key;
            }
        }
        return null;
    }

    private static JsonObject missingField(String key) {
        return fail("缺少必要欄位: " + key);
    }

    private Zone zone(Map<String, String> in) {
        String id = in.containsKey("hospitalID") ? in.get("hospitalID") : in.get("hospital");
        return id == null ? null : hospital.zones.get(id);
    }

    // ---- operations ---------------------------------------------------------------------------

    private JsonObject getHospital() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Zone z : hospital.zones.values()) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("address", z.address);
            row.put("hospitalID", z.id);
            row.put("hospitalName", z.name);
            rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject getDept(Map<String, String> in) {
        Zone zone = zone(in);
        if (zone == null) {
            return fail("院區代碼錯誤");
        }
        String group = in.getOrDefault("deptgroup", "");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Model.Dept d : zone.depts) {
            if (!group.isEmpty() && !group.equals(d.group)) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("deptID", d.id);
            row.put("deptName", d.name);
            row.put("deptGroupID", d.group);
            row.put("deptGroupName", groupName(zone, d.group));
            rows.add(row);
        }
        return ok(rows);
    }

    private static String groupName(Zone zone, String groupID) {
        for (Model.Group g : zone.deptGroups) {
            if (g.id.equals(groupID)) {
                return g.name;
            }
        }
        return "";
    }

    private JsonObject getSchedule(Map<String, String> in) {
        String absent = missing(in, "hospitalID", "opdBeginDate", "opdEndDate");
        if (absent != null) {
            return missingField(absent);
        }
        Zone zone = zone(in);
        if (zone == null) {
            return fail("院區代碼錯誤");
        }
        String deptID = in.getOrDefault("deptID", "");
        String doctorID = in.getOrDefault("doctorID", "");
        if (deptID.isEmpty() && doctorID.isEmpty()) {
            return missingField("deptID");
        }
        // deptID is one ID or a quoted, comma-separated list ('0311','0319'): the slots of each.
        List<String> deptIDs = new ArrayList<>();
        for (String id : deptID.split(",")) {
            deptIDs.add(id.trim().replace("'", ""));
        }
        if (!deptID.isEmpty() && deptIDs.stream().anyMatch(id -> zone.dept(id) == null)) {
            return fail("查無此科別");
        }
        LocalDate begin = Hospital.parseDate(in.get("opdBeginDate"));
        LocalDate end = Hospital.parseDate(in.get("opdEndDate"));
        if (begin == null || end == null || end.isBefore(begin) || end.isAfter(begin.plusDays(62))) {
            return fail("查詢日期錯誤");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (LocalDate day = begin; !day.isAfter(end); day = day.plusDays(1)) {
            for (int period = 1; period <= 3; period++) {
                for (Doctor d : zone.doctors) {
                    boolean wanted = (deptID.isEmpty() || deptIDs.contains(d.dept))
                            && (doctorID.isEmpty() || d.id.equals(doctorID));
                    if (wanted && Hospital.hasSlot(d, day, period)) {
                        rows.add(scheduleRow(zone, d, day, period));
                    }
                }
            }
        }
        return ok(rows);
    }

    private Map<String, String> scheduleRow(Zone zone, Doctor d, LocalDate day, int period) {
        String date = Hospital.YMD.format(day);
        String problem = hospital.slotProblem(zone, d, day, period);
        boolean full = hospital.isFull(zone, d, date, String.valueOf(period));
        Rest rest = hospital.rest(zone, d, day, period);
        String memo = "";
        if (problem != null && !(rest != null && "休診".equals(rest.kind))) {
            if (full) {
                memo = "額滿";
            } else if (problem.equals("尚未開放掛號")) {
                memo = "未開放";
            } else {
                memo = d.online ? "已截止" : "限現場掛號";
            }
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("canReg", problem == null ? "Y" : "N");
        row.put("deptID", d.dept);
        row.put("deptName", zone.dept(d.dept).name);
        row.put("doctorID", d.id);
        row.put("doctorName", d.name);
        row.put("isFull", full ? "Y" : "N");
        row.put("memo", memo);
        row.put("opdDate", date);
        row.put("opdTimeID", String.valueOf(period));
        row.put("roomID", d.room);
        row.put("roomLocation", d.roomLocation);
        row.put("roomName", zone.dept(d.dept).name + d.room + "診");
        putSubstitute(zone, row, rest);
        row.put("weekDay", String.valueOf(day.getDayOfWeek().getValue()));
        return row;
    }

    private static void putSubstitute(Zone zone, Map<String, String> row, Rest rest) {
        Doctor sub = rest != null && "代診".equals(rest.kind) ? zone.doctor(rest.substitute) : null;
        row.put("subDoctorID", sub == null ? "" : sub.id);
        row.put("subDoctorName", sub == null ? "" : sub.name);
    }

    private JsonObject register(Map<String, String> in, Kind kind) {
        List<String> required = new ArrayList<>(List.of("hospitalID", "idNumber", "birthday", "opdDate",
                "deptID", "opdTimeID", "doctorID", "roomID"));
        if (kind == Kind.COVID) {
            required.addAll(List.of("cdcpttype", "tel"));
        }
        if (kind == Kind.FIRST || kind == Kind.FIRST_COVID) {
            required.addAll(List.of("name", "gender", "telephone"));
        }
        if (kind == Kind.FIRST_COVID) {
            required.add("cdcpttype");
        }
        if (kind == Kind.FIRST_HOSP) {
            required.addAll(List.of("name", "hospmark"));
        }
        String absent = missing(in, required.toArray(new String[0]));
        if (absent != null) {
            return missingField(absent);
        }
        Zone zone = zone(in);
        if (zone == null) {
            return fail("院區代碼錯誤");
        }
        String id = in.get("idNumber").toUpperCase(Locale.ROOT);
        String birthday = Hospital.birthday7(in.get("birthday"));
        Patient patient = hospital.patient(zone.id, id);
        Patient other = null;
        boolean first = kind == Kind.FIRST || kind == Kind.FIRST_COVID || kind == Kind.FIRST_HOSP;
        if (!first) {
            if (patient == null) {
                return fail("查無病歷資料，請使用初診掛號");
            }
            if (!patient.birthday.equals(birthday)) {
                return fail("身分證號與生日不符");
            }
        } else if (patient != null) {
            return fail("您在本院已有病歷，請使用一般掛號");
        } else if (kind == Kind.FIRST_HOSP) {
            other = hospital.patientElsewhere(zone.id, id, birthday);
            if (other == null || !other.zone.equals(in.get("hospmark"))) {
                return fail("查無其他院區的病歷資料");
            }
        }
        Doctor d = zone.doctor(in.get("doctorID"));
        int period = Hospital.period(in.get("opdTimeID"));
        LocalDate day = Hospital.parseDate(in.get("opdDate"));
        if (d == null || !d.dept.equals(in.get("deptID")) || !d.room.equals(in.get("roomID"))) {
            return fail("查無此門診時段");
        }
        boolean cdcRoom = zone.cdcRooms.contains(d.room);
        boolean covid = kind == Kind.COVID || kind == Kind.FIRST_COVID;
        if (cdcRoom != covid) {
            return fail(cdcRoom ? "疫苗門診請選擇接種身分" : "此診非疫苗門診");
        }
        if (covid && !knownCdcPtType(in.get("cdcpttype"))) {
            return fail("接種身分代碼錯誤");
        }
        String problem = hospital.slotProblem(zone, d, day, period);
        if (problem != null) {
            return fail(problem);
        }
        String opdDate = Hospital.YMD.format(day);
        String opdTimeID = String.valueOf(period);
        for (Booking b : hospital.slotBookings(zone.id, d.id, opdDate, opdTimeID)) {
            if (b.idNumber.equals(id)) {
                return fail("您已掛過此診，看診序號為 " + b.regNumber + " 號");
            }
        }
        if (first) {
            patient = hospital.addPatient(zone.id, id, birthday, in.get("name"));
            patient.gender = other != null ? other.gender : in.get("gender");
            patient.telephone = other != null ? other.telephone : in.get("telephone");
            patient.zipcode = other != null ? other.zipcode : in.getOrDefault("zipcode", "");
            patient.address = other != null ? other.address : in.getOrDefault("address", "");
        }
        Booking b = new Booking();
        b.zone = zone.id;
        b.idNumber = id;
        b.birthday = birthday;
        b.opdDate = opdDate;
        b.opdTimeID = opdTimeID;
        b.deptID = d.dept;
        b.doctorID = d.id;
        b.roomID = d.room;
        b.regNumber = hospital.takeNumber(zone, d, opdDate, opdTimeID);
        b.firstVisit = first;
        b.cdcpttype = covid ? in.get("cdcpttype") : null;
        b.tel = kind == Kind.COVID ? in.get("tel") : null;
        hospital.bookings.add(b);
        return ok(List.of(bookingRow(zone, b)));
    }

    private boolean knownCdcPtType(String id) {
        for (JsonElement e : hospital.cdcPtTypes) {
            if (e.getAsJsonObject().get("cdcPtID").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** A booking as the service reports it (RegQueryItem and DoRegItem fields). */
    private Map<String, String> bookingRow(Zone zone, Booking b) {
        Doctor d = zone.doctor(b.doctorID);
        Map<String, String> row = new LinkedHashMap<>();
        row.put("calledNumber", String.valueOf(hospital.calledNumber(zone, d, b.opdDate, b.opdTimeID)));
        row.put("deptID", b.deptID);
        row.put("deptName", zone.dept(b.deptID).name);
        row.put("doctorID", d.id);
        row.put("doctorName", d.name);
        row.put("fvrvFlag", b.firstVisit ? "F" : "R");
        row.put("memo", "");
        row.put("opdDate", b.opdDate);
        row.put("opdTimeID", b.opdTimeID);
        row.put("regNumber", String.valueOf(b.regNumber));
        row.put("roomID", b.roomID);
        row.put("roomLocation", d.roomLocation);
        row.put("roomName", zone.dept(b.deptID).name + b.roomID + "診");
        LocalDate day = Hospital.parseDate(b.opdDate);
        putSubstitute(zone, row, hospital.rest(zone, d, day, Hospital.period(b.opdTimeID)));
        return row;
    }

    private JsonObject cancel(Map<String, String> in) {
        String absent = missing(in, "hospitalID", "idNumber", "birthday", "opdDate", "deptID", "opdTimeID",
                "doctorID", "roomID");
        if (absent != null) {
            return missingField(absent);
        }
        Zone zone = zone(in);
        if (zone == null) {
            return fail("院區代碼錯誤");
        }
        String id = in.get("idNumber");
        for (Booking b : Hospital.copy(hospital.bookings)) {
            if (b.zone.equals(zone.id) && b.idNumber.equalsIgnoreCase(id)
                    && b.birthday.equals(Hospital.birthday7(in.get("birthday")))
                    && b.opdDate.equals(in.get("opdDate")) && b.opdTimeID.equals(in.get("opdTimeID"))
                    && b.doctorID.equals(in.get("doctorID")) && b.deptID.equals(in.get("deptID"))
                    && b.roomID.equals(in.get("roomID"))) {
                if (Hospital.parseDate(b.opdDate).isBefore(hospital.today())) {
                    return fail("已過看診日期，無法取消");
                }
                hospital.bookings.remove(b);
                return ok(List.of());
            }
        }
        return fail("查無此掛號資料");
    }

    private JsonObject regQuery(Map<String, String> in) {
        String absent = missing(in, "hospital", "idNumber", "birthday");
        if (absent != null) {
            return missingField(absent);
        }
        Zone zone = zone(in);
        if (zone == null) {
            return fail("院區代碼錯誤");
        }
        Patient p = hospital.patient(zone.id, in.get("idNumber"));
        if (p == null) {
            return fail("查無病歷資料");
        }
        if (!p.birthday.equals(Hospital.birthday7(in.get("birthday")))) {
            return fail("身分證號與生日不符");
        }
        String today = Hospital.YMD.format(hospital.today());
        List<Booking> mine = new ArrayList<>();
        for (Booking b : hospital.bookings) {
            if (b.zone.equals(zone.id) && b.idNumber.equals(p.idNumber) && b.opdDate.compareTo(today) >= 0) {
                mine.add(b);
            }
        }
        mine.sort(Comparator.comparing((Booking b) -> b.opdDate).thenComparing(b -> b.opdTimeID));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Booking b : mine) {
            rows.add(bookingRow(zone, b));
        }
        return ok(rows);
    }

    private JsonObject patQuery(Map<String, String> in) {
        String absent = missing(in, "hospital", "idNumber", "birthday");
        if (absent != null) {
            return missingField(absent);
        }
        Zone zone = zone(in);
        if (zone == null) {
            return fail("院區代碼錯誤");
        }
        String id = in.get("idNumber").toUpperCase(Locale.ROOT);
        String birthday = Hospital.birthday7(in.get("birthday"));
        Patient p = hospital.patient(zone.id, id);
        if (p != null && !p.birthday.equals(birthday)) {
            return fail("身分證號與生日不符");
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("idNumber", id);
        row.put("idType", in.getOrDefault("idType", "2"));
        row.put("birthday", birthday);
        row.put("memo", "");
        if (p != null) {
            row.put("isFirst", "N");
            row.put("name", p.name);
            row.put("patNumber", p.patNumber);
            row.put("hospmark", "");
            row.put("lastviewdate", p.lastviewdate);
        } else {
            Patient other = "Y".equals(in.get("allowOther")) ? hospital.patientElsewhere(zone.id, id, birthday) : null;
            row.put("isFirst", "Y");
            row.put("name", other == null ? "" : other.name);
            row.put("patNumber", "");
            row.put("hospmark", other == null ? "" : other.zone);
            row.put("lastviewdate", "");
        }
        return ok(List.of(row));
    }

    private JsonObject news(Map<String, String> in) {
        Zone zone = zone(in);
        if (zone == null) {
            return fail("院區代碼錯誤");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        if ("1".equals(in.get("newsType"))) {
            List<Model.News> sorted = new ArrayList<>(zone.news);
            sorted.sort(Comparator.comparingInt(n -> n.daysAgo));
            for (Model.News n : sorted) {
                rows.add(newsRow(n, false));
            }
        }
        return ok(rows);
    }

    private JsonObject newsContent(Map<String, String> in) {
        String absent = missing(in, "hospital", "newsID");
        if (absent != null) {
            return missingField(absent);
        }
        Zone zone = zone(in);
        if (zone == null) {
            return fail("院區代碼錯誤");
        }
        for (Model.News n : zone.news) {
            if (n.id.equals(in.get("newsID"))) {
                return ok(List.of(newsRow(n, true)));
            }
        }
        return fail("查無此則消息");
    }

    private Map<String, String> newsRow(Model.News n, boolean withContent) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("newsID", n.id);
        row.put("title", n.title);
        row.put("newsDate", hospital.today().minusDays(n.daysAgo).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        if (withContent) {
            row.put("content", n.content);
            row.put("linkAdds", n.link);
        }
        return row;
    }

    private JsonObject cdcPtTypes(Map<String, String> in) {
        if (zone(in) == null) {
            return fail("院區代碼錯誤");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (JsonElement e : hospital.cdcPtTypes) {
            rows.add(GSON.fromJson(e, Hospital.STRING_MAP));
        }
        return ok(rows);
    }

    private JsonObject checkSmoke(Map<String, String> in) {
        String absent = missing(in, "hospitalID", "idNumber");
        if (absent != null) {
            return missingField(absent);
        }
        Zone zone = zone(in);
        if (zone == null) {
            return fail("院區代碼錯誤");
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("idNumber", in.get("idNumber").toUpperCase(Locale.ROOT));
        row.put("need_renew", hospital.smokeRenewDue(zone.id, in.get("idNumber")) ? "Y" : "N");
        return ok(List.of(row));
    }

    private JsonObject renewSmoke(Map<String, String> in) {
        String absent = missing(in, "hospitalID", "idNumber", "smoke", "betel", "alcohol");
        if (absent != null) {
            return missingField(absent);
        }
        Zone zone = zone(in);
        if (zone == null) {
            return fail("院區代碼錯誤");
        }
        Patient p = hospital.patient(zone.id, in.get("idNumber"));
        if (p == null) {
            return fail("查無病歷資料");
        }
        if (!List.of("1", "2").contains(in.get("smoke")) || !List.of("1", "2").contains(in.get("betel"))
                || !List.of("1", "2", "3").contains(in.get("alcohol"))) {
            return fail("問卷答案不正確");
        }
        String count = in.getOrDefault("smoke_count", "");
        if (!List.of("", "<10", ">10").contains(count) || "2".equals(in.get("smoke")) && count.isEmpty()) {
            return fail("吸菸者請填寫每日吸菸量");
        }
        Map<String, String> survey = new LinkedHashMap<>(in);
        survey.put("date", Hospital.YMD.format(hospital.today()));
        hospital.smokeSurveys.add(survey);
        p.smokeDaysAgo = 0;
        JsonObject o = ok(List.of());
        o.addProperty("message", "菸檳酒資料已更新");
        return o;
    }
}
