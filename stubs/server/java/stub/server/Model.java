// Part of the stand-in for the hospital's servers, which can't be had here.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Plain records: what the data files describe and what the server keeps. */
public final class Model {
    private Model() {
    }

    /** One hospital (zone C, Y or H) as described by data/zone-X.json. */
    public static final class Zone {
        public String id;
        public String name;
        public String address;
        public String memoFile;
        public String clinicID;
        public double latitude;
        public double longitude;
        public String phone;
        public String bookingphone;
        public String healthphone;
        public List<Group> deptGroups = new ArrayList<>();
        public List<Dept> depts = new ArrayList<>();
        public List<Doctor> doctors = new ArrayList<>();
        public List<String> cdcRooms = new ArrayList<>();
        public List<News> news = new ArrayList<>();
        public List<Rest> rest = new ArrayList<>();
        public List<BusLine> bus = new ArrayList<>();
        public JsonObject memo = new JsonObject();

        public Dept dept(String deptID) {
            return depts.stream().filter(d -> d.id.equals(deptID)).findFirst().orElse(null);
        }

        public Doctor doctor(String doctorID) {
            return doctors.stream().filter(d -> d.id.equals(doctorID)).findFirst().orElse(null);
        }
    }

    public static final class Group {
        public String id;
        public String name;
    }

    public static final class Dept {
        public String id;
        public String name;
        public String group;
    }

    /** A doctor; slots are "weekday-period" (weekday 1 = Monday, period 1..3). */
    public static final class Doctor {
        public String id;
        public String name;
        public String title;
        public String fullTitle;
        public String dept;
        public String room;
        public String roomLocation;
        public List<String> slots = new ArrayList<>();
        public int limit;
        public int booked;
        public boolean online = true;
        public String pictureID;
        public String photo;
        public String speciality;
        public String educational;
        public String experience;
    }

    public static final class News {
        public String id;
        public String title;
        public int daysAgo;
        public String content;
        public String link;
    }

    /** A leave ("休診") or a substitution ("代診") on a doctor's n-th coming slot (0 = next). */
    public static final class Rest {
        public String doctor;
        public int slotIndex;
        public String kind;
        public String substitute;
    }

    public static final class BusLine {
        public String line;
        public String desc;
        public String routerID;
        public List<String> stops = new ArrayList<>();
        public int hospitalStop;
        public String firstBus;
        public String lastBus;
        public int headway;
        public int minutesPerStop;
        public String go;
        public String back;
    }

    /** A patient's chart at one zone. */
    public static final class Patient {
        public String zone;
        public String idNumber;
        public String birthday;
        public String name;
        public String gender;
        public String telephone;
        public String zipcode;
        public String address;
        public String patNumber;
        public String lastviewdate;
        /** Days since the last smoking questionnaire; null = none on record. */
        public Integer smokeDaysAgo;
    }

    /** A clinic booking; regNumber is its number within the clinic period. */
    public static final class Booking {
        public String zone;
        public String idNumber;
        public String birthday;
        public String opdDate;
        public String opdTimeID;
        public String deptID;
        public String doctorID;
        public String roomID;
        public int regNumber;
        public boolean firstVisit;
        public String cdcpttype;
        public String tel;
        public boolean checkedIn;
    }

    public static final class PushNews {
        public int no;
        public String message;
        public String date;
        public String time;
    }

    /** A member of the app's member service, keyed by id number and birthday. */
    public static final class Member {
        public int no;
        public String idNo;
        public String birthday;
        public String name;
        public String mobile;
        public String email;
        public String password;
        public String memo = "";
        public boolean certification;
        public int pushnews_no;
        public String token;
        public List<PushNews> news = new ArrayList<>();
    }

    /** A text message the server "sent". */
    public static final class Sms {
        public String mobile;
        public String text;
        public String code;
    }

    /** A reminder registered through getUserRemindList; unit is zl, ym or th. */
    public static final class Reminder {
        public String unit;
        public String key;
        public String token;
    }

    /** The seed file data/people.json. */
    static final class People {
        List<Patient> patients = new ArrayList<>();
        List<Member> members = new ArrayList<>();
        JsonObject exams = new JsonObject();
        JsonArray cdcPtTypes = new JsonArray();
    }
}
