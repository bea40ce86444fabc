/*
 * Tests the health check screen from loading its plans through the booking form, the report tab,
 * the club link and a plan's PDF, all against the stub server. Each test first sets up the member
 * service, logged in or not, and most then wait in start() until the plans and the booking tab are
 * shown. Form fields are buttons found by tag inside the booking view. type() fills a field
 * through its input dialog and confirms it, and click() presses the first view carrying a caption.
 * Alerts are read after one idle pass, so the message checked is the latest one the screen raised.
 */
package com.dradetor.mobile.hospital.tcmg.HealthCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.hospital.tcmg.Function.Screens;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.data.HealthCheckItem;
import com.dradetor.mobile.utils.pdfrendererbasic.PdfRendererBasicFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.AppState;
import stub.ServerRule;

/** Health check (function 1004 in zone 0): plans, the three tabs and the booking form. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void loadsThePlansAndBooksForALoggedInMember() {
        ApplicationShare share = AppState.enterZone(0);
        // This member's name and mobile are what the form should fill in by itself.
        server.server.addMember("F221112227", "0800202", "林小美", "0933222111", "PW5678");
        Screens.login(share, "F221112227", "0800202", "PW5678");
        HealthCheck screen = start();

        List<String> plans = new ArrayList<>();
        for (HealthCheckItem plan : share.healthCheckHelper.getHealthCheckList()) plans.add(plan.getTitle());
        assertEquals(List.of("基本健康檢查", "精緻健康檢查", "全身健康檢查"), plans);
        // The fetched plans are also cached as a file under the app's files directory.
        assertTrue(new File(share.getFilesDir(), "healthcheck/health_check.txt").length() > 0);
        // Field 3001 takes the logged-in member's name and field 3003 takes the mobile.
        assertEquals("林小美", field(screen, "3001").getText().toString());
        assertEquals("0933222111", field(screen, "3003").getText().toString());

        type(screen, "3002", "034629292");
        field(screen, "3005").performClick();
        // The date picker is an androidx dialog, which ShadowAlertDialog does not track, so the
        // latest dialog of any kind is taken.
        androidx.appcompat.app.AlertDialog dates = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dates.getListView();
        // Item 1 is the second date from the memo, and that date must then show in the field.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        String date = share.getMemoList.getMemoItem().getHealthCheckDate().get(1);
        assertEquals(date, field(screen, "3005").getText().toString());

        click(screen, "送出預約");
        AppState.until(() -> "預約完成，請您耐心等候，我們將有專人與您聯絡。".equals(Screens.alertMessage()));
        Map<String, String> booked = server.server.healthCheckBookings().get(0);
        // The booking arrives with email and plan empty because neither was filled. Field 3002
        // went to phone and field 3003 to mobile.
        assertEquals("林小美|F221112227||0933222111|034629292||" + date, String.join("|", booked.get("name"),
                booked.get("idno"), booked.get("email"), booked.get("mobile"), booked.get("phone"), booked.get("plan"),
                booked.get("expectedDate")));

        screen.findViewById(R.id.healthcheck03).performClick();
        WebView report = screen.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, report.getVisibility());
        // The report token is the id number in Base64. DEFAULT encoding ends with a newline, so it
        // is trimmed.
        String token = Base64.encodeToString("F221112227".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).trim();
        assertEquals("https://health-report.example/ReportAll.aspx?Token=" + token, shadowOf(report).getLastLoadedUrl());

        // Tab 01 starts an activity for the memo's club address, and the booking view stays shown.
        screen.findViewById(R.id.healthcheck01).performClick();
        Intent club = shadowOf(screen).getNextStartedActivity();
        assertEquals(share.getMemoList.getMemoItem().getHealthclub(), club.getDataString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.booking).getVisibility());
    }

    @Test
    public void refusesABookingWithAMissingFieldAndTheReportWithoutLogin() {
        // With nobody logged in nothing is filled in, so each missing field is reported in turn.
        noMember(AppState.enterZone(0));
        HealthCheck screen = start();

        // The checks run in order: name first, then phone or mobile, then date. Each alert names
        // only the first gap.
        click(screen, "送出預約");
        assertEquals("請輸入姓名", alert());
        type(screen, "3001", "林小美");
        click(screen, "送出預約");
        assertEquals("至少需要輸入聯絡電話或是手機其中一項", alert());
        type(screen, "3003", "0933222111");
        click(screen, "送出預約");
        assertEquals("請選擇方便健檢的時間", alert());
        // None of the refused submissions reached the server.
        assertTrue(server.server.healthCheckBookings().isEmpty());

        screen.findViewById(R.id.healthcheck03).performClick();
        assertEquals("健檢報告需要登入會員才可使用。", alert());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.booking).getVisibility());
    }

    @Test
    public void plansThatCannotBeLoadedShowOneErrorAndLeave() throws Exception {
        noMember(AppState.enterZone(0));
        // Binding port 0 takes a free port, and closing it at once leaves an address that refuses
        // connections. The screen is then pointed at that address through the tcmg.server
        // property.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("tcmg.server", "https://127.0.0.1:" + closed.getLocalPort());
        }
        HealthCheck screen = Robolectric.buildActivity(HealthCheck.class).setup().get();
        // Waits for the first alert that is not the loading notice.
        AppState.until(() -> Screens.alertMessage() != null && !Screens.alertMessage().startsWith("健檢方案資訊載入中"));
        for (int i = 0; i < 20; i++) AppState.until(() -> true); // time for a second report, if one came
        // The latest alert must still be this single error, showing that no second report replaced
        // it.
        assertEquals("健檢方案資訊載入項目錯誤，請稍候再試", Screens.alertMessage());
        // The neutral button closes the error and finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppState.until(screen::isFinishing);
    }

    @Test
    public void showsAPlansPdf() {
        noMember(AppState.enterZone(0));
        HealthCheck screen = start();
        // A plan row's PDF button (tag = row index) downloads the plan's PDF and opens it.
        View pdfButton = new View(screen);
        pdfButton.setTag("0");
        screen.showPDF(pdfButton);
        AppState.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The path of the downloaded file arrives in the intent's file path extra.
        File pdf = new File(open.getStringExtra("file path"));
        assertTrue(pdf.getName().equals("plan-basic.pdf") && pdf.length() > 0);

        // The page itself is drawn by PdfRenderer, which the test host does not have.
        ActivityController<HealthCheckDetail> detail = Robolectric.buildActivity(HealthCheckDetail.class, open).setup();
        // Also once the system re-creates the screen (rotation, or the process restored).
        for (int i = 0; i < 2; i++) {
            // Both on first setup and after recreate, the container must hold a resumed PDF
            // fragment, with previous disabled as on the first page.
            Fragment shown = detail.get().getSupportFragmentManager().findFragmentById(R.id.container);
            assertTrue(shown instanceof PdfRendererBasicFragment && shown.isResumed());
            assertFalse(shown.getView().findViewById(com.dradetor.mobile.utils.R.id.previous).isEnabled());
            detail.recreate();
        }
    }

    /** The member service set up as the zone screen leaves it, nobody logged in. */
    private static void noMember(ApplicationShare share) {
        // Configures zone 0 with an empty callback, so no member is logged in afterwards.
        CommonFunction.memberManagerConfig(share, 0, "", false, new MemberManager.MemberManagerCallback() {
        });
    }

    /** Opened as the home screen opens it; waits for the plans and the booking tab. */
    private static HealthCheck start() {
        HealthCheck screen = Robolectric.buildActivity(HealthCheck.class).setup().get();
        // The booking view becomes visible only once the plans have loaded.
        AppState.until(() -> screen.findViewById(R.id.booking).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String alert() {
        // One idle pass lets the alert from the last click appear before it is read.
        AppState.until(() -> true);
        return Screens.alertMessage();
    }

    private static Button field(HealthCheck screen, String tag) {
        // Fields are Buttons tagged with their number inside the booking view.
        return screen.findViewById(R.id.booking).findViewWithTag(tag);
    }

    /** Enters a value through the field's input dialog. */
    private static void type(HealthCheck screen, String tag, String value) {
        field(screen, tag).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.editTextDialogUserInput)).setText(value);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the confirmed value shows on the field.
        AppState.until(() -> field(screen, tag).getText().toString().equals(value));
    }

    private static void click(HealthCheck screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Only the first match is clicked, and if no view carries the text, get(0) throws
        // IndexOutOfBoundsException.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
