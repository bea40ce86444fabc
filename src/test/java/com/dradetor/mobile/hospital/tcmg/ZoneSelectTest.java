package com.dradetor.mobile.hospital.tcmg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.external.module.member.Member;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.hospital.tcmg.Function.RestTable;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.AppPreferenceItem;
import com.dradetor.mobile.library.data.HospitalItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model;

/** The start (MainActivity, ZoneSelect) and the zone choice. */
@RunWith(RobolectricTestRunner.class)
public class ZoneSelectTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void launcherOpensZoneSelectWithThePrivacyNoticeAndThePermissionQuestions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ZoneSelect.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        ZoneSelect zones = Robolectric.buildActivity(ZoneSelect.class, next).setup().get();

        List<String> hospitals = new ArrayList<>();
        for (HospitalItem h : ApplicationShare.getCommonList().getHospitalItemList()) hospitals.add(h.getHospitalID());
        assertEquals(List.of("C", "Y", "H"), hospitals);

        View privacy = zones.findViewById(R.id.privacyPage);
        zones.findViewById(R.id.iamNotsure).performClick();
        Screens.dialog("若是不同意本院的免責聲明將無法使用本App");
        assertEquals(View.VISIBLE, privacy.getVisibility());
        zones.findViewById(R.id.iamsure).performClick();
        assertEquals(View.GONE, privacy.getVisibility());

        ((AlertDialog) Screens.dialog("位置權限請求")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppState.until(() -> shadowOf(zones).getLastRequestedPermission() != null);
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(zones).getLastRequestedPermission().requestedPermissions);

        zones.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) Screens.dialog("請問是否離開")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppState.until(zones::isFinishing);

        // The app started again later that day: the notice stays accepted, the location question is not asked again.
        ApplicationShare share = Screens.app();
        share.appPreferenceItem = new AppPreferenceItem().load();
        ApplicationShare.getCommonList().setHospitalItemList(null);
        ShadowDialog.reset();
        ZoneSelect again = Screens.zoneSelect();
        assertEquals(View.GONE, again.findViewById(R.id.privacyPage).getVisibility());
        assertFalse(Screens.showing("位置權限請求"));
    }

    @Test
    public void aZoneButtonLoadsThatZonesMemoAndOpensItsHome() {
        server.server.zone("H").memo.addProperty("startupMessage", "中壢天祥醫院本週六起增開夜間門診");
        ZoneSelect zones = Screens.zoneSelect();
        Screens.tagged(zones, "1003").performClick();

        Intent home = Screens.started(zones);
        assertEquals(MainMenu.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(2, new AppPreferenceItem().load().getSelectZone());
        assertEquals("中壢天祥醫院本週六起增開夜間門診", Screens.app().getMemoList.getMemoItem().getStartupMessage());
    }

    @Test
    public void aZonePickedAfterAnotherShowsItsOwnRestTable() {
        ZoneSelect zones = Screens.zoneSelect();
        for (String[] pick : new String[][] {{"1001", "C"}, {"1003", "H"}}) {
            Screens.tagged(zones, pick[0]).performClick();
            MainMenu home = Robolectric.buildActivity(MainMenu.class, Screens.started(zones)).setup().get();
            Screens.tagged(home, "1010").performClick();
            RestTable screen = Robolectric.buildActivity(RestTable.class, Screens.started(home)).setup().get();
            ListView list = screen.findViewById(R.id.base);
            AppState.until(() -> list.getAdapter() != null);
            Model.Zone zone = server.server.zone(pick[1]);
            List<String> expected = new ArrayList<>();
            for (Model.Rest rest : zone.rest) {
                expected.add(zone.dept(zone.doctor(rest.doctor).dept).name + " / " + zone.doctor(rest.doctor).name);
            }
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.infoTV)).getText().toString());
            }
            Collections.sort(expected);
            Collections.sort(shown);
            assertEquals(expected, shown);
            // Back to the zones with the top image.
            home.findViewById(R.id.topImage).performClick();
            zones = Robolectric.buildActivity(ZoneSelect.class, Screens.started(home)).setup().get();
        }
    }

    @Test
    public void withTheMemosLoginLockTheMemberCentreOpensOrTheStoredMemberIsVerified() {
        server.server.zone("Y").memo.addProperty("memberLoginLock", "1");
        ZoneSelect zones = Screens.zoneSelect();
        Screens.tagged(zones, "1002").performClick();
        assertEquals(Member.class.getName(), Screens.started(zones).getComponent().getClassName());
        assertEquals("Y", MemberManager.getInstance().getConfigItem().getFhcId());

        Screens.loggedIn("A123456789", "0750305", "PASS1234", 100001);
        zones = Screens.zoneSelect();
        Screens.tagged(zones, "1002").performClick();
        assertEquals(MainMenu.class.getName(), Screens.started(zones).getComponent().getClassName());
        assertTrue(MemberManager.getInstance().isMemberVerification());
    }

    @Test
    public void aFailedMemoDownloadKeepsTheZoneScreenLoading() {
        ZoneSelect zones = Screens.zoneSelect();
        System.setProperty("tcmg.server", "https://127.0.0.1:1");
        Screens.tagged(zones, "1002").performClick();

        Screens.idle(1000);
        assertNull(shadowOf(zones).getNextStartedActivity());
        assertEquals(View.VISIBLE, zones.findViewById(R.id.loadingLayout).getVisibility());
        assertTrue(Screens.showing("加載中"));
    }
}
