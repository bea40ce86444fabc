/*
 * Drives the reminder list against the stub server from empty to two reminders and back to one.
 * Two bookings for the same person are seeded, and the empty list opens the booking query. The
 * query's submission is handed back to the record as an activity result, after which the list
 * shows both bookings as reminders. Deleting one goes through a confirm dialog and must shrink the
 * screen, the local reminder store and the server's copy. Robolectric does not pass results
 * between activities, so the test gives the query's intent back to the record itself.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dradetor.mobile.hospital.tcmg.Booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.Ui;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CodeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model.Booking;

/** The personal record lists the reminders, syncs them from the booking query and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class PersonalRecordTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Reads the reminder rows currently in the record's list.
     */
    private static List<View> rows(PersonalRecord record) {
        return Ui.rows((ListView) record.findViewById(R.id.base));
    }

    @Test
    public void syncAddsTheBookingsAsRemindersAndOneIsDeleted() {
        // The shared application state is kept so the local reminder store can be checked after
        // the delete.
        ApplicationShare share = AppState.enterZone(0);
        // Only the first booking is kept, because its registration number fixes the expected row
        // text.
        Booking booking = server.server.addBooking("C", "A123456789", "0750305", Ui.tomorrow(), "3", "C101");
        server.server.addBooking("C", "A123456789", "0750305", Ui.tomorrow(), "1", "C101");
        PersonalRecord record = Robolectric.buildActivity(PersonalRecord.class).setup().get();
        assertTrue(rows(record).isEmpty());

        record.findViewById(R.id.syncBookingIB).performClick();
        Intent sync = Ui.next(record);
        assertEquals(OnLineBookingReaderDataInput.class.getName(), sync.getComponent().getClassName());
        // This flag marks the query as opened from the reminder list.
        assertTrue(sync.getBooleanExtra("Is From Remind", false));
        OnLineBookingReaderDataInput query = Robolectric.buildActivity(OnLineBookingReaderDataInput.class, sync).setup().get();
        Ui.submit(query, "A123456789", 75, 3, 5, CodeUtils.getInstance().getCode(), "1");
        AppState.until(query::isFinishing);
        // Result code 0 (Activity.RESULT_CANCELED in Android) is what gets delivered, and the
        // record still refreshes to two rows.
        shadowOf(record).receiveResult(sync, 0, null);

        List<View> rows = rows(record);
        assertEquals(2, rows.size());
        // Both rows are joined so the check holds whichever row the evening booking lands in. The
        // reminder number is the registration number minus 5, floored at 1: a number of 3 expects
        // 1, and a number of 12 expects 7.
        String night = Ui.text(rows.get(0)) + Ui.text(rows.get(1));
        assertTrue(night, night.contains("晚上|家庭醫學科(11診)|李健康 醫師|看診號碼: " + booking.regNumber + "|提醒號: " + Math.max(1, booking.regNumber - 5) + "|"));
        // The server upload finishes after the list is shown, so it is awaited.
        AppState.until(() -> server.server.reminders().size() == 2);

        // The first row is removed only once the confirm dialog's positive button is pressed.
        rows.get(0).findViewById(R.id.deleteIB).performClick();
        assertTrue(Ui.message().startsWith("確定要取消"));
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, rows(record).size());
        assertEquals(1, share.remindHelper.getAllremind().size());
        AppState.until(() -> server.server.reminders().size() == 1);
    }
}
