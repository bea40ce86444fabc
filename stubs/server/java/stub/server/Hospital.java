// Part of the stand-in for the hospital's servers, which can't be had here.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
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
import stub.server.Model.Rest;
import stub.server.Model.Zone;

/**
 * The hospitals' data and everything the server has stored since it started, with the clinic
 * rules (periods, numbers, queues) the services share. Callers lock on this object.
 */
final class Hospital {
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final String[] PERIOD_NAMES = {"上午", "下午", "晚上"};
    static final String[] WEEKDAY_NAMES = {"一", "二", "三", "四", "五", "六", "日"};
    private static final LocalTime[] STARTS = {LocalTime.of(8, 30), LocalTime.of(13, 30), LocalTime.of(18, 0)};
    private static final LocalTime[] ENDS = {LocalTime.of(12, 0), LocalTime.of(17, 0), LocalTime.of(21, 0)};
    static final int BOOKING_DAYS = 28;
    static final Type STRING_MAP = new TypeToken<Map<String, String>>() {
    }.getType();
    private static final int MINUTES_PER_PATIENT = 5;

    final File dataDir;
    final Map<String, Zone> zones = new LinkedHashMap<>();
    final JsonArray healthCheckPlans;
    final JsonObject exams;
    final JsonArray cdcPtTypes;

    final List<Patient> patients = new ArrayList<>();
    final List<Booking> bookings = new ArrayList<>();
    final List<Member> members = new ArrayList<>();
    final List<Model.Sms> sms = new ArrayList<>();
    final Map<Integer, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, Integer> issued = new LinkedHashMap<>();
    final List<Map<String, String>> checkInUploads = new ArrayList<>();
    final List<Model.Reminder> reminders = new ArrayList<>();
    final List<Map<String, String>> pushTokens = new ArrayList<>();
    final List<Map<String, String>> healthChecks = new ArrayList<>();
    final List<Map<String, String>> smokeSurveys = new ArrayList<>();
    private Clock clock = Clock.systemDefaultZone();

    Hospital(File dataDir) {
        this.dataDir = dataDir;
        Gson gson = new Gson();
        for (String id : new String[] {"C", "Y", "H"}) {
            zones.put(id, gson.fromJson(read("zone-" + id + ".json"), Zone.class));
        }
        Model.People people = gson.fromJson(read("people.json"), Model.People.class);
        patients.addAll(people.patients);
        members.addAll(people.members);
        exams = people.exams;
        cdcPtTypes = people.cdcPtTypes;
        healthCheckPlans = gson.fromJson(read("health_check.json"), JsonArray.class);
    }

