/*
 * Tests the booking query from submitting the patient's ID and birth date to the booking list and
 * its cancel button, against a stub server seeded with two bookings for the next day. The query
 * screen hands an intent to OnLineBookingList, whose rows show the server's bookings. Cancelling
 * makes the list query again, so the test waits for the row count to drop. A second list is then
 * built from the same intent, so it still shows the cancelled booking and exercises the server's
 * refusal path.
 */
package com.dradetor.mobile.hospital.tcmg.Booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.Ui;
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

/** The booking query (home function 1003), the patient's bookings and their cancelling. */
@RunWith(RobolectricTestRunner.class)
public class OnLineBookingReaderDataInputTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Row views of the list screen's ListView with id base, in display order.
     */
    private static List<View> rows(Activity list) {
        return Ui.rows((ListView) list.findViewById(R.id.base));
    }

    /**
     * Clicks row 0's cancel button and confirms with the positive button, so the screen sends the
     * cancel for that row's booking.
     */
    private static void cancelFirst(Activity list) {
        rows(list).get(0).findViewById(R.id.cancelBookingIB).performClick();
        Ui.alert();
        Ui.press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void theQueryListsTheBookingsAndACancelQueriesAgain() {
        AppState.enterZone(0);
        // Time IDs 1 and 2 make the morning and afternoon rows; the list shows the morning one
        // first.
        Booking morning = server.server.addBooking("C", "A123456789", "0750305", Ui.tomorrow(), "1", "C101");
        Booking afternoon = server.server.addBooking("C", "A123456789", "0750305", Ui.tomorrow(), "2", "C101");
        OnLineBookingReaderDataInput query = Robolectric.buildActivity(OnLineBookingReaderDataInput.class).setup().get();
        Ui.submit(query, "A123456789", 75, 3, 5, CodeUtils.getInstance().getCode(), "1");

        Intent found = Ui.next(query);
        assertEquals(OnLineBookingList.class.getName(), found.getComponent().getClassName());
        OnLineBookingList list = Robolectric.buildActivity(OnLineBookingList.class, found).setup().get();
        assertEquals(2, rows(list).size());
        // The expected date is in the Republic of China calendar: substring(0, 4) minus 1911 gives
        // the year (2000 becomes 89), and parseInt drops leading zeros from month and day ("05"
        // becomes 5).
        int m = Integer.parseInt(Ui.tomorrow().substring(4, 6)), d = Integer.parseInt(Ui.tomorrow().substring(6));
        assertEquals("看診序號|" + morning.regNumber + "|日期|" + (Integer.parseInt(Ui.tomorrow().substring(0, 4)) - 1911) + "年" + m + "月" + d
                + "日|時段|上午|科別|家庭醫學科|診間|11|醫師|李健康|", Ui.text(rows(list).get(0)));

        cancelFirst(list);
        assertEquals("已經取消完成!!", Ui.message());
        // The rows shrink only after the list queries the server again, so the assertion waits
        // rather than checking at once.
        AppState.until(() -> rows(list).size() == 1);
        assertTrue(Ui.text(rows(list).get(0)).contains("下午"));
        assertEquals(List.of(afternoon.regNumber), server.server.bookings().stream().map(b -> b.regNumber).toList());

        // The same list shown before the cancel: its first booking is gone now.
        OnLineBookingList stale = Robolectric.buildActivity(OnLineBookingList.class, found).setup().get();
        // Its row 0 is the morning booking that no longer exists, so the server refuses this
        // cancel.
        cancelFirst(stale);
        assertEquals("取消掛號時發生錯誤，可能是網路問題，請稍後再試。", Ui.message());
        Ui.press(AlertDialog.BUTTON_NEUTRAL);
        // Pressing the neutral button on the error closes this list with RESULT_OK, and the
        // server's single remaining booking is left untouched.
        assertEquals(Activity.RESULT_OK, shadowOf(stale).getResultCode());
        assertEquals(1, server.server.bookings().size());
    }
}
