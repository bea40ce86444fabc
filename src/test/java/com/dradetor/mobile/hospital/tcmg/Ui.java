/*
 * Replays, without the home activity, the loading that MainMenu does at start and when a timetable
 * department is picked, using Home as the callback target that records when department and
 * schedule loads finish. Tests read lists by asking adapters to draw every row and by flattening
 * each view tree's visible texts with "|", and they drive the android.app.AlertDialog input,
 * button and picker dialogs as a user would. Waits go through AppState.until, and button presses
 * idle the main looper so the handlers' posted work runs before the next check.
 */
package com.dradetor.mobile.hospital.tcmg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dradetor.mobile.library.SubFunction.GetDept;
import com.dradetor.mobile.library.SubFunction.GetOPDSchedule;
import com.dradetor.mobile.hospital.tcmg.Booking.OnLineBookingSetupDataInput;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.ScheduleItem;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import stub.AppState;

/** What the home screen leaves behind for this area's screens, and the user's steps in the app's dialogs. */
public class Ui {

    /** MainMenu's start in a zone: systemSetup with the home screen as callback; departments, progress and CDC types loaded. */
    public static Home home(int zone) {
        // enterZone supplies the zone's shared state; systemSetup reports department loading to
        // home, and the wait also needs progress data and CDC identity types before any screen is
        // built.
        ApplicationShare share = AppState.enterZone(zone);
        Home home = new Home(share);
        share.systemSetup(home);
        AppState.until(() -> home.depts != null && share.getOPDProgress.isGetInternetData() && share.getCovid19CdcPtType.getCdCptTypes() != null);
        return home;
    }

    /** MainMenu 1002: a department picked from the timetable menu loads its schedule (GetOPDSchedule). */
    public static void schedule(Home home, String deptID) {
        ApplicationShare share = home.share;
        // A fresh GetOPDSchedule and a cleared flag keep a previous schedule's result from ending
        // the wait early.
        share.getOPDSchedule = new GetOPDSchedule(share.getMemoList.getMemoItem());
        home.schedule = null;
        // The schedule spans the booking window given by the memo's bookingday.
        share.getOPDSchedule.startToGetData(home, deptID, share.getMemoList.getMemoItem().getBookingday());
        AppState.until(() -> home.schedule != null);
    }

    /** The booking form as the timetable opens it for the department's first afternoon slot from tomorrow on ("Booking Data"). */
    public static OnLineBookingSetupDataInput bookingForm(Home home, String deptID, String cdcType) {
        schedule(home, deptID);
        ScheduleItem slot = null;
        // The TreeSet sorts the yyyyMMdd date keys, so string comparison with tomorrow() keeps
        // date order, and the first period "2" slot from tomorrow on is chosen.
        for (String day : new TreeSet<>(home.share.getOPDSchedule.getScheduleData().keySet())) {
            for (ScheduleItem item : home.share.getOPDSchedule.getScheduleData().get(day)) {
                if (slot == null && day.compareTo(tomorrow()) >= 0 && item.getOpdTimeID().equals("2")) slot = item;
            }
        }
        // A slot must have been found; a phone is filled in only when a CDC type is given, as the
        // vaccine dialog requires.
        slot.setCdcpttype(cdcType);
        slot.setCdcTelephone(cdcType == null ? null : "0912345678");
        Intent intent = new Intent().putExtra("Booking Data", new Gson().toJson(slot));
        return Robolectric.buildActivity(OnLineBookingSetupDataInput.class, intent).setup().get();
    }

    public static String tomorrow() {
        // Uses the device's clock, not the server's fixed clock.
        return LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    public static View field(Activity screen, String tag) {
        return screen.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Enters ID, ROC birthday and a check code, then presses the form's submit button. */
    public static void submit(Activity form, String id, int y, int m, int d, String code, String submitTag) {
        type(field(form, "1001"), id);
        birthday(field(form, "1002"), y, m, d);
        type(field(form, "1003"), code);
        field(form, submitTag).performClick();
    }

    /** The next activity the screen starts, once it has started one. */
    public static Intent next(Activity screen) {
        // peek waits without consuming the intent, which is then taken off the queue.
        AppState.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Receives the load callbacks that MainMenu would get; depts and schedule stay null until the
     * matching load finishes, then hold whether it succeeded.
     */
    public static class Home extends ContextWrapper implements GetDept.Callback, GetOPDSchedule.Callback {
        public final ApplicationShare share;
        public Boolean depts, schedule;

        Home(ApplicationShare share) {
            super(share);
            this.share = share;
        }

        public void getDeptDidFinish(boolean success) {
            depts = success;
        }

        public void getOPDScheduleDidFinish(boolean success, String deptID) {
            schedule = success;
        }
    }

    /** Every row of a list as its adapter draws it. */
    public static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter yields no rows; each row is created anew with no recycled
        // view, so rows beyond the screen are included.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The visible texts of a view, joined with "|". */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden and gone views are skipped along with their children; EditText and empty texts
        // add nothing, so a row with two visible labels reads like "name|11 診|".
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static AlertDialog alert() {
        // Takes the latest android.app.AlertDialog, which may already be dismissed or may be a
        // progress dialog; message() checks more strictly.
        AppState.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the latest android.app.AlertDialog (not a progress cover) once it is showing. */
    public static String message() {
        // ProgressDialog extends AlertDialog, so it is excluded to avoid reading a loading cover's
        // text.
        AppState.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses a button of the latest android.app.AlertDialog. */
    public static void press(int which) {
        alert().getButton(which).performClick();
        // Idling runs what the button's handler posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a field, types into the input dialog it opens and presses OK. */
    public static void type(View field, String text) {
        // Resetting first makes the next dialog found the one this tap opens, not an older one.
        ShadowAlertDialog.reset();
        field.performClick();
        enter(text);
    }

    /** Types into the input dialog now showing and presses OK. */
    public static void enter(String text) {
        ((EditText) alert().findViewById(R.id.editTextDialogUserInput)).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps a birthday field and picks the ROC date in the picker. */
    public static void birthday(View field, int rocYear, int month, int day) {
        field.performClick();
        // Picker values are zero-based: ROC year 75, month 3, day 5 are set as 74, 2 and 4.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(rocYear - 1);
        ((NumberPicker) picker.findViewById(R.id.monthPicker)).setValue(month - 1);
        ((NumberPicker) picker.findViewById(R.id.dayPicker)).setValue(day - 1);
        picker.findViewById(R.id.okIB).performClick();
    }
}
