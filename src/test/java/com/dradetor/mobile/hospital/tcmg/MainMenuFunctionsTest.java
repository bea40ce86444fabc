/*
 * Checks what each tagged home button starts, given the zone and login state the Screens helpers
 * set up and the fake server that ServerRule runs. Buttons open activities for a result, browser
 * or dialer intents, dialogs, or a department menu drawn inside MainMenu. The tests click by tag
 * and read the started intents from the activity's shadow. Most steps first wait with
 * AppState.until for the shared data a button depends on, because a button tapped before that data
 * arrives shows an alert instead, as the last test shows.
 */
package com.dradetor.mobile.hospital.tcmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import com.dradetor.mobile.external.module.member.Member;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.hospital.tcmg.Booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.tcmg.Bus.BusMenu;
import com.dradetor.mobile.hospital.tcmg.Function.About;
import com.dradetor.mobile.hospital.tcmg.Function.ExamsReports;
import com.dradetor.mobile.hospital.tcmg.Function.FloorGuideZL;
import com.dradetor.mobile.hospital.tcmg.Function.HospFeature;
import com.dradetor.mobile.hospital.tcmg.Function.Info;
import com.dradetor.mobile.hospital.tcmg.Function.MapZL;
import com.dradetor.mobile.hospital.tcmg.Function.NewsWeb;
import com.dradetor.mobile.hospital.tcmg.Function.PersonalRecord;
import com.dradetor.mobile.hospital.tcmg.Function.RestTable;
import com.dradetor.mobile.hospital.tcmg.Function.Team;
import com.dradetor.mobile.hospital.tcmg.HealthCheck.HealthCheck;
import com.dradetor.mobile.hospital.tcmg.Menu.MainDeptMenu;
import com.dradetor.mobile.hospital.tcmg.Register.Register;
import com.dradetor.mobile.hospital.tcmg.Setup.Setup;
import com.dradetor.mobile.hospital.tcmg.TimeTable.OnLineClinicHourList;
import com.dradetor.mobile.hospital.tcmg.TodayBook.TodayBookList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model;

