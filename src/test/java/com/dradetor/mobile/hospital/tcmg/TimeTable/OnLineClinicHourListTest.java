/*
 * Tests the clinic timetable screen for one department: its date strip, the single-day and
 * all-dates lists, booking taps that start OnLineBookingSetupDataInput with the slot as JSON, the
 * identity-type step for a vaccine room, and reminders. open loads zone 0 and the department's
 * schedule through Ui before the activity is built, and keeps the shared state in share for later
 * checks. The reminder test follows one reminder from the stored RemindItem to the server copy,
 * the AlarmManager alarm, the receiver and the notification, then removes it again.
 */
package com.dradetor.mobile.hospital.tcmg.TimeTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.dradetor.mobile.hospital.tcmg.Booking.OnLineBookingSetupDataInput;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.Ui;
import com.dradetor.mobile.library.SubFunction.AlarmReceiver;
import com.dradetor.mobile.library.SubFunction.RemindNotification;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.data.ScheduleItem;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stub.AppState;
import stub.ServerRule;

/** Jobs 2 and 3: the clinic timetable of a department, its booking taps and its reminders. */
@RunWith(RobolectricTestRunner.class)
public class OnLineClinicHourListTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** MainMenu 1002 with a department picked: its schedule is loaded and the timetable opens. */
    private ApplicationShare share;

    /**
     * The schedule must be loaded before the activity is built; share is replaced on every call.
     */
    private OnLineClinicHourList open(String deptID) {
        Ui.Home home = Ui.home(0);
        share = home.share;
        Ui.schedule(home, deptID);
        return Robolectric.buildActivity(OnLineClinicHourList.class).setup().get();
    }

    private static List<View> rows(OnLineClinicHourList list, int id) {
        return Ui.rows((ListView) list.findViewById(id));
    }

    private static Intent booked(OnLineClinicHourList list) {
        // Takes the intent off the queue, so each call checks one new start and asserts that it
        // targets the booking form.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(OnLineBookingSetupDataInput.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void datesPeriodsAndBothViewsOpenTheBookingForm() {
        OnLineClinicHourList list = open("0110");
        LinearLayout strip = list.findViewById(R.id.functionLayout);
        // One date button (and spacer) per day from today to today + bookingday: 李健康 works every day.
        int days = share.getMemoList.getMemoItem().getBookingday() + 1;
        // Each day adds a button and a spacer; for example, a bookingday of 7 gives 8 days and 16
        // children.
        assertEquals(2 * days, strip.getChildCount());
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Index 2 is the second button, tomorrow; the year is shown as year minus 1911, the ROC
        // calendar.
        assertTrue(Ui.text(strip.getChildAt(2)).startsWith(
                (tomorrow.getYear() - 1911) + "年|" + tomorrow.getMonthValue() + "月" + tomorrow.getDayOfMonth() + "日|星期"));

        // Tag 1001 picks tomorrow's button, which matches the tomorrow() date of the slot booked
        // below.
        strip.findViewWithTag(1001).performClick();
        List<View> day = rows(list, R.id.base);
        // Row 0 is the morning header, row 4 the evening header and row 6 the memo; row 3 is the
        // slot booked below, which has period "2".
        assertEquals(7, day.size());
        assertEquals("上午|", Ui.text(day.get(0)));
        assertEquals("李健康|11 診|", Ui.text(day.get(1)));
        assertEquals("晚上|", Ui.text(day.get(4)));
        assertEquals(share.getMemoList.getMemoItem().getTimetable() + "|", Ui.text(day.get(6)));

        day.get(3).findViewById(R.id.clinicInfoRL).performClick();
        // The tapped slot arrives as JSON in "Booking Data"; an ordinary room leaves the CDC
        // identity type unset.
        ScheduleItem slot = new Gson().fromJson(booked(list).getStringExtra("Booking Data"), ScheduleItem.class);
        assertEquals(List.of(Ui.tomorrow(), "2", "C101", "0110", "11"),
                List.of(slot.getOpdDate(), slot.getOpdTimeID(), slot.getDoctorID(), slot.getDeptID(), slot.getRoomID()));
        assertNull(slot.getCdcpttype());

        // The toggle shows base2, which lists every date with four rows per day plus one; 8 days
        // give 33 rows. Row 4 starts tomorrow's block and row 5 is its period "1" slot.
        list.findViewById(R.id.displayTypeIV).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.base2).getVisibility());
        List<View> all = rows(list, R.id.base2);
        assertEquals(4 * days + 1, all.size());
        assertTrue(Ui.text(all.get(4)), Ui.text(all.get(4)).startsWith((tomorrow.getYear() - 1911) + "年"));
        all.get(5).findViewById(R.id.clinicInfoRL).performClick();
        slot = new Gson().fromJson(booked(list).getStringExtra("Booking Data"), ScheduleItem.class);
        assertEquals(List.of(Ui.tomorrow(), "1"), List.of(slot.getOpdDate(), slot.getOpdTimeID()));
    }

    @Test
    public void aVaccineRoomAsksForTheIdentityTypeAndAPhoneFirst() {
        // This department ends its day list with the CDC timetable memo instead of the usual one.
        OnLineClinicHourList list = open("0410");
        assertEquals(share.getMemoList.getMemoItem().getTimetable_cdc() + "|",
                Ui.text(rows(list, R.id.base).get(rows(list, R.id.base).size() - 1)));
        list.findViewById(R.id.displayTypeIV).performClick();
        View open = null;
        // Picks the first row whose clinic area has a click listener, which skips headers and
        // slots that cannot be booked.
        for (View row : rows(list, R.id.base2)) {
            if (open == null && row.findViewById(R.id.clinicInfoRL) != null && row.findViewById(R.id.clinicInfoRL).hasOnClickListeners()) open = row;
        }
        open.findViewById(R.id.clinicInfoRL).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView types = picker.findViewById(R.id.pickerArea);
        // Row 1 of the picker names the second CDC identity type; picking it and entering a phone
        // puts both into the booking data, which here is for room 90.
        assertEquals(share.getCovid19CdcPtType.getCdCptTypes()[1].getCdcPtName(), Ui.text(Ui.rows(types).get(1)).replace("|", ""));
        types.performItemClick(null, 1, 1);
        ((EditText) picker.findViewById(R.id.telphone)).setText("0912345678");
        picker.findViewById(R.id.okIB).performClick();
        ScheduleItem slot = new Gson().fromJson(booked(list).getStringExtra("Booking Data"), ScheduleItem.class);
        assertEquals(List.of(share.getCovid19CdcPtType.getCdCptTypes()[1].getCdcPtID(), "0912345678", "90"),
                List.of(slot.getCdcpttype(), slot.getCdcTelephone(), slot.getRoomID()));
    }

    @Test
    public void aReminderIsStoredRegisteredFiredAndDeleted() throws Exception {
        OnLineClinicHourList list = open("0110");
        // The day after tomorrow, so the 08:00 (Taipei) alarm lies ahead in any time zone.
        ((LinearLayout) list.findViewById(R.id.functionLayout)).findViewWithTag(1002).performClick();
        // Row 1 is the doctor's row for that day, and its remind button opens the number picker.
        rows(list, R.id.base).get(1).findViewById(R.id.remindIB).performClick();
        Dialog numbers = ShadowDialog.getLatestDialog();
        ((NumberPicker) numbers.findViewById(R.id.clinicNoPicker)).setValue(11);
        ((NumberPicker) numbers.findViewById(R.id.remindNoPicker)).setValue(6);
        // Picker values are one below the stored numbers: 11 becomes register number 12 and 6
        // becomes remind number 7.
        numbers.findViewById(R.id.okIB).performClick();

        RemindItem stored = share.remindHelper.getAllremind().get(0);
        assertEquals(List.of(12, 7, "李健康"), List.of(stored.getRegisterNo(), stored.getRemindNo(), stored.getDocName()));
        // The remind button stays selected while a reminder is stored for that row.
        assertTrue(rows(list, R.id.base).get(1).findViewById(R.id.remindIB).isSelected());
        AppState.until(() -> server.server.reminders().size() == 1);
        // The server keys the reminder by the visit date as yyyyMMdd followed by "0"; its token
        // ends with department, room, doctor and both numbers.
        assertEquals(LocalDate.now().plusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE) + "0", server.server.reminders().get(0).key);
        assertTrue(server.server.reminders().get(0).token.endsWith(",家庭醫學科,11,李健康,12,7"));

        // The alarm on the visit day goes to AlarmReceiver, which shows the reminder notification.
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be a broadcast PendingIntent aimed at AlarmReceiver; the test calls
        // onReceive itself rather than waiting for the alarm time.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertTrue(shadowOf(alarm).isBroadcast());
        Intent fired = shadowOf(alarm).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new AlarmReceiver().onReceive(app, fired);
        // The receiver starts RemindNotification, and creating that activity posts the
        // notification whose text ends with the doctor and the number.
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(RemindNotification.class, show).create();
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notes).getAllNotifications().get(0).extras.getCharSequence("android.text").toString().endsWith("李健康醫生，就診號為12"));

        // A second tap on the selected button deletes the reminder: storage empties, the button
        // clears, the alarm is cancelled and the server copy is removed.
        rows(list, R.id.base).get(1).findViewById(R.id.remindIB).performClick();
        assertTrue(share.remindHelper.getAllremind().isEmpty());
        assertFalse(rows(list, R.id.base).get(1).findViewById(R.id.remindIB).isSelected());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        AppState.until(() -> server.server.reminders().isEmpty());
    }
}
