/*
 * Starts the app's first screens and prints them instead of asserting. MainActivity is built, then
 * the zone-selection activity it starts is built from that intent and printed. The zone button
 * whose tag matches the "zone" system property (default "1002") is clicked, and the MainMenu that
 * starts is built and printed. print walks the window's views and those of the activity's own
 * showing dialogs, writing visible texts and tagged buttons.
 */
package com.dradetor.mobile.hospital.tcmg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.AppState;
import stub.ServerRule;

/**
 * Not a test: the runner that starts the app. It runs MainActivity in Robolectric with the
 * stand-in server and prints each screen it reaches with its texts. Run with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dzone=1001|1002|1003]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void run() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric does not launch started activities, so each one is built from the intent
        // recorded on the previous activity's shadow.
        Activity zones = Robolectric.buildActivity(ZoneSelect.class, shadowOf(main).getNextStartedActivity()).setup().get();
        print(zones);

        zones.getWindow().getDecorView().findViewWithTag(System.getProperty("zone", "1002")).performClick();
        // peek waits without taking the intent, so the next line can still get it once the zone
        // click's work finishes.
        AppState.until(() -> shadowOf(zones).peekNextStartedActivity() != null);
        Intent home = shadowOf(zones).getNextStartedActivity();
        print(Robolectric.buildActivity(MainMenu.class, home).setup().get());
    }

    private static void print(Activity activity) {
        // Idles first so that texts loaded in the background are on screen when read.
        Screens.idle(500);
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && owner != activity) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && owner == activity) {
                out.append("  -- dialog\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view.getTag() instanceof String && !(view instanceof ViewGroup)) {
            out.append("  [button ").append(view.getTag()).append("]\n");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