    String read(String name) {
        try {
            return Files.readString(new File(dataDir, name).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void setClock(Clock clock) {
        this.clock = clock;
    }

    LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    LocalDate today() {
        return now().toLocalDate();
    }

    // ---- patients -------------------------------------------------------------------------

    static String birthday7(String birthday) {
        String b = birthday == null ? "" : birthday.trim();
        while (b.length() > 0 && b.length() < 7) {
            b = "0" + b;
        }
        return b;
    }

    Patient patient(String zone, String idNumber) {
        for (Patient p : patients) {
            if (p.zone.equals(zone) && p.idNumber.equalsIgnoreCase(idNumber)) {
                return p;
            }
        }
        return null;
    }

    /** The first other zone where this id and birthday have a chart, or null. */
    Patient patientElsewhere(String zone, String idNumber, String birthday) {
        for (Patient p : patients) {
            if (!p.zone.equals(zone) && p.idNumber.equalsIgnoreCase(idNumber)
                    && p.birthday.equals(birthday7(birthday))) {
                return p;
            }
        }
        return null;
    }

    Patient addPatient(String zone, String idNumber, String birthday, String name) {
        Patient p = new Patient();
        p.zone = zone;
        p.idNumber = idNumber.toUpperCase(Locale.ROOT);
        p.birthday = birthday7(birthday);
        p.name = name;
        p.gender = "";
        p.telephone = "";
        p.zipcode = "";
        p.address = "";
        p.lastviewdate = "";
        int count = 0;
        for (Patient other : patients) {
            if (other.zone.equals(zone)) {
                count++;
            }
        }
        p.patNumber = String.format("%s%06d", zone, 100001 + count);
        patients.add(p);
        return p;
    }

    // ---- clinic periods and slots ---------------------------------------------------------

    static int period(String opdTimeID) {
        try {
            int p = Integer.parseInt(opdTimeID);
            return p >= 1 && p <= 3 ? p : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static LocalTime start(int period) {
        return STARTS[period - 1];
    }

    static LocalTime end(int period) {
        return ENDS[period - 1];
    }

    static LocalDate parseDate(String yyyyMMdd) {
        try {
            return LocalDate.parse(yyyyMMdd, YMD);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean hasSlot(Doctor d, LocalDate date, int period) {
        return d.slots.contains(date.getDayOfWeek().getValue() + "-" + period);
    }

    /** A planned leave or substitution placed on its date and period. */
    static final class RestDay {
        final Rest rest;
        final LocalDate date;
        final int period;

        RestDay(Rest rest, LocalDate date, int period) {
            this.rest = rest;
            this.date = date;
            this.period = period;
        }
    }

    /** Each planned rest on the doctor's n-th clinic slot counted from tomorrow, by date. */
    List<RestDay> restDays(Zone zone) {
        List<RestDay> out = new ArrayList<>();
        for (Rest r : zone.rest) {
            Doctor d = zone.doctor(r.doctor);
            LocalDate day = today().plusDays(1);
            int index = 0;
            for (int i = 0; i < 70 && d != null; i++, day = day.plusDays(1)) {
                for (int p = 1; p <= 3; p++) {
                    if (hasSlot(d, day, p) && index++ == r.slotIndex) {
                        out.add(new RestDay(r, day, p));
                    }
                }
            }
        }
        out.sort((a, b) -> a.date.compareTo(b.date));
        return out;
    }

    /** The leave or substitution planned for this slot, or null. */
    Rest rest(Zone zone, Doctor d, LocalDate date, int period) {
        for (RestDay day : restDays(zone)) {
            if (day.rest.doctor.equals(d.id) && day.date.equals(date) && day.period == period) {
                return day.rest;
            }
        }
        return null;
    }

    List<Booking> slotBookings(String zone, String doctorID, String opdDate, String opdTimeID) {
        List<Booking> out = new ArrayList<>();
        for (Booking b : bookings) {
            if (b.zone.equals(zone) && b.doctorID.equals(doctorID) && b.opdDate.equals(opdDate)
                    && b.opdTimeID.equals(opdTimeID)) {
                out.add(b);
            }
        }
        return out;
    }

    boolean isFull(Zone zone, Doctor d, String opdDate, String opdTimeID) {
        return d.booked + slotBookings(zone.id, d.id, opdDate, opdTimeID).size() >= d.limit;
    }

    /** Gives out the next number of the slot; numbers of cancelled bookings are not given again. */
    int takeNumber(Zone zone, Doctor d, String opdDate, String opdTimeID) {
        String key = zone.id + "/" + d.id + "/" + opdDate + "/" + opdTimeID;
        int number = Math.max(lastNumber(zone, d, opdDate, opdTimeID), issued.getOrDefault(key, 0)) + 1;
        issued.put(key, number);
        return number;
    }

    /** Why this slot can't be booked online now, or null when it can. */
    String slotProblem(Zone zone, Doctor d, LocalDate date, int period) {
        if (d == null || date == null || period == 0 || !hasSlot(d, date, period)) {
            return "查無此門診時段";
        }
        Rest r = rest(zone, d, date, period);
        if (r != null && "休診".equals(r.kind)) {
            return "醫師休診，無法掛號";
        }
        if (date.isBefore(today())
                || date.equals(today()) && !now().toLocalTime().isBefore(end(period).minusHours(1))) {
            return "已超過網路掛號時間";
        }
        if (date.isAfter(today().plusDays(BOOKING_DAYS))) {
            return "尚未開放掛號";
        }
        if (!d.online) {
            return "本診限現場掛號";
        }
        if (isFull(zone, d, YMD.format(date), String.valueOf(period))) {
            return "該時段已額滿";
        }
        return null;
    }

    // ---- the queue of a clinic period -----------------------------------------------------

    /** The number being seen now in this slot; 0 before it starts or when it isn't today. */
    int calledNumber(Zone zone, Doctor d, String opdDate, String opdTimeID) {
        int period = period(opdTimeID);
        if (period == 0 || !opdDate.equals(YMD.format(today()))) {
            return 0;
        }
        LocalTime time = now().toLocalTime();
        if (time.isBefore(start(period))) {
            return 0;
        }
        int last = lastNumber(zone, d, opdDate, opdTimeID);
        long minutes = Duration.between(start(period), time).toMinutes();
        return (int) Math.min(last, minutes / MINUTES_PER_PATIENT + 1);
    }

    /** The highest number taken in the slot (numbers up to "booked" are taken elsewhere). */
    int lastNumber(Zone zone, Doctor d, String opdDate, String opdTimeID) {
        int max = d.booked;
        for (Booking b : slotBookings(zone.id, d.id, opdDate, opdTimeID)) {
            max = Math.max(max, b.regNumber);
        }
        return max;
    }

    /** True from an hour before the period starts until it ends, on its day. */
    boolean checkInOpen(String opdDate, String opdTimeID) {
        int period = period(opdTimeID);
        if (period == 0 || !opdDate.equals(YMD.format(today()))) {
            return false;
        }
        LocalTime time = now().toLocalTime();
        return !time.isBefore(start(period).minusHours(1)) && !time.isAfter(end(period));
    }

    /**
     * Status of one number in the queue: 0 not checked in, 1 checked in, 2 being seen, 3 seen,
     * 4 missed. Numbers up to the doctor's "booked" count are patients booked elsewhere.
     */
    int numericStatus(Zone zone, Doctor d, String opdDate, String opdTimeID, int seq) {
        int called = calledNumber(zone, d, opdDate, opdTimeID);
        boolean checkedIn = seq % 3 != 0;
        for (Booking b : slotBookings(zone.id, d.id, opdDate, opdTimeID)) {
            if (b.regNumber == seq) {
                checkedIn = b.checkedIn;
            }
        }
        if (seq < called) {
            return checkedIn ? 3 : 4;
        }
        if (seq == called) {
            return checkedIn ? 2 : 4;
        }
        return checkedIn ? 1 : 0;
    }

    static String statusName(int numericStatus) {
        switch (numericStatus) {
            case 1:
                return "已報到";
            case 2:
                return "看診中";
            case 3:
                return "已看診";
            case 4:
                return "過號";
            default:
                return "未報到";
        }
    }

    /** The numbers taken in this slot, in order. */
    List<Integer> queue(Zone zone, Doctor d, String opdDate, String opdTimeID) {
        List<Integer> out = new ArrayList<>();
        for (int i = 1; i <= d.booked; i++) {
            out.add(i);
        }
        for (Booking b : slotBookings(zone.id, d.id, opdDate, opdTimeID)) {
            out.add(b.regNumber);
        }
        out.sort(null);
        return out;
    }

    // ---- members ---------------------------------------------------------------------------

    Member member(String idNo, String birthday) {
        for (Member m : members) {
            if (m.idNo.equalsIgnoreCase(idNo) && m.birthday.equals(birthday7(birthday))) {
                return m;
            }
        }
        return null;
    }

    Member memberByNo(int no) {
        for (Member m : members) {
            if (m.no == no) {
                return m;
            }
        }
        return null;
    }

    Member addMember(String idNo, String birthday, String name, String mobile, String email, String password) {
        Member m = new Member();
        int max = 100000;
        for (Member other : members) {
            max = Math.max(max, other.no);
        }
        m.no = max + 1;
        m.idNo = idNo.toUpperCase(Locale.ROOT);
        m.birthday = birthday7(birthday);
        m.name = name;
        m.mobile = mobile;
        m.email = email == null ? "" : email;
        m.password = password;
        Model.PushNews welcome = new Model.PushNews();
        welcome.no = 1;
        welcome.message = "歡迎加入會員，您可以在這裡收到看診與健康的通知。";
        welcome.date = DateTimeFormatter.ofPattern("yyyy年MM月dd日").format(now());
        welcome.time = DateTimeFormatter.ofPattern("HH:mm").format(now());
        m.news.add(welcome);
        members.add(m);
        return m;
    }

    /** The smoking questionnaire is due when a chart has none from the last 365 days. */
    boolean smokeRenewDue(String zone, String idNumber) {
        Patient p = patient(zone, idNumber);
        return p != null && (p.smokeDaysAgo == null || p.smokeDaysAgo >= 365);
    }

    static <T> List<T> copy(List<T> list) {
        return new ArrayList<>(list);
    }
}
