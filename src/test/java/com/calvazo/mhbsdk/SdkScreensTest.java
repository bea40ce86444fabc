/*
 * Drives the SDK's activities under Robolectric and checks that each shows the text of the
 * matching records, switches tabs and starts the expected next screen. records() fills the static
 * MHB.records list before a screen is built, and clearRecords() resets it after every test.
 */
package com.calvazo.mhbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import stub.AppState;

/** The SDK's screens open with their layouts and show what MHB.records holds (the verify reply's "sub"). */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    @After
    public void clearRecords() {
        // MHB.records is static, so without this a later test would see the previous test's
        // records.
        MHB.records = null;
    }

    /**
     * Takes flat pairs of type then message, e.g. ("A040", "x", "B010", "y") makes two records; an
     * odd count throws ArrayIndexOutOfBoundsException on the last type.
     */
    private static void records(String... typeAndMessage) {
        MHB.records = new ArrayList<>();
        for (int i = 0; i < typeAndMessage.length; i += 2) {
            HashMap<String, String> record = new HashMap<>();
            record.put("oType", typeAndMessage[i]);
            record.put("oMsg", typeAndMessage[i + 1]);
            MHB.records.add(record);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceDescriptionShowsTheAboutTextAndContinuesToHome() {
        // The message holds a backslash and an n, which the screen must turn into a real line
        // break, as the next assertion checks.
        records("A040", "帳號說明", "B010", "服務說明\\n請使用健保快易通");
        ServiceDescriptionActivity service = Robolectric.buildActivity(ServiceDescriptionActivity.class).setup().get();
        TextView content = service.findViewById(R.id.nhisdk_service_desc_txt_content02);
        assertEquals("服務說明\n請使用健保快易通", content.getText().toString());
        Spanned shown = (Spanned) content.getText();
        ClickableSpan link = shown.getSpans(0, shown.length(), ClickableSpan.class)[0];
        // The first clickable span must start where the app's name begins in the shown text.
        assertEquals(shown.toString().indexOf("健保快易通"), shown.getSpanStart(link));

        service.findViewById(R.id.nhisdk_about_continue_btn).performClick();
        // Continuing starts HomeActivity for a result with request code 1133 and finishes this
        // screen.
        ShadowActivity.IntentForResult home = shadowOf(service).getNextStartedActivityForResult();
        assertEquals(HomeActivity.class.getName(), home.intent.getComponent().getClassName());
        assertEquals(1133, home.requestCode);
        assertTrue(service.isFinishing());
    }

    @Test
    public void loginDescriptionSwitchesBetweenAccountAndAboutAndOpensTheNhiApp() {
        // A040 feeds the account tab's text and B010 the about tab's.
        records("A040", "請先以健保卡註冊", "B010", "關於本服務");
        LoginDescriptionActivity login = Robolectric.buildActivity(LoginDescriptionActivity.class).setup().get();
        assertEquals("請先以健保卡註冊", text(login, R.id.nhisdk_login_desc_account_view));
        assertEquals("關於本服務", text(login, R.id.nhisdk_login_desc_about_txt_content02));
        assertEquals(View.VISIBLE, login.findViewById(R.id.nhisdk_login_desc_account_view).getVisibility());
        // The account tab is shown first and the about view is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.nhisdk_login_desc_about_view).getVisibility());

        login.findViewById(R.id.nhisdk_login_desc_tab_about).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.nhisdk_login_desc_account_view).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.nhisdk_login_desc_about_view).getVisibility());
        // The open-app button is hidden while the about tab shows.
        assertEquals(View.GONE, login.findViewById(R.id.nhisdk_login_desc_open_app_btn_layout).getVisibility());

        login.findViewById(R.id.nhisdk_login_desc_tab_account_help).performClick();
        // Back on the account help tab, the button opens the store page for the package named in
        // open_app_package_name.
        login.findViewById(R.id.nhisdk_login_desc_open_app_btn).performClick();
        assertEquals(Uri.parse("market://details?id=" + login.getString(R.string.open_app_package_name)),
                shadowOf(login).getNextStartedActivity().getData());
        login.findViewById(R.id.nhisdk_login_desc_close_btn).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void dataNoteAndDetailOpenWithTheirLayouts() throws Exception {
        records("B010", "關於本服務");
        DataNoteActivity note = Robolectric.buildActivity(DataNoteActivity.class).setup().get();
        // The note's own record type is a blank literal, so a B010 record leaves the layout's text.
        assertEquals("關於健保資料產製服務", text(note, R.id.nhisdk_data_note_about_txt_content));
        note.findViewById(R.id.nhisdk_data_note_tab_about_btn).performClick();
        assertEquals(View.VISIBLE, note.findViewById(R.id.nhisdk_data_note_about_view).getVisibility());
        assertEquals(View.GONE, note.findViewById(R.id.nhisdk_data_note_note_view).getVisibility());
        note.findViewById(R.id.nhisdk_data_note_close_btn).performClick();
        assertTrue(note.isFinishing());

        // As after MHBList configured the SDK: the device uuid sits under the SDK's blank key.
        MHB.configure(note, "YOUR_MHB_API_KEY");
        MedicalDataDetailActivity detail = Robolectric.buildActivity(MedicalDataDetailActivity.class).setup().get();
        detail.findViewById(R.id.nhisdk_data_production_detail_download_btn).performClick();
        // The dialog appears asynchronously, so the test waits for it through AppState.until
        // instead of asserting at once.
        AppState.until(() -> ShadowAlertDialog.getLatestDialog() != null);
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        // Tapping download shows the nhisdk_over_produce_number string in an alert.
        assertEquals(detail.getString(R.string.nhisdk_over_produce_number), message.getText().toString());

        detail.findViewById(R.id.nhisdk_data_logout).performClick();
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Logout starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        // A HomeActivity started with isCloseApp set to true finishes itself during setup.
        assertTrue(Robolectric.buildActivity(HomeActivity.class, home.putExtra("isCloseApp", true)).setup().get().isFinishing());
    }
}
