// Part of the stand-in for the hospital's servers, which can't be had here.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import stub.server.Model.Doctor;
import stub.server.Model.Zone;

/** Builds a zone's app memo (memo-zl/ym/th.txt) and the health check list from the data. */
final class Memo {
    static final String SMOKE_FILE = "renew_smoke.json";

    private Memo() {
    }

    static JsonObject of(Zone zone) {
        JsonObject memo = new JsonObject();
        memo.addProperty("bookingday", String.valueOf(Hospital.BOOKING_DAYS));
        JsonArray groupNames = new JsonArray();
        JsonArray divNo = new JsonArray();
        for (Model.Group g : zone.deptGroups) {
            groupNames.add(g.name);
            JsonObject div = new JsonObject();
            div.addProperty("divSystem", g.id);
            JsonArray depts = new JsonArray();
            for (Model.Dept d : zone.depts) {
                if (d.group.equals(g.id)) {
                    depts.add(d.id);
                }
            }
            div.add("depts", depts);
            divNo.add(div);
        }
        memo.add("groupname", groupNames);
        JsonArray team = new JsonArray();
        for (Doctor d : zone.doctors) {
            Model.Dept dept = zone.dept(d.dept);
            JsonObject item = new JsonObject();
            item.addProperty("id", d.id);
            item.addProperty("name", d.name);
            item.addProperty("title", d.title);
            item.addProperty("fullTitle", d.fullTitle);
            item.addProperty("deptID", d.dept);
            item.addProperty("deptName", dept.name);
            item.addProperty("groupID", groupIndex(zone, dept.group) + 1);
            item.addProperty("pictureID", d.pictureID);
            item.addProperty("speciality", d.speciality);
            item.addProperty("educational", d.educational);
            item.addProperty("experience", d.experience);
            team.add(item);
        }
        memo.add("teamlist", team);
        memo.add("divNo", divNo);
        JsonArray cdcRooms = new JsonArray();
        zone.cdcRooms.forEach(cdcRooms::add);
        memo.add("cdcroom", cdcRooms);
        memo.addProperty("phone", zone.phone);
        memo.addProperty("bookingphone", zone.bookingphone);
        memo.addProperty("healthphone", zone.healthphone);
        memo.addProperty("memberLoginLock", "0");
        memo.addProperty("renewSmoke", SMOKE_FILE);
        memo.add("replaceString", new JsonArray());
        for (Map.Entry<String, JsonElement> e : zone.memo.entrySet()) {
            memo.add(e.getKey(), e.getValue().deepCopy());
        }
        return memo;
    }

    private static int groupIndex(Zone zone, String groupID) {
        for (int i = 0; i < zone.deptGroups.size(); i++) {
            if (zone.deptGroups.get(i).id.equals(groupID)) {
                return i;
            }
        }
        return -1;
    }

    /** The health check plans as the app reads them (without the PDF text used by the server). */
    static JsonArray healthCheckList(JsonArray plans) {
        JsonArray list = plans.deepCopy();
        for (JsonElement e : list) {
            e.getAsJsonObject().remove("pdfText");
        }
        return list;
    }
}
