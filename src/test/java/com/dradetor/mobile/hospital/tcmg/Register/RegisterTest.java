/*
 * Drives the Register screen under Robolectric with the hospital server's clock pinned to a Monday
 * morning, opening it once per department extra and reading its list rows back as text. Each test
 * first runs Ui.home for zone 0 so the shared data is loaded, then builds the activity. The
 * progress test moves the server clock and advances the main looper, then waits for the list to
 * change.
 */
package com.dradetor.mobile.hospital.tcmg.Register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.Ui;
import com.dradetor.mobile.library.data.DivListInfoItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import stub.AppState;
import stub.ServerRule;

/** Live progress of the clinics now open, refreshed as new progress arrives; "my departments" filter. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Builds the fixed clock in the JVM's default zone, so the server's time and the device's
     * local time agree in whatever zone the tests run.
     */
    private void at(int hour, int minute) {
        // A Monday: zone C's morning clinics are rooms 11 (李健康), 21 (王心怡) and 41 (吳童欣).
        ZoneId zone = ZoneId.systemDefault();
        server.server.setClock(Clock.fixed(LocalDateTime.of(2030, 1, 7, hour, minute).atZone(zone).toInstant(), zone));
    }

    /**
     * The department reaches the screen as the "Select Dept" extra; "fmAllDept" and "fmMyDept"
     * select modes rather than one department.
     */
    private Register open(String dept) {
        return Robolectric.buildActivity(Register.class, new Intent().putExtra("Select Dept", dept)).setup().get();
    }

    /** Doctor name and called number of each BOOK row. */
    private static List<String> doctors(Register register) {
        List<String> out = new ArrayList<>();
        // Only BOOK rows hold a doctorName view, so legend, status and memo rows are skipped; each
        // entry is the name then the called number, both ending in "|" as Ui.text joins them.
        for (View row : Ui.rows((ListView) register.findViewById(R.id.base))) {
            if (row.findViewById(R.id.doctorName) != null) out.add(Ui.text(row.findViewById(R.id.doctorName)) + Ui.text(row.findViewById(R.id.registerNo)));
        }
        return out;
    }

    @Test
    public void allDepartmentsShowEachDoctorsProgressAndFollowNewProgress() {
        at(9, 0);
        Ui.Home home = Ui.home(0);
        Register register = open("fmAllDept");
        List<View> rows = Ui.rows((ListView) register.findViewById(R.id.base));
        // 3 doctors: BOOK + legend + one status row per 8 numbers (8, 12 and 6 taken), then the memo.
        assertEquals(11, rows.size());
        assertEquals(List.of("李健康|7|", "王心怡|7|", "吳童欣|6|"), doctors(register));
        // With 8, 12 and 6 numbers taken, the doctors have 1, 2 and 1 status rows, giving 3 + 4 +
        // 3 = 10 rows, so the memo is at index 10.
        assertEquals(home.share.getMemoList.getMemoItem().getRegisterOn() + "|", Ui.text(rows.get(10)));
        // Index 2 is the first doctor's only status row, after its BOOK row and the legend.
        assertEquals("1|2|3|4|5|6|7|8|", Ui.text(rows.get(2)));

        // The looper is advanced 30 seconds so that work due within that span runs, and the check
        // then waits until the second doctor's number reads 12.
        at(9, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AppState.until(() -> doctors(register).get(1).equals("王心怡|12|"));
        assertEquals(List.of("李健康|8|", "王心怡|12|", "吳童欣|6|"), doctors(register));
    }

    @Test
    public void myDepartmentsShowOnlyTheSavedDepartments() {
        at(9, 0);
        Ui.Home home = Ui.home(0);
        // One saved department, division 0310 of hospital C, goes into the shared setup item; with
        // "fmMyDept" only that department's doctor is expected.
        DivListInfoItem saved = new DivListInfoItem();
        saved.setDivNo("0310");
        saved.setHospitalID("C");
        home.share.setupItem.getDeptItems().add(saved);
        assertEquals(List.of("吳童欣|6|"), doctors(open("fmMyDept")));
    }

    @Test
    public void aDepartmentWithNoClinicOpenNowShowsOnlyTheMemo() {
        at(9, 0);
        Ui.home(0);
        // Department "05" has no clinic in session at 09:00 on this Monday, so there is no BOOK
        // row and the memo is the list's only row.
        Register register = open("05");
        assertEquals(List.of(), doctors(register));
        assertEquals(1, Ui.rows((ListView) register.findViewById(R.id.base)).size());
    }
}
