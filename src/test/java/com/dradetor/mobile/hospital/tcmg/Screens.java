/*
 * Static helpers that Robolectric tests use to build the app's start and home activities, fix the
 * hospital server's clock, save a logged-in member and read back what screens and dialogs show.
 * Results from background work reach the main looper, so idle, started and dialog keep idling or
 * rechecking until the wanted state appears. Dialog lookups walk each dialog's view tree with
 * texts and search the joined strings.
 */
package com.dradetor.mobile.hospital.tcmg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.hospital.tcmg.Menu.MainDeptMenu;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import stub.AppState;
import stub.server.HospitalServer;

/** How the tests of the start and home screens reach them and read what they show. */
final class Screens {
    /** A Wednesday afternoon clinic (14:30 in Taipei) on the stand-in's clock. */
    static final String TODAY = "20240515";

    private Screens() {
    }

    /** Lets the main looper run what is due now and what background work posts within ms. */
    static void idle(long ms) {
        // The deadline is wall-clock time: the looper is idled at least once even when ms is zero,
        // then again every 10 ms, so work that other threads post during the wait still runs on
        // the main thread.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end && sleep());
    }

    /**
     * Returns true so it can sit in the loop condition after the time check; an interrupt becomes
     * an AssertionError and fails the test.
     */
    private static boolean sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    /**
     * The cast holds only while the manifest's application class is ApplicationShare or a subclass
     * of it.
     */
    static ApplicationShare app() {
        return (ApplicationShare) RuntimeEnvironment.getApplication();
    }

    static void wednesdayAfternoon(HospitalServer server) {
        // 06:30 UTC is 14:30 in Taipei (UTC+8), which matches TODAY; because the clock is fixed,
        // it does not move during the test.
        server.setClock(Clock.fixed(Instant.parse("2024-05-15T06:30:00Z"), ZoneId.of("Asia/Taipei")));
    }

    /** The launcher starts MainActivity, which hands over to ZoneSelect. */
    static ZoneSelect zoneSelect() {
        // The intent that MainActivity started is reused to build ZoneSelect, so any extras it
        // carries reach ZoneSelect.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(ZoneSelect.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The home screen of a zone, opened as ZoneSelect opens it once the zone's memo is in. */
    static MainMenu home(int zone) {
        AppState.enterZone(zone);
        return Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    /** A member left logged in by an earlier run of the member centre. */
    static void loggedIn(String idNo, String birthday, String password, int patientNo) {
        // The member is written through the application, so screens built afterwards find it
        // already logged in.
        MemberItem member = new MemberItem();
        member.setPatientNo(patientNo);
        member.setIdNo(idNo);
        member.setBirthday(birthday);
        member.setPwd(password);
        member.setLogin(true);
        member.writeToFile(app());
    }

    /**
     * Searches the activity's whole window, including views outside its content layout, and
     * returns null when no view carries the tag.
     */
    static View tagged(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** The next activity the screen starts, waiting for it if it comes from background work. */
    static Intent started(Activity activity) {
        // peek leaves the intent queued while waiting; getNextStartedActivity then removes it, so
        // a second call gets the activity started after this one.
        AppState.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The newest showing dialog whose texts contain the given text, waiting for it. */
    static Dialog dialog(String containing) {
        // A one-element array lets the lambda keep what it finds; later matches overwrite earlier
        // ones, so the last-shown matching dialog wins.
        Dialog[] found = new Dialog[1];
        AppState.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && String.join("\n", texts(d.getWindow().getDecorView())).contains(containing)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Checks once without waiting, so it can confirm that no such dialog is up right now.
     */
    static boolean showing(String containing) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && String.join("\n", texts(d.getWindow().getDecorView())).contains(containing)) return true;
        }
        return false;
    }

    /**
     * Walks depth-first, with a view's own text before its children's; unlike Ui.text it also
     * keeps invisible views, empty texts and EditText content.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The rows a department menu lists. */
    static List<String> rows(MainDeptMenu menu) {
        // Each row is drawn fresh from the adapter, so rows off screen are read too; every row
        // layout needs a divTV TextView.
        ListView list = menu.findViewById(R.id.base);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.divTV)).getText().toString());
        }
        return out;
    }

    static void tapRow(MainDeptMenu menu, String text) {
        ListView list = menu.findViewById(R.id.base);
        // The label must match a listed row exactly, because its index picks the row; the click
        // goes to a freshly drawn copy of that row's divTV.
        int row = rows(menu).indexOf(text);
        list.getAdapter().getView(row, null, list).findViewById(R.id.divTV).performClick();
    }
}
