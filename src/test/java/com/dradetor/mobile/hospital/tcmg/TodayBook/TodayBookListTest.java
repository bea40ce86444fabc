/*
 * Checks the list of today's bookings for a logged-in member, and its self check-in. The server
 * clock is fixed at 08:00 on a Monday and a booking is added for the member. memberAtHome saves
 * the login, runs the member verification and fetches the bookings, while locatedAt feeds a campus
 * ID straight into the location helper's callback. The list is built twice, first away from the
 * campus and then at it, and only the second build offers check-in, whose confirmation marks the
 * booking checked in on the server.
 */
package com.dradetor.mobile.hospital.tcmg.TodayBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.Ui;
import com.dradetor.mobile.library.Location.GetLocation;
import com.dradetor.mobile.library.Location.LocationHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model.Booking;

/** Today's bookings of the logged-in member (home button 2010) and self check-in. */
@RunWith(RobolectricTestRunner.class)
public class TodayBookListTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static List<View> rows(TodayBookList list) {
        return Ui.rows((ListView) list.findViewById(R.id.base));
    }

    /** What the location updates report: the device is at this campus (or "no"). */
    private static void locatedAt(String clinicID) throws Exception {
        // Reflection reaches the private callback field of the LocationHelper.Share() instance and
        // calls changeClinic, as a location update would.
        Field callback = LocationHelper.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((GetLocation.Callback) callback.get(LocationHelper.Share())).changeClinic(clinicID);
    }

    /** MainMenu's start for a logged-in member: the login is verified and today's bookings are fetched. */
    private static ApplicationShare memberAtHome() {
        // The member's ID and birthday match the booking added in the test, so the fetched
        // bookings include it.
        ApplicationShare share = AppState.enterZone(0);
        MemberItem member = new MemberItem();
        member.setIdNo("A123456789");
        member.setBirthday("0750305");
        member.setPwd("PASS1234");
        member.setLogin(true);
        member.writeToFile(share);
        AtomicBoolean verified = new AtomicBoolean();
        // On a successful verification the callback asks checkInHelper for the member's bookings;
        // waiting for both the flag and a non-empty list means the fetch has finished, not just
        // the verification.
        CommonFunction.memberManagerConfig(share, 0, "", false, new MemberManager.MemberManagerCallback() {
            @Override
            public void verificationSuccess() {
                share.checkInHelper.checkMemberBookInfo();
                verified.set(true);
            }
        });
        MemberManager.getInstance().verification();
        AppState.until(() -> verified.get() && !share.checkInHelper.getBookInfo().isEmpty());
        return share;
    }

    @Test
    public void todaysBookingIsShownAndCheckedIn() throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        server.server.setClock(Clock.fixed(LocalDateTime.of(2030, 1, 7, 8, 0).atZone(zone).toInstant(), zone));
        // The clock's day matches the booking's date string, which is for period "1" with doctor
        // C101.
        Booking booking = server.server.addBooking("C", "A123456789", "0750305", "20300107", "1", "C101");
        memberAtHome();
        locatedAt("no");
        TodayBookList list = Robolectric.buildActivity(TodayBookList.class).setup().get();
        AppState.until(() -> rows(list).size() == 5);
        // BOOK, two status rows (8 numbers booked elsewhere and this one), the legend, the memo; no check-in away from the campus.
        assertTrue(Ui.text(rows(list).get(0)).contains("就診號 " + booking.regNumber + " / 未報到|11診|李健康|"));

        locatedAt("C");
        // At the campus the list gains a sixth row, which holds the check-in button.
        TodayBookList here = Robolectric.buildActivity(TodayBookList.class).setup().get();
        AppState.until(() -> rows(here).size() == 6);
        ((ViewGroup) rows(here).get(5)).getChildAt(0).performClick();
        assertTrue(Ui.message().contains("是否確認要自助報到"));
        Ui.press(AlertDialog.BUTTON_NEUTRAL);
        // The server marks the booking checked in first, and the list then redraws its first row
        // with the checked-in status.
        AppState.until(() -> server.server.bookings().get(0).checkedIn);
        AppState.until(() -> Ui.text(rows(here).get(0)).contains("已報到"));
    }
}
