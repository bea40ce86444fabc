/*
 * Drives the member screens end to end under Robolectric. Each test configures MemberManager for a
 * zone and lets it start the Member activity. It then clicks buttons, fills the app's text and
 * date dialogs and answers its alert dialogs through small helpers, and checks both the screens
 * and what server.server recorded. Every interaction helper ends by settling, which idles the main
 * looper in 20 ms steps through AppState.until, so navigation and rebinding finish before
 * assertions read views. The events list collects MemberManager callbacks so tests can wait for
 * verification, logout and push-count updates.
 */
package com.dradetor.mobile.external.module.member;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.library.data.PushNewsItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.library.common.CommonFunction;
import com.google.android.gms.vision.Detector;
import com.google.gson.Gson;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model;

/** The member centre as MemberManager starts it, against the stand-in's FHC server. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * The rule supplies server.server, whose members, sent SMS and check-in uploads the tests read
     * after driving the UI.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Callback names in the order they fire, appended by the callback built in open; JUnit creates
     * a new instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /** The view-model factory is a JVM-wide singleton holding the first test's Application: drop it. */
    @Before
    public void freshViewModelFactory() throws Exception {
        // sInstance is private and static, so it is reached by reflection and set with a null
        // receiver; the next factory lookup then builds a new one for the current Application.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /** Configures MemberManager for the zone (as MainMenu does) and opens the activity it starts. */
    private Member open(int zone) {
        // A plain Activity with no layout acts as the launching screen, so the intent
        // MemberManager starts can be read back from its shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Config must report success before start(); zone picks the setup (tests use 0, 1 and 2),
        // and "tok" is the token the login test later finds stored on the server member.
        assertTrue(CommonFunction.memberManagerConfig(home, zone, "tok", false, new MemberManager.MemberManagerCallback() {
            public void logoutSuccess() { events.add("logout"); }
            public void verificationSuccess() { events.add("verified"); }
            public void updatePushCountSuccess() { events.add("pushCount"); }
        }));
        // Under Robolectric start() only records the intent on home, which getNextStartedActivity
        // then returns.
        MemberManager.getInstance().start();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Resolving the intent checks that the manifest declares the target, so an undeclared
        // activity fails here instead of being built anyway.
        assertNotNull(home.getPackageManager().resolveActivity(intent, 0));
        // Building from the captured intent passes on whatever extras MemberManager set; setup()
        // runs create, start and resume.
        return Robolectric.buildActivity(Member.class, intent).setup().get();
    }

    /** Waits for the app's background work, running frames (data binding rebinds on the next frame). */
    private static void until(BooleanSupplier condition) {
        // Each poll advances the main looper 20 ms before testing the condition, so posted
        // callbacks and next-frame binding updates run between checks.
        AppState.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static void settle() {
        // An always-true condition still goes through AppState.until, so settling runs at least
        // one looper step.
        until(() -> true);
    }

    private static int at(Member m) {
        settle();
        // Settling first lets pending navigation finish before the NavController in R.id.fragment
        // is asked for its destination id.
        return Navigation.findNavController(m, R.id.fragment).getCurrentDestination().getId();
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener synchronously; settling afterwards lets the dialog,
        // navigation or server reply it started take effect.
        a.findViewById(id).performClick();
        settle();
    }

    private static String shown(Activity a, int id) {
        settle();
        // Buttons are TextViews here, so this reads a button's caption too, such as an id or date
        // set through a dialog.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into the app's text-input dialog and confirms it. */
    private static void type(String text) {
        // Takes the most recent framework AlertDialog, so it must follow right after the click
        // that opened the input dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(text);
        // Confirming hands the text to the app, which may reformat it: a lower-case id comes back
        // upper-case in the tests.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Picks a ROC date in the birthday picker and confirms it. */
    private static void pick(int year, int month, int day) {
        // Picker values are one less than the shown number: pick(75, 3, 5) sets 74, 2 and 4, and
        // the button then reads as ROC year 75, month 3, day 5.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(year - 1);
        ((NumberPicker) picker.findViewById(R.id.monthPicker)).setValue(month - 1);
        ((NumberPicker) picker.findViewById(R.id.dayPicker)).setValue(day - 1);
        // okIB confirms the date; sign-up later stores pick(65, 11, 20) on the server as 0651120.
        picker.findViewById(R.id.okIB).performClick();
        settle();
    }

    /** The message of the latest (androidx) dialog, once it shows. */
    private static String message() {
        // The instanceof test skips dialogs of other types, such as the framework AlertDialog used
        // for text input, and isShowing skips one already dismissed.
        until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void answer(int which) {
        // message() is called only for its wait, so the button pressed belongs to the androidx
        // dialog that is showing.
        message();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    private static void fill(Member m, String id, int y, int mo, int d, String pwd) {
        // Enters the login fields in order (id, ROC birthday, password), settling after each so
        // the next dialog lookup finds the right one.
        click(m, R.id.idNoBtn);
        type(id);
        click(m, R.id.birthdayBtn);
        pick(y, mo, d);
        click(m, R.id.pwdBtn);
        type(pwd);
    }

    /**
     * Logs in as the server member with password pass1234 and ROC birthday 75/3/5, then waits
     * until the profile screen is the destination.
     */
    private Member loggedIn() {
        Member m = open(0);
        fill(m, "a123456789", 75, 3, 5, "pass1234");
        click(m, R.id.loginIB);
        until(() -> at(m) == R.id.memberProfileFragment);
        return m;
    }

    private Model.Member held(String id) {
        // get() throws when no member has that exact id, so lookups use the upper-case form the
        // app sends.
        return server.server.members().stream().filter(x -> x.idNo.equals(id)).findFirst().get();
    }

    private static List<String> news(Member m) {
        settle();
        // Rows are made straight from the adapter with getView, so entries off screen are
        // included, in adapter order.
        ListView list = m.findViewById(R.id.base);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.newString)).getText().toString());
        }
        return out;
    }

    @Test
    public void opensLoginOrTheStoredMembersProfile() {
        // Zone 1 with no stored member starts on the login screen with its login button visible.
        Member m = open(1);
        assertEquals(R.id.loginFragment, at(m));
        assertTrue(m.findViewById(R.id.loginIB).isShown());

        MemberItem stored = new MemberItem();
        stored.setIdNo("A123456789");
        stored.setBirthday("0750305");
        stored.setName("王大明");
        stored.setLogin(true);
        // A logged-in member written to the app's storage makes the next open go straight to the
        // profile with the stored name.
        stored.writeToFile(RuntimeEnvironment.getApplication());
        Member again = open(1);
        assertEquals(R.id.memberProfileFragment, at(again));
        assertEquals("王大明", shown(again, R.id.userName));
    }

    @Test
    public void loginShowsTheProfileAndWrongPasswordTheServersMessage() {
        Member m = open(0);
        // The id is typed lower-case and the button then shows it upper-cased, with the birthday
        // shown as ROC text.
        fill(m, "a123456789", 75, 3, 5, "wrong");
        assertEquals("A123456789", shown(m, R.id.idNoBtn));
        assertEquals("民國75年3月5日", shown(m, R.id.birthdayBtn));
        click(m, R.id.loginIB);
        // The error text comes from the server reply, and the screen stays on login.
        assertEquals("密碼錯誤", message());
        assertEquals(R.id.loginFragment, at(m));

        // The neutral button closes the error; only the password is retyped because id and
        // birthday stay filled.
        answer(DialogInterface.BUTTON_NEUTRAL);
        click(m, R.id.pwdBtn);
        type("pass1234");
        click(m, R.id.loginIB);
        until(() -> at(m) == R.id.memberProfileFragment);
        assertEquals("王大明", shown(m, R.id.userName));
        // The token given to memberManagerConfig ends up on the server member, and the verified
        // callback has fired.
        assertEquals("tok", held("A123456789").token);
        assertTrue(MemberManager.getInstance().isLogin());
        assertTrue(events.contains("verified"));
    }

    @Test
    public void rememberedAccountIsOfferedAfterLogout() {
        Member m = open(0);
        fill(m, "a123456789", 75, 3, 5, "pass1234");
        // The remember-password button toggles its own selected state.
        click(m, R.id.rememberPwdIB);
        assertTrue(m.findViewById(R.id.rememberPwdIB).isSelected());
        click(m, R.id.loginIB);
        until(() -> at(m) == R.id.memberProfileFragment);
        click(m, R.id.logOutIB);
        answer(DialogInterface.BUTTON_POSITIVE);

        // Reopening offers the remembered account; accepting fills id and password, the password
        // shown upper-cased.
        Member again = open(0);
        assertEquals("請問是否以預設使用者身份登入?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("A123456789", shown(again, R.id.idNoBtn));
        assertEquals("PASS1234", shown(again, R.id.pwdBtn));
        click(again, R.id.loginIB);
        until(() -> at(again) == R.id.memberProfileFragment);
    }

    @Test
    public void forgotPasswordSendsATemporaryOne() {
        // Forgot-password needs only id and birthday; the password field is left empty.
        Member m = open(2);
        click(m, R.id.idNoBtn);
        type("b223456782");
        click(m, R.id.birthdayBtn);
        pick(80, 1, 1);
        click(m, R.id.forgotPwdIB);
        assertEquals("臨時密碼已傳送至您的手機 0922***444", message());
        String password = held("B223456782").password;
        // The stored password must differ from ABCD1234 and appear in the text of the last SMS the
        // server recorded.
        assertNotEquals("ABCD1234", password);
        assertTrue(server.server.sentSms().get(server.server.sentSms().size() - 1).text.contains(password));
    }

    @Test
    public void signUpAddsTheMemberAndLogsIn() {
        Member m = open(0);
        click(m, R.id.signUpIB);
        assertEquals(R.id.updateProfileFragment, at(m));
        click(m, R.id.nameBtn);
        type("林志強");
        click(m, R.id.idNOBtn);
        type("h120001234");
        // Entering the id fills a default password from its last four digits: h120001234 gives
        // 1234.
        assertEquals("1234", shown(m, R.id.pwdBtn));
        click(m, R.id.birthdayBtn);
        pick(65, 11, 20);
        click(m, R.id.phoneBtn);
        type("0933111222");
        click(m, R.id.emailBtn);
        type("lin@example.com");
        click(m, R.id.pwdBtn);
        type("lin12345");
        click(m, R.id.confirmPwdBtn);
        // Password and confirmation differ only in case and are accepted; the server gets the
        // upper-cased LIN12345.
        type("LIN12345");
        click(m, R.id.sendIB);

        assertEquals("您已成功加入會員", message());
        Model.Member added = held("H120001234");
        assertEquals("0651120", added.birthday);
        assertEquals("LIN12345", added.password);
        assertEquals("0933111222", added.mobile);
        assertEquals(R.id.memberProfileFragment, at(m));
        // Sign-up also logs in, so the test waits for the verified callback before reading the
        // name and the news list.
        until(() -> events.contains("verified"));
        assertEquals("林志強", shown(m, R.id.userName));
        assertEquals(added.news.get(0).message, news(m).get(0));
    }

    @Test
    public void signUpChecksTheIdAndThatThePasswordsMatch() {
        Member m = open(0);
        click(m, R.id.signUpIB);
        click(m, R.id.idNOBtn);
        type("H120001235");
        // H120001235 differs from the valid H120001234 only in the last digit and is rejected, so
        // no default password is filled.
        assertEquals("輸入的身分證字號或居留證號不正確", message());
        assertEquals("", shown(m, R.id.pwdBtn));

        click(m, R.id.nameBtn);
        type("林志強");
        click(m, R.id.idNOBtn);
        type("H120001234");
        click(m, R.id.birthdayBtn);
        pick(65, 11, 20);
        click(m, R.id.phoneBtn);
        type("0933111222");
        click(m, R.id.emailBtn);
        type("lin@example.com");
        click(m, R.id.confirmPwdBtn);
        type("other");
        // The password keeps its default, so the confirmation "other" mismatches; the count taken
        // before sending shows no member was added.
        int members = server.server.members().size();
        click(m, R.id.sendIB);
        assertEquals("密碼和確認密碼不同", message());
        assertEquals(members, server.server.members().size());
    }

    @Test
    public void profileListsPushNewsAndRecentScansAndResetsTheUnreadCount() {
        // Two stored scan results, 2 and 8 days old; only the 2-day-old one is expected in the
        // profile list.
        PushNewsItem[] scans = {scanResult(2, "1F-A 填寫完成"), scanResult(8, "1F-B 填寫完成")};
        // commit writes synchronously, so the data is stored before the member screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("uploadScan", 0).edit()
                .putString("PushNewsKey", new Gson().toJson(scans)).commit();
        Member m = loggedIn();
        until(() -> events.contains("pushCount"));
        Model.Member held = held("A123456789");
        // After the push-count callback the server holds pushnews_no 3 while the manager's unread
        // count is back to 0.
        assertEquals(3, held.pushnews_no);
        assertEquals(0, MemberManager.getInstance().getPushNewsCount());
        // Expected order: the recent scan first, then the server news from its last entry back to
        // its first.
        List<String> expected = new ArrayList<>(List.of("1F-A 填寫完成"));
        for (int i = held.news.size() - 1; i >= 0; i--) expected.add(held.news.get(i).message);
        assertEquals(expected, news(m));
    }

    private static PushNewsItem scanResult(int daysAgo, String message) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        PushNewsItem item = new PushNewsItem();
        // Dates are set relative to today, so each item's age holds whenever the test runs.
        item.setDate(new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()));
        item.setTime("09:00");
        item.setMessage(message);
        return item;
    }

    @Test
    public void editProfileReLogsInAndSendsTheChanges() {
        Member m = loggedIn();
        // Editing first asks for the password again; the edit screen then opens with the id field
        // disabled.
        click(m, R.id.updateProfileIB);
        type("pass1234");
        until(() -> at(m) == R.id.updateProfileFragment);
        assertFalse(m.findViewById(R.id.idNOBtn).isEnabled());
        click(m, R.id.nameBtn);
        type("王小明");
        click(m, R.id.sendIB);
        until(() -> at(m) == R.id.memberProfileFragment);
        assertEquals("王小明", held("A123456789").name);
        assertEquals("王小明", shown(m, R.id.userName));
    }

    @Test
    public void changePasswordThenLogsOut() {
        Member m = loggedIn();
        click(m, R.id.changePwdIB);
        type("pass1234");
        // Waits for the androidx change-password dialog so its two fields exist before they are
        // filled.
        message();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwdET)).setText("new5678");
        ((EditText) dialog.findViewById(R.id.confirmPwdET)).setText("new5678");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("密碼已變更，請使用新密碼重新登入", message());
        // The server stores the new password upper-cased; confirming the notice finishes the
        // activity and leaves the manager logged out.
        assertEquals("NEW5678", held("A123456789").password);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
        assertFalse(MemberManager.getInstance().isLogin());
    }

    @Test
    public void logoutForgetsTheMember() {
        Member m = loggedIn();
        click(m, R.id.logOutIB);
        assertEquals("是否確定要登出?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
        assertTrue(events.contains("logout"));
        assertFalse(MemberManager.getInstance().isLogin());
    }

    @Test
    public void scanUploadsTheSignLocationCodeAndListsTheResult() throws Exception {
        Member m = loggedIn();
        // A code that is not the check-in URL is not uploaded; the memo reports it.
        click(m, R.id.scanIB);
        assertEquals(R.id.scanBarcodeFragment, at(m));
        detect(m, "https://example.org/other");
        assertEquals("掃描到非官方條碼:https://example.org/other", shown(m, R.id.memo));

        // The camera keeps seeing the code, so it arrives in two frames; the scan screen leaves once.
        detect(m, "https://webservices.clinic.example/med/intra_CheckC.asp?2F-LAB", 2);
        // Waits for both the return to the profile and an upload; the text after '?' is sent as
        // VPlaces, with the member's id and phone.
        until(() -> at(m) == R.id.memberProfileFragment && server.server.lastCheckInUpload() != null);
        Map<String, String> upload = server.server.lastCheckInUpload();
        assertEquals("2F-LAB", upload.get("VPlaces"));
        assertEquals("A123456789", upload.get("VID"));
        assertEquals("0912345678", upload.get("VTel"));
        until(() -> news(m).contains("2F-LAB 填寫完成"));

        // With the check-in server unreachable, the scan says it failed and lists nothing.
        System.setProperty("tcmg.server", "https://127.0.0.1:1");
        click(m, R.id.scanIB);
        detect(m, "https://webservices.clinic.example/med/intra_CheckC.asp?3F-XRAY");
        until(() -> "3F-XRAY填寫失敗".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(news(m).contains("3F-XRAY 填寫完成"));
    }

    private static void detect(Member m, String code) throws Exception {
        detect(m, code, 1);
    }

    /** Hands a detected QR code to the scan screen's detector processor in frames, on a detector thread. */
    @SuppressWarnings("unchecked")
    private static void detect(Member m, String code, int frames) throws Exception {
        // The scan screen is the primary navigation fragment of the NavHost in R.id.fragment.
        Fragment scan = m.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // The processor field is private in BarcodeCaptureFragment, so it is read by reflection.
        Field field = BarcodeCaptureFragment.class.getDeclaredField("barcodeDetectorProcessor");
        field.setAccessible(true);
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.displayValue = code;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        Detector.Processor<Barcode> processor = (Detector.Processor<Barcode>) field.get(scan);
        List<Throwable> failed = new ArrayList<>();
        // Detections arrive off the main thread; exceptions thrown there are collected and
        // rethrown as an AssertionError so they fail the test.
        Thread detector = new Thread(() -> {
            for (int i = 0; i < frames; i++) processor.receiveDetections(new Detector.Detections<>(items, null, true));
        });
        detector.setUncaughtExceptionHandler((t, e) -> failed.add(e));
        detector.start();
        // join waits until every frame has been handed over before settling the main looper.
        detector.join();
        if (!failed.isEmpty()) throw new AssertionError(failed.get(0));
        settle();
    }
}
