/*
 * Helpers shared by the screen tests: waits that also move the main looper's clock, a starter for
 * activity classes given as Class<?>, and readers for a Picasso-loaded image and the latest
 * alert's message. It also logs a member in against the stub server. Login reads the selected zone
 * from the common list, so it belongs after AppState.enterZone. alertMessage returns null rather
 * than throwing, which lets it be polled inside AppState.until.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.AppState;

/** Waits and a member login shared by this area's screen tests. */
public class Screens {

    /** Like AppState.until, but lets the app's clock run too (Picasso batches its results on a 200 ms delay). */
    public static void untilTimed(BooleanSupplier condition) {
        AppState.until(() -> {
            // Each poll moves the clock 100 ms, so a post delayed by 200 ms has run by the second
            // poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Starts the screen class the app picked (CommonList hands out raw classes). */
    @SuppressWarnings("unchecked")
    public static Activity start(Class<?> screen) {
        // The unchecked cast is needed to build an activity from a Class<?> that the app hands
        // out.
        return Robolectric.buildActivity((Class<Activity>) screen).setup().get();
    }

    /** The bitmap Picasso put in the view once loaded (the placeholder, if any, is not a PicassoDrawable). */
    public static BitmapDrawable loaded(ImageView view) {
        Drawable d = view.getDrawable();
        // The drawable is matched by its simple class name, and the cast assumes a PicassoDrawable
        // is a BitmapDrawable. A missing or placeholder drawable yields null, which keeps
        // untilTimed waiting.
        return d != null && d.getClass().getSimpleName().equals("PicassoDrawable") ? (BitmapDrawable) d : null;
    }

    /** The message of the latest android.app.AlertDialog shown, or null. */
    public static String alertMessage() {
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // When there is no dialog, or the dialog has no message view, the method returns null
        // instead of failing.
        TextView message = alert == null ? null : alert.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The member logged in against the server, as the member screen leaves it. */
    public static void login(ApplicationShare share, String idNo, String birthday, String password) {
        // The member manager is configured for the selected zone with an empty callback before its
        // member item is fetched and filled.
        CommonFunction.memberManagerConfig(share, ApplicationShare.getCommonList().getSelectZone(), "", false,
                new MemberManager.MemberManagerCallback() {
                });
        MemberItem member = MemberManager.getInstance().getMemberItem();
        member.setIdNo(idNo);
        member.setBirthday(birthday);
        member.setPwd(password);
        member.setLogin(true);
        // The member is written through the shared context before verification starts. The wait
        // ends once the manager reports the member verified.
        member.writeToFile(share);
        MemberManager.getInstance().verification();
        AppState.until(() -> MemberManager.getInstance().isMemberVerification());
    }
}
