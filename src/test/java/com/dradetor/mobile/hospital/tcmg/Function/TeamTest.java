/*
 * Opens Team for one department and walks a doctor row from list to timetable. The expected names
 * come from the stub zone's doctors of that department, in model order, and the list must match
 * them one by one. The first row's photo must arrive through Picasso from the server. Its two
 * tagged buttons open, switch and close the memo. Tapping the name starts the clinic-hour list
 * with a schedule holding only that doctor. Every check on a row uses child 0, so the first doctor
 * of the department must be C101.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.TimeTable.OnLineClinicHourList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.ScheduleItem;
import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model;

/** The home screen's team menu opens Team for a department (function 1008). */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void listsTheDepartmentsDoctorsExpandsTheirRowsAndOpensTheTimetable() {
        // Picasso's provider is registered so Picasso has a context when the rows load their
        // photos.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ApplicationShare share = AppState.enterZone(0);
        Model.Zone zone = server.server.zone("C");
        Model.Dept dept = zone.dept("0110");
        List<String> held = new ArrayList<>();
        // The names are kept in the zone's order and filtered to this department, and the list
        // must show them in that same order.
        for (Model.Doctor d : zone.doctors) if (d.dept.equals(dept.id)) held.add(d.name);

        Intent intent = new Intent(share, Team.class).putExtra("Select Dept", dept.name);
        Team team = Robolectric.buildActivity(Team.class, intent).setup().get();
        ListView list = team.findViewById(R.id.base);
        // Waits until a child has been laid out for each doctor.
        AppState.until(() -> list.getChildCount() == held.size());
        for (int i = 0; i < held.size(); i++) {
            assertEquals(held.get(i), ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }

        // The photo is not in files/doctor, so it comes from the server.
        Screens.untilTimed(() -> Screens.loaded(list.getChildAt(0).findViewById(R.id.picture)) != null);

        // Child 0 is taken to be this doctor, and the memo checks below compare against its model
        // fields.
        Model.Doctor doctor = zone.doctor("C101");
        // Tag 331 opens the memo with the educational text, where each # in the model becomes a
        // line break.
        list.getChildAt(0).findViewWithTag("331").performClick();
        AppState.until(() -> memo(list).getVisibility() == View.VISIBLE);
        assertEquals(doctor.educational.replace("#", "\n"), memo(list).getText().toString());
        // Tag 332 switches the open memo to the speciality, and pressing it a second time closes
        // the memo.
        list.getChildAt(0).findViewWithTag("332").performClick();
        AppState.until(() -> memo(list).getText().toString().equals(doctor.speciality));
        list.getChildAt(0).findViewWithTag("332").performClick();
        AppState.until(() -> memo(list).getVisibility() == View.GONE);

        // Tapping the name loads the schedule and opens the timetable. Every slot of every loaded
        // day must belong to C101.
        list.getChildAt(0).findViewById(R.id.name).performClick();
        // The start follows an asynchronous fetch, so it is awaited. Peeking leaves the intent in
        // place for the get below.
        AppState.until(() -> shadowOf(team).peekNextStartedActivity() != null);
        assertEquals(OnLineClinicHourList.class.getName(),
                shadowOf(team).getNextStartedActivity().getComponent().getClassName());
        assertFalse(share.getOPDSchedule.getScheduleData().isEmpty());
        for (ArrayList<ScheduleItem> day : share.getOPDSchedule.getScheduleData().values()) {
            for (ScheduleItem slot : day) assertTrue(slot.getDoctorID().equals("C101"));
        }
    }

    private static TextView memo(ListView list) {
        return list.getChildAt(0).findViewById(R.id.memo);
    }
}
