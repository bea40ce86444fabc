/*
 * Checks the home screen's own state rather than where its buttons go. That covers the zone's
 * banner, startup message, three pages of button tags, the paging arrows and the way back to
 * ZoneSelect, as well as the member badge, today's bookings and the hospital picked from a
 * location fix. It also covers the in-app update listener. Location and update are driven from
 * outside the screen, by calling the location callback and sending the install-status broadcast
 * the update library listens for.
 */
package com.dradetor.mobile.hospital.tcmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.mobile.library.Location.LocationHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.ScrollLayout;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.play.core.install.model.InstallStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model;

/** The home screen: its zone's grid and pages, the member's state, the location, the Play update listener. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void homeShowsTheZonesThreePagesOfButtonsAndItsStartupMessage() {
        // Zone index 1 is zone Y on the server, and its banner and button images carry the ym
        // suffix.
        MainMenu home = Screens.home(1);
        assertEquals(R.drawable.mainmenu_top_ym, resId(((ImageView) home.findViewById(R.id.topImage)).getDrawable()));
        Screens.dialog(server.server.zone("Y").memo.get("startupMessage").getAsString());

        ScrollLayout pages = home.findViewById(R.id.mainScrollLayout);
        List<String> tags = new ArrayList<>();
        for (int p = 0; p < pages.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pages.getChildAt(p);
            // Only visible touchables count; walking pages, then children, gives the tags in
            // screen order.
            for (View b : page.getTouchables()) if (b.getVisibility() == View.VISIBLE) tags.add((String) b.getTag());
        }
        List<String> expected = new ArrayList<>();
        // The expected tags are 1001 through 1019 in order, 19 buttons over the three pages.
        for (int tag = 1001; tag <= 1019; tag++) expected.add(String.valueOf(tag));
        assertEquals(3, pages.getChildCount());
        assertEquals(expected, tags);
        assertEquals(R.drawable.homemenuym0100, resId(pages.getChildAt(0).findViewById(R.id.function1).getBackground()));
        assertEquals(R.drawable.homemenuym1900, resId(pages.getChildAt(2).findViewById(R.id.function1).getBackground()));

        // Three taps right from page 0 stop at page 2, the last; one tap left returns to 1.
        for (int i = 0; i < 3; i++) home.findViewById(R.id.functionRight).performClick();
        assertEquals(2, pages.getCurScreen());
        home.findViewById(R.id.functionLeft).performClick();
        assertEquals(1, pages.getCurScreen());

        // Tapping the banner starts ZoneSelect, flagged as opened from the menu, and finishes the
        // home screen.
        home.findViewById(R.id.topImage).performClick();
        Intent zones = Screens.started(home);
        assertEquals(ZoneSelect.class.getName(), zones.getComponent().getClassName());
        assertTrue(zones.getBooleanExtra(ZoneSelect.IsFromMainMenu, false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeShowsTheMembersUnreadNewsTodaysBookingsAndTheHospitalTheDeviceIsAt() throws Exception {
        Screens.wednesdayAfternoon(server.server);
        // A booking for today in zone Y gives the today panel something to show.
        server.server.addBooking("Y", "A123456789", "0750305", Screens.TODAY, "2", "Y204");
        Screens.loggedIn("A123456789", "0750305", "PASS1234", 100001);
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainMenu home = Screens.home(1);

        View today = home.findViewById(R.id.todayBook);
        AppState.until(() -> today.getVisibility() == View.VISIBLE);
        ImageButton member = home.findViewById(R.id.functionMember);
        // resId reads which drawable the member button's background was made from, showing the
        // logged-in badge.
        assertEquals(R.drawable.join000200, resId(member.getBackground()));

        // A position fix inside zone Y, handed over as the fused location provider hands it over.
        Object getLocation = field(LocationHelper.Share(), "getLocation");
        AppState.until(() -> field(getLocation, "regions") != null);
        Model.Zone y = server.server.zone("Y");
        Location here = new Location("fused");
        here.setLatitude(y.latitude);
        here.setLongitude(y.longitude);
        ((LocationCallback) field(getLocation, "locationCallback")).onLocationResult(LocationResult.create(List.of(here)));
        assertEquals("Y", ((TextView) home.findViewById(R.id.unitLabel)).getText().toString());
    }

    @Test
    public void homeListensForPlayUpdatesUnlessOneWasPostponedToday() throws Exception {
        // A fresh process: the Play library (2.1.0) keeps its manager, made with the first Application, in a static.
        Field cached = Class.forName("com.google.android.play.core.appupdate.zzb").getDeclaredField("zza");
        cached.setAccessible(true);
        cached.set(null, null);
        ApplicationShare share = Screens.app();
        AppState.enterZone(1);
        // The first screen registers the install listener; a DOWNLOADED broadcast for this package
        // must then raise the update-ready dialog.
        ActivityController<MainMenu> first = Robolectric.buildActivity(MainMenu.class).setup();
        Intent downloaded = new Intent("com.google.android.play.core.install.ACTION_INSTALL_STATUS")
                .putExtra("package.name", share.getPackageName())
                .putExtra("install.status", InstallStatus.DOWNLOADED);
        share.sendBroadcast(downloaded);
        Screens.dialog("新版本App已經下載完成，請更新");

        // A cancelled result for request code 123 counts as postponing the update; the first
        // screen is then paused and stopped.
        first.get().onActivityResult(123, Activity.RESULT_CANCELED, null);
        first.pause().stop();
        // Clearing Robolectric's recorded dialogs keeps the earlier update dialog from counting in
        // the check below.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainMenu.class).setup();
        share.sendBroadcast(downloaded);
        // The idle gives any dialog time to appear before its absence is asserted.
        Screens.idle(200);
        assertFalse(Screens.showing("新版本App已經下載完成"));
    }

    /**
     * Robolectric keeps the resource ID a drawable was made from, so backgrounds can be compared
     * with R.drawable constants.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Reads a field declared on the owner's own class, private or not; superclass fields are not
     * searched, and any reflection failure fails the test as an AssertionError.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
