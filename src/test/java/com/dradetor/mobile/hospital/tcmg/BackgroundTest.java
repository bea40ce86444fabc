/*
 * Tests work that runs without a screen tap. One test covers the periodic booking poll that shows
 * the home screen's today-booking button. Another covers FCMHelper's push-message and token
 * handling. The last covers geofence-entry broadcasts that post a visit notification. Tests use
 * the Screens helpers to prepare the server, a stored logged-in member and the screens. They wait
 * with AppState.until on conditions that background threads make true.
 */
package com.dradetor.mobile.hospital.tcmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.library.Location.GeofenceBroadcastReceiver;
import com.dradetor.mobile.library.SubFunction.FCMHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.google.android.gms.location.Geofence;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.AppState;
import stub.ServerRule;

/** What runs behind the screens: booking polling, push messages, geofences. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void theBookingPollShowsTodaysBookingsButtonOnHome() {
        Screens.wednesdayAfternoon(server.server);
        Screens.loggedIn("A123456789", "0750305", "PASS1234", 100001);
        ApplicationShare share = Screens.app();
        // The list reference is kept so that a different instance later shows that a poll has
        // replaced the booking info.
        List<?> before = share.checkInHelper.getBookInfo();
        MainMenu home = Screens.home(1);
        AppState.until(() -> MemberManager.getInstance().isMemberVerification() && share.checkInHelper.getBookInfo() != before);
        Screens.idle(100);
        View today = home.findViewById(R.id.todayBook);
        // With no booking for today, the button starts hidden.
        assertEquals(View.GONE, today.getVisibility());

        server.server.addBooking("Y", "A123456789", "0750305", Screens.TODAY, "2", "Y205");
        // Advancing the main looper by two minutes lets the poll run again and pick up the new
        // booking, which then shows the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        AppState.until(() -> today.getVisibility() == View.VISIBLE);
        // The first booking's doctor name comes from the server's data for the booking just added.
        assertEquals("楊安婷", share.checkInHelper.getBookInfo().get(0).getDoctorName());
    }

    @Test
    public void aPushMessageIsNotifiedAndShownAtTheNextStartAndTheTokenIsRegistered() {
        ApplicationShare app = Screens.app();
        FCMHelper service = Robolectric.buildService(FCMHelper.class).create().get();
        // The notification's EXTRA_TEXT holds the message's "title" data, and tapping it opens
        // MainActivity.
        service.onMessageReceived(new RemoteMessage.Builder("tcmg@fcm.googleapis.com")
                .addData("title", "停診通知").addData("message", "5月20日上午許醫師門診停診").build());
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("停診通知", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        // The message body is kept and shown as a dialog at the next start; dismissing it leaves
        // the "notification" preference as the string "null".
        Screens.zoneSelect();
        Dialog shown = Screens.dialog("5月20日上午許醫師門診停診");
        assertTrue(Screens.texts(shown.getWindow().getDecorView()).contains("停診通知"));
        shown.findViewById(R.id.dissmiss).performClick();
        assertEquals("null", new SharedPerferenceHelper(app, "UserInfo.ini").getData("notification"));

        // A new token is sent to the server and registered with type "3".
        service.onNewToken("fcm-token-0001");
        AppState.until(() -> server.server.pushTokens().stream()
                .anyMatch(t -> t.get("token").equals("fcm-token-0001") && t.get("type").equals("3")));
    }

    @Test
    public void theGeofencesFromLocationJsonWelcomeTheMemberOnEntering() throws Exception {
        Screens.wednesdayAfternoon(server.server);
        server.server.addBooking("C", "A123456789", "0750305", Screens.TODAY, "2", "C101");
        Screens.loggedIn("A123456789", "0750305", "PASS1234", 100001);
        ApplicationShare app = Screens.app();
        // Location permission is granted so that MainActivity registers the geofences. With
        // FLAG_NO_CREATE, getBroadcast returns null until that registration has created the
        // PendingIntent.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();

        Intent toReceiver = new Intent(app, GeofenceBroadcastReceiver.class);
        int flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE;
        AppState.until(() -> PendingIntent.getBroadcast(app, 0, toReceiver, flags) != null);
        // Play services fires the geofence's PendingIntent with the event when the device enters the area.
        Geofence zoneC = new Geofence.Builder().setRequestId("C").setCircularRegion(24.96, 121.23, 500)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // The geofence is parceled and marshalled to bytes, since the triggering list extra
        // carries each geofence as a byte array.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) zoneC).writeToParcel(parcel, 0);
        ArrayList<byte[]> triggering = new ArrayList<>(List.of(parcel.marshall()));
        // Sending the same PendingIntent with the transition and geofence-list extras delivers an
        // enter event for zone C to GeofenceBroadcastReceiver.
        PendingIntent.getBroadcast(app, 0, toReceiver, flags).send(app, 0, new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", triggering));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        AppState.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification welcome = shadowOf(notifications).getAllNotifications().get(0);
        // The text must greet the stored member by name and name today's zone-C clinic booking
        // made above.
        assertEquals("本日就診通知", welcome.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = welcome.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith("王大明您好") && text.contains("您今日的門診：家庭醫學科11診下午"));
    }
}
