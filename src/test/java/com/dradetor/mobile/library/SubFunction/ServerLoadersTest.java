package com.dradetor.mobile.library.SubFunction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.DivSystemInfoItem;
import com.dradetor.mobile.library.data.OPDProgressItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model;

/** The zone's departments (SOAP GetDept) and live progress come from the server through ApplicationShare. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoadersTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void systemSetupLoadsTheZonesDepartmentsAndProgress() {
        // A Monday morning, while clinics run.
        server.server.setClock(Clock.fixed(Instant.parse("2024-05-20T10:00:00+08:00"), ZoneId.of("Asia/Taipei")));
        ApplicationShare share = AppState.enterZone(1);
        Home home = new Home(share);
        share.systemSetup(home);
        share.getOPDProgress.setContext(home);
        AppState.until(() -> home.depts != null && home.progress != null);

        assertTrue(home.depts && home.progress);
        List<String> shown = new ArrayList<>();
        for (DivSystemInfoItem group : share.getDept.getDivSystemInfoItems()) {
            for (DivListInfoItem dept : group.getDivListInfoItems()) shown.add(dept.getDivName());
        }
        Model.Zone zone = server.server.zone("Y");
        List<String> held = new ArrayList<>();
        for (Model.Dept dept : zone.depts) held.add(dept.name);
        assertTrue(shown.containsAll(held) && held.containsAll(shown));

        List<String> doctors = new ArrayList<>();
        for (Model.Doctor doctor : zone.doctors) doctors.add(doctor.name);
        assertFalse(share.getOPDProgress.getOpdProgressItemList().isEmpty());
        for (OPDProgressItem row : share.getOPDProgress.getOpdProgressItemList()) {
            assertTrue(row.getuName(), doctors.contains(row.getuName()));
        }
    }

    private static class Home extends ContextWrapper implements GetDept.Callback, GetOPDProgress.Callback {
        Boolean depts, progress;

        Home(ApplicationShare share) {
            super(share);
        }

        public void getDeptDidFinish(boolean success) {
            depts = success;
        }

        public void getOPDProgressDidFinish(boolean success) {
            progress = success;
        }
    }
}
