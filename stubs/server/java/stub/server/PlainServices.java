// Part of the stand-in for the hospital's servers, which can't be had here.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.Model.BusLine;
import stub.server.Model.Doctor;
import stub.server.Model.Patient;
import stub.server.Model.Rest;
import stub.server.Model.Zone;

/** The plain HTTP services: files, live progress, bus feeds, rest table, forms and uploads. */
final class PlainServices {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One HTTP answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String body) {
            return new Reply(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Reply NOT_FOUND = Reply.text(404, "text/plain", "Not Found");

    private final Hospital hospital;

    PlainServices(Hospital hospital) {
        this.hospital = hospital;
    }

    Reply handle(String method, String path, String rawQuery, String body) {
        Map<String, String> query = form(rawQuery);
        String[] part = path.substring(1).split("/");
        synchronized (hospital) {
            if (method.equals("POST")) {
                if (path.equals("/register")) {
                    return registerToken(form(body));
                }
                if (part.length == 3 && part[0].equals("hospital") && part[2].equals("getUserRemindList")) {
                    return remind(part[1], form(body));
                }
                return NOT_FOUND;
            }
            if (!method.equals("GET")) {
                return Reply.text(405, "text/plain", "Method Not Allowed");
            }
            if (part.length == 2 && part[0].equals("showProgress")) {
                Zone zone = hospital.zones.get(part[1]);
                return zone == null ? NOT_FOUND : Reply.text(200, "text/plain", Codec.gxzip(progress(zone)));
            }
            if (part.length == 3 && part[0].equals("traffic") && part[1].equals("getLive")) {
                Zone zone = hospital.zones.get(part[2]);
                return zone == null ? NOT_FOUND : Reply.text(200, "text/plain", Codec.base64(busLive(zone)));
            }
            if (part.length == 3 && part[0].equals("traffic") && part[1].equals("getRoad")) {
                return busRoad(part[2]);
            }
            if (path.equals("/common/showRestTable")) {
                return restTable(query);
            }
            if (path.startsWith("/team/hospital/doctor/memo-") && path.endsWith(".txt")) {
                String file = path.substring("/team/hospital/doctor/memo-".length(), path.length() - 4);
                for (Zone zone : hospital.zones.values()) {
                    if (zone.memoFile.equals(file)) {
                        return Reply.text(200, "text/plain", Codec.compress(GSON.toJson(Memo.of(zone))));
                    }
                }
                return NOT_FOUND;
            }
            if (path.equals("/team/hospital/healthcheck/health_check.txt")) {
                String list = GSON.toJson(Memo.healthCheckList(hospital.healthCheckPlans));
                return Reply.text(200, "text/plain", Codec.compress(list));
            }
            if (path.equals("/team/clinic/location.json")) {
                return Reply.text(200, "application/json", location());
            }
            if (path.equals("/team/tcmg/doctor/" + Memo.SMOKE_FILE)) {
                JsonArray survey = GSON.fromJson(hospital.read(Memo.SMOKE_FILE), JsonArray.class);
                return Reply.text(200, "application/json", GSON.toJson(survey));
            }
            if (part.length == 4 && path.startsWith("/team/tcmg/doctor/")
                    || part.length == 4 && path.startsWith("/team/clinic/doctor/")
                    || part.length == 4 && path.startsWith("/team/tcmg/healthcheck/")
                    || part.length == 2 && path.startsWith("/healthcheck/") && !part[1].equals("pdf")) {
                return image(part[part.length - 1]);
            }
            if (part.length == 3 && path.startsWith("/healthcheck/pdf/")) {
                return pdf(part[2]);
            }
            if (path.equals("/register/DM/showDM.php")) {
                return healthEducation(query);
            }
            if (path.equals("/med/intra_CheckC.asp")) {
                return checkInUpload(query);
            }
            return NOT_FOUND;
        }
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return out;
        }
        for (String pair : encoded.trim().split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    // ---- live clinic progress ---------------------------------------------------------------

    /** The clinic period now running (from half an hour before it starts), or 0. */
    private int currentPeriod() {
        LocalTime time = hospital.now().toLocalTime();
        for (int p = 1; p <= 3; p++) {
            if (!time.isBefore(Hospital.start(p).minusMinutes(30)) && !time.isAfter(Hospital.end(p))) {
                return p;
            }
        }
        return 0;
    }

    String progress(Zone zone) {
        JsonArray rows = new JsonArray();
        int period = currentPeriod();
        LocalDate today = hospital.today();
        String date = Hospital.YMD.format(today);
        String time = String.valueOf(period);
        for (Doctor d : period == 0 ? List.<Doctor>of() : zone.doctors) {
            if (!Hospital.hasSlot(d, today, period)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("bName", zone.dept(d.dept).name);
            row.addProperty("cbranch_ID", d.dept);
            row.addProperty("depName", d.room + "診");
            row.addProperty("introPIC", "");
            row.addProperty("number", String.valueOf(hospital.calledNumber(zone, d, date, time)));
            row.addProperty("uName", d.name);
            row.addProperty("pictureID", d.pictureID);
            row.addProperty("title", d.title);
            JsonArray detail = new JsonArray();
            JsonArray line = new JsonArray();
            for (int seq : hospital.queue(zone, d, date, time)) {
                if (line.size() == 8) {
                    detail.add(line);
                    line = new JsonArray();
                }
                JsonObject item = new JsonObject();
                item.addProperty("numericStatus", hospital.numericStatus(zone, d, date, time, seq));
                item.addProperty("seqNo", seq);
                line.add(item);
            }
            if (line.size() > 0) {
                detail.add(line);
            }
            row.add("detailList", detail);
            rows.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("isSuccess", "Y");
        result.addProperty("message", "OK");
        result.add("resultList", rows);
        return GSON.toJson(result);
    }

    // ---- bus feeds --------------------------------------------------------------------------

    /** Seconds until the next bus reaches stop index (counted in the bus's direction), or -1. */
    private int secondsToNextBus(BusLine line, int index) {
        LocalDateTime now = hospital.now();
        LocalDateTime departure = hospital.today().atTime(LocalTime.parse(line.firstBus));
        LocalDateTime last = hospital.today().atTime(LocalTime.parse(line.lastBus));
        for (; !departure.isAfter(last); departure = departure.plusMinutes(line.headway)) {
            LocalDateTime arrival = departure.plusMinutes((long) index * line.minutesPerStop);
            if (!arrival.isBefore(now)) {
                return (int) Duration.between(now, arrival).getSeconds();
            }
        }
        return -1;
    }

    private String[] arrival(BusLine line, int index) {
        int seconds = secondsToNextBus(line, index);
        return seconds < 0 ? new String[] {"末班車已過", "1"} : new String[] {String.valueOf(seconds), "0"};
    }

    String busLive(Zone zone) {
        StringBuilder out = new StringBuilder();
        for (BusLine line : zone.bus) {
            int go = line.hospitalStop;
            int back = line.stops.size() - 1 - line.hospitalStop;
            String[] a = arrival(line, go);
            String[] b = arrival(line, back);
            String stop = line.stops.get(go);
            out.append(String.join(",", line.line, stop, line.routerID, line.desc + " " + line.go,
                    String.valueOf(go + 1), a[0], a[1])).append("\n");
            out.append(String.join(",", line.line, stop, line.routerID, line.desc + " " + line.back,
                    String.valueOf(line.stops.size() + back + 1), b[0], b[1])).append("\n");
        }
        return out.toString().trim();
    }

    private Reply busRoad(String lineNumber) {
        for (Zone zone : hospital.zones.values()) {
            for (BusLine line : zone.bus) {
                if (line.line.equals(lineNumber)) {
                    JsonObject out = new JsonObject();
                    out.addProperty(lineNumber + ":0", Codec.base64(direction(line, line.go, false)));
                    out.addProperty(lineNumber + ":1", Codec.base64(direction(line, line.back, true)));
                    return Reply.text(200, "application/json", GSON.toJson(out));
                }
            }
        }
        return NOT_FOUND;
    }

    private String direction(BusLine line, String name, boolean reverse) {
        StringBuilder out = new StringBuilder(line.line + "#" + name);
        int count = line.stops.size();
        for (int i = 0; i < count; i++) {
            String stop = line.stops.get(reverse ? count - 1 - i : i);
            String[] a = arrival(line, i);
            out.append("#").append(String.join(",", line.routerID, stop, String.valueOf(i + 1), a[0], a[1]));
        }
        return out.toString();
    }

    // ---- rest table, location ---------------------------------------------------------------

    private Reply restTable(Map<String, String> query) {
        if (!"show".equals(query.get("method"))) {
            return Reply.text(400, "text/plain", "unknown method");
        }
        for (Zone zone : hospital.zones.values()) {
            if (zone.clinicID.equals(query.get("clinicID"))) {
                JsonArray rows = new JsonArray();
                for (Hospital.RestDay day : hospital.restDays(zone)) {
                    Rest rest = day.rest;
                    LocalDate date = day.date;
                    int period = day.period;
                    Doctor d = zone.doctor(rest.doctor);
                    Doctor sub = zone.doctor(rest.substitute == null ? "" : rest.substitute);
                    String what = "代診".equals(rest.kind) && sub != null ? "代診:" + sub.name : rest.kind;
                    JsonObject row = new JsonObject();
                    row.addProperty("date", DateTimeFormatter.ofPattern("yyyy/MM/dd").format(date)
                            + "(" + Hospital.WEEKDAY_NAMES[date.getDayOfWeek().getValue() - 1] + ")");
                    row.addProperty("dept", zone.dept(d.dept).name);
                    row.addProperty("doctor", d.name);
                    for (int p = 1; p <= 3; p++) {
                        row.addProperty("time" + p, p == period ? what : "");
                    }
                    rows.add(row);
                }
                return Reply.text(200, "text/plain", Codec.compress(GSON.toJson(rows)));
            }
        }
        return NOT_FOUND;
    }

    String location() {
        JsonObject out = new JsonObject();
        for (Zone zone : hospital.zones.values()) {
            JsonObject region = new JsonObject();
            region.add("center", point(zone.latitude, zone.longitude, 500));
            JsonArray around = new JsonArray();
            around.add(point(zone.latitude, zone.longitude, 150));
            around.add(point(zone.latitude + 0.0008, zone.longitude, 100));
            region.add("around", around);
            out.add(zone.id, region);
        }
        return GSON.toJson(out);
    }

    private static JsonObject point(double latitude, double longitude, int distance) {
        JsonObject p = new JsonObject();
        p.addProperty("latitude", latitude);
        p.addProperty("longitude", longitude);
        p.addProperty("distance", distance);
        return p;
    }

    // ---- files ------------------------------------------------------------------------------

    private Reply image(String name) {
        for (Zone zone : hospital.zones.values()) {
            for (Doctor d : zone.doctors) {
                if (name.equals(d.pictureID + ".jpg")) {
                    return file(d.photo);
                }
            }
        }
        return file(name);
    }

    private Reply file(String name) {
        File f = new File(new File(hospital.dataDir, "img"), name);
        if (!name.matches("[A-Za-z0-9._-]+") || !f.isFile()) {
            return NOT_FOUND;
        }
        try {
            String type = name.endsWith(".png") ? "image/png" : "image/jpeg";
            return new Reply(200, type, Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Reply pdf(String name) {
        for (JsonElement e : hospital.healthCheckPlans) {
            JsonObject plan = e.getAsJsonObject();
            if (plan.get("paf").getAsString().equals(name)) {
                List<String> lines = new ArrayList<>();
                for (JsonElement line : plan.getAsJsonArray("pdfText")) {
                    lines.add(line.getAsString());
                }
                String title = lines.isEmpty() ? name : lines.remove(0);
                return new Reply(200, "application/pdf", Pdf.page(title, lines));
            }
        }
        return NOT_FOUND;
    }

    // ---- forms and uploads ------------------------------------------------------------------

    private Reply registerToken(Map<String, String> form) {
        if (form.getOrDefault("token", "").isEmpty()) {
            return Reply.text(400, "text/plain", "token is required");
        }
        hospital.pushTokens.removeIf(t -> t.get("token").equals(form.get("token")));
        Map<String, String> entry = new LinkedHashMap<>();
        for (String key : new String[] {"index", "birthday", "type", "token"}) {
            entry.put(key, form.getOrDefault(key, ""));
        }
        hospital.pushTokens.add(entry);
        return Reply.text(200, "text/plain", "OK");
    }

    private Reply remind(String unit, Map<String, String> form) {
        boolean knownUnit = hospital.zones.values().stream().anyMatch(z -> z.memoFile.equals(unit));
        String key = form.getOrDefault("key", "");
        String token = form.getOrDefault("token", "");
        String method = form.getOrDefault("method", "");
        if (!knownUnit) {
            return NOT_FOUND;
        }
        if (key.isEmpty() || token.isEmpty() || !(method.equals("addRemind") || method.equals("deleteRemind"))) {
            return Reply.text(400, "application/json", "{\"result\":\"error\",\"message\":\"bad request\"}");
        }
        boolean existed = hospital.reminders.removeIf(r -> r.unit.equals(unit) && r.key.equals(key) && r.token.equals(token));
        if (method.equals("addRemind")) {
            Model.Reminder r = new Model.Reminder();
            r.unit = unit;
            r.key = key;
            r.token = token;
            hospital.reminders.add(r);
        }
        JsonObject out = new JsonObject();
        out.addProperty("result", method.equals("addRemind") || existed ? "ok" : "not found");
        JsonArray list = new JsonArray();
        for (Model.Reminder r : hospital.reminders) {
            if (r.unit.equals(unit) && r.key.equals(key)) {
                list.add(r.token);
            }
        }
        out.add("remindList", list);
        return Reply.text(200, "application/json", GSON.toJson(out));
    }

    private Reply healthEducation(Map<String, String> query) {
        String id = query.getOrDefault("idNumber", "");
        String birthday = query.getOrDefault("birthday", "");
        Patient patient = null;
        if (birthday.matches("\\d{8}")) {
            String roc = String.format("%03d%s", Integer.parseInt(birthday.substring(0, 4)) - 1911, birthday.substring(4));
            for (Patient p : hospital.patients) {
                if (p.idNumber.equalsIgnoreCase(id) && p.birthday.equals(roc)) {
                    patient = p;
                }
            }
        }
        if (patient == null) {
            return Reply.text(200, "text/html", "<html><head><meta charset=\"utf-8\"></head><body>"
                    + "<script>alert('查無病患資料');window.close();</script></body></html>");
        }
        String dept = query.getOrDefault("Deptname", "");
        boolean known = hospital.zones.values().stream().anyMatch(z -> z.depts.stream().anyMatch(d -> d.name.equals(dept)));
        String title = known ? dept + "衛教資訊" : "門診衛教資訊";
        return Reply.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
                + "<div id=\"message\">FM_Message_value</div><h2>" + title + "</h2>"
                + "<p>" + patient.name + " 您好，看診前請攜帶健保卡，並提早十五分鐘至診間報到。</p>"
                + "<p>若有長期服用的藥物，請一併告知醫師。</p></body></html>");
    }

    private Reply checkInUpload(Map<String, String> query) {
        if (query.getOrDefault("VID", "").isEmpty() || query.getOrDefault("VPlaces", "").isEmpty()) {
            return Reply.text(400, "text/html", "<html><body>資料不完整</body></html>");
        }
        Map<String, String> upload = new LinkedHashMap<>(query);
        upload.put("received", DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").format(hospital.now()));
        hospital.checkInUploads.add(upload);
        return Reply.text(200, "text/html", "<html><body>填寫完成，謝謝您的配合。</body></html>");
    }
}