/** What each home button opens (ref core.md §1, MainMenu's dispatch by tag). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuFunctionsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void eachHomeButtonOpensItsScreen() {
        // Login and the news address are put on the server before the home screen is built.
        Screens.loggedIn("A123456789", "0750305", "PASS1234", 100001);
        server.server.zone("C").memo.getAsJsonObject("website").addProperty("news", "https://www.hospital.example/news.php");
        MainMenu home = Screens.home(0);
        ApplicationShare share = Screens.app();
        // Department data and member verification both arrive after setup; without the wait the
        // buttons would meet the not-ready alerts.
        AppState.until(() -> share.getDept.isGetInternetData() && MemberManager.getInstance().isMemberVerification());

        // Each pair maps a button tag to the activity it starts; the request code must equal the
        // tag read as a number, so 1003 gives 1003.
        Object[][] screens = {
                {"1003", OnLineBookingReaderDataInput.class}, {"1004", HealthCheck.class}, {"1005", PersonalRecord.class},
                {"1006", HospFeature.class}, {"1007", About.class}, {"1010", RestTable.class}, {"1011", NewsWeb.class},
                {"1014", FloorGuideZL.class}, {"1015", MapZL.class}, {"1017", Setup.class}, {"1019", Info.class},
                {"2004", BusMenu.class}, {"2010", TodayBookList.class}};
        for (Object[] screen : screens) {
            Screens.tagged(home, (String) screen[0]).performClick();
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            // Robolectric records a startActivityForResult in both queues; draining the plain one
            // keeps the next pass from reading this intent.
            shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), next.intent.getComponent().getClassName());
            assertEquals(Integer.parseInt((String) screen[0]), next.requestCode);
        }
        // A view tagged 1020, absent from the table, goes straight to the listener to show that
        // this unlisted tag also ends at Info.
        View unknown = new View(home);
        unknown.setTag("1020");
        home.allFunctionkButtonlistener(unknown);
        assertEquals(Info.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        JsonObject website = server.server.zone("C").memo.getAsJsonObject("website");
        // These tags open the browser with ACTION_VIEW: 1013 with a fixed address, 1016 and 2007
        // with the zone's home and scheduleVideo entries.
        String[][] pages = {{"1013", "https://www.facebook.com/itcmg/"},
                {"1016", website.get("home").getAsString()}, {"2007", website.get("scheduleVideo").getAsString()}};
        for (String[] page : pages) {
            Screens.tagged(home, page[0]).performClick();
            Intent browser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(page[1], browser.getDataString());
        }

        Screens.tagged(home, "2006").performClick();
        assertEquals(Member.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Screens.tagged(home, "1009").performClick();
        assertEquals(ExamsReports.class.getName(), Screens.started(home).getComponent().getClassName());
    }

    @Test
    public void departmentMenusLeadToLiveProgressTimetableAndTeam() {
        // The server is put into its Wednesday-afternoon state before the home screen for zone
        // index 1 is built.
        Screens.wednesdayAfternoon(server.server);
        MainMenu home = Screens.home(1);
        ApplicationShare share = Screens.app();
        AppState.until(() -> share.getDept.isGetInternetData() && share.getOPDProgress.isGetInternetData());
        // The extra idle lets posted work finish before the menu's visibility is read.
        Screens.idle(200);
        MainDeptMenu live = home.findViewById(R.id.liveDeptMenu);
        assertEquals(View.GONE, live.getVisibility());

        Screens.tagged(home, "1001").performClick();
        assertEquals(View.VISIBLE, live.getVisibility());
        assertEquals(List.of("我的科別", "所有科別", "外科系", "婦兒科系", "其他科系"), Screens.rows(live));
        // Tapping a category inserts its departments right after it; tapping it again collapses
        // them, back to the five top rows.
        Screens.tapRow(live, "其他科系");
        assertEquals(List.of("我的科別", "所有科別", "外科系", "婦兒科系", "其他科系", "家庭醫學科", "疫苗門診"), Screens.rows(live));
        Screens.tapRow(live, "其他科系");
        assertEquals(5, Screens.rows(live).size());
        Screens.tapRow(live, "所有科別");
        // The all-departments row sends the fmAllDept marker as the department, while a real
        // department sends its code, such as 0230 here.
        assertEquals("fmAllDept", register(home));
        Screens.tapRow(live, "外科系");
        Screens.tapRow(live, "泌尿科");
        assertEquals("0230", register(home));

        Screens.tagged(home, "1002").performClick();
        MainDeptMenu timetable = home.findViewById(R.id.timetableDeptMenu);
        Screens.tapRow(timetable, "內科系");
        Screens.tapRow(timetable, "新陳代謝科");
        assertEquals(OnLineClinicHourList.class.getName(), Screens.started(home).getComponent().getClassName());
        // Reaching the timetable must leave a fetched, non-empty schedule in the shared state.
        assertTrue(share.getOPDSchedule.getScheduleData().size() > 0);

        Screens.tagged(home, "1008").performClick();
        MainDeptMenu team = home.findViewById(R.id.teamDeptMenu);
        Screens.tapRow(team, "外科系");
        Screens.tapRow(team, "泌尿科");
        Intent doctors = shadowOf(home).getNextStartedActivity();
        assertEquals(Team.class.getName(), doctors.getComponent().getClassName());
        // The team screen gets the department's display name in Select Dept, not the code Register
        // received.
        assertEquals("泌尿科", doctors.getStringExtra("Select Dept"));
    }

    @Test
    public void labReportsAskTheMemberToCertifyTheirPhoneBySms() {
        // This member starts uncertified, so the reports button leads into SMS certification.
        Screens.loggedIn("B223456782", "0800101", "ABCD1234", 100002);
        MainMenu home = Screens.home(1);
        AppState.until(() -> MemberManager.getInstance().isMemberVerification());

        Screens.tagged(home, "1009").performClick();
        press(Screens.dialog("您尚未完成身份認證"), AlertDialog.BUTTON_POSITIVE);
        // Dialogs are matched by text; this one shows the masked phone number the code goes to.
        press(Screens.dialog("0922***444"), AlertDialog.BUTTON_POSITIVE);
        Dialog input = Screens.dialog("請輸入驗證碼，共五位數字");
        ((EditText) input.findViewById(R.id.editTextDialogUserInput)).setText(server.server.lastSmsCode());
        press(input, AlertDialog.BUTTON_POSITIVE);

        Screens.dialog("查無您(B223456***)的檢驗報告");
        // The flow ends at the no-reports dialog with a masked ID, and the server must now hold
        // this member as certified.
        for (Model.Member m : server.server.members()) if (m.idNo.equals("B223456782")) assertTrue(m.certification);
    }

    @Test
    public void phoneAndPaymentButtonsLeaveTheAppByZone() {
        // The call buttons are tested with CALL_PHONE already granted.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainMenu home = Screens.home(1);
        Model.Zone y = server.server.zone("Y");
        // Each call button asks for confirmation, then dials the matching number from zone Y's
        // server data.
        String[][] calls = {{"1004", "掛號專線", y.bookingphone}, {"2003", "總機", y.phone}, {"2005", "健檢中心", y.healthphone}};
        for (String[] call : calls) {
            Screens.tagged(home, call[0]).performClick();
            press(Screens.dialog("是否要撥打電話到" + call[1] + "?"), AlertDialog.BUTTON_POSITIVE);
            Intent dial = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, dial.getAction());
            assertEquals("tel:" + call[2], dial.getDataString());
        }
        // In zone index 1 the payment button only reports that the feature is not open and starts
        // nothing.
        Screens.tagged(home, "1012").performClick();
        Screens.dialog("此功能尚未開放");
        assertNull(shadowOf(home).getNextStartedActivity());

        home = Screens.home(0);
        Screens.tagged(home, "1012").performClick();
        // In zone index 0, with the payment app absent, the neutral button opens its store
        // listing.
        press(Screens.dialog("目前您的手機上沒有安裝醫指付App"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("market://details?id=com.cphealthcare.EHealthpay&hl=zh_TW", shadowOf(home).getNextStartedActivity().getDataString());

        // Registering a launcher activity for the app's package makes the package manager report
        // it installed, so the next click launches that activity.
        ResolveInfo pay = new ResolveInfo();
        pay.activityInfo = new ActivityInfo();
        pay.activityInfo.packageName = "com.cphealthcare.EHealthpay";
        pay.activityInfo.name = "com.cphealthcare.EHealthpay.Main";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pay.activityInfo.packageName), pay);
        Screens.tagged(home, "1012").performClick();
        assertEquals(pay.activityInfo.name, shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void functionsWhoseDataIsNotInYetShowTheirAlerts() {
        AppState.enterZone(1);
        // Pointing the server address at port 1 on the loopback address keeps department, progress
        // and member data from arriving.
        System.setProperty("tcmg.server", "https://127.0.0.1:1");
        MainMenu home = Robolectric.buildActivity(MainMenu.class).setup().get();
        Screens.dialog("尚未取得科別資料，可能是網路問題");

        String[][] alerts = {{"1001", "尚未取得看診進度資料"}, {"1002", "線上掛號\n尚未取得科別"}, {"1017", "系統設定\n尚未取得科別"},
                {"1009", "請先登入會員。"}};
        for (String[] alert : alerts) {
            Screens.tagged(home, alert[0]).performClick();
            Screens.dialog(alert[1]);
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Reads the next started intent, asserts it targets Register and returns its Select Dept
     * extra.
     */
    private static String register(MainMenu home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Register.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("Select Dept");
    }

    /**
     * Clicks one button of an AlertDialog, then calls Screens.idle(0) before the caller looks for
     * the next dialog.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        Screens.idle(0);
    }
}
