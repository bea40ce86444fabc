package com.dradetor.mobile.hospital.tcmg.Booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.dradetor.mobile.hospital.tcmg.Ui;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CodeUtils;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.data.ScheduleItem;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model.Booking;

/** Job 4: the booking form, from the timetable's "Booking Data" to the number, reminder, DM page and saved user. */
@RunWith(RobolectricTestRunner.class)
public class OnLineBookingSetupDataInputTest {
    @Rule
    public ServerRule server = new ServerRule();

    static final String TOMORROW = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
    ApplicationShare share;
    ActivityController<OnLineBookingSetupDataInput> controller;

    /** What the timetable gives the form: tomorrow's afternoon slot of the department, as JSON. */
    OnLineBookingSetupDataInput form(String deptID, String cdcType) {
        Ui.Home home = Ui.home(0);
        share = home.share;
        Ui.schedule(home, deptID);
        ScheduleItem slot = null;
        for (ScheduleItem item : share.getOPDSchedule.getScheduleData().get(TOMORROW)) {
            if (item.getOpdTimeID().equals("2")) slot = item;
        }
        slot.setCdcpttype(cdcType);
        slot.setCdcTelephone(cdcType == null ? null : "0912345678");
        Intent intent = new Intent().putExtra("Booking Data", new Gson().toJson(slot));
        controller = Robolectric.buildActivity(OnLineBookingSetupDataInput.class, intent).setup();
        return controller.get();
    }

    static View field(Activity form, String tag) {
        return form.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Enters ID, ROC birthday and the check code as read from the picture, then presses 完成. */
    static void submit(Activity form, String id, int y, int m, int d, String code) {
        Ui.type(field(form, "1001"), id);
        Ui.birthday(field(form, "1002"), y, m, d);
        Ui.type(field(form, "1003"), code);
        field(form, "1011").performClick();
    }

    static Intent next(Activity activity) {
        AppState.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    List<Booking> booked(String id) {
        return server.server.bookings().stream().filter(b -> b.idNumber.equals(id)).toList();
    }

    @Test
    public void aKnownPatientGetsANumberAReminderTheDmPageAndIsSaved() {
        OnLineBookingSetupDataInput form = form("0110", null);
        submit(form, "a123456789", 75, 3, 5, CodeUtils.getInstance().getCode());

        Intent dm = next(form);
        assertEquals(OnLineBookingDM.class.getName(), dm.getComponent().getClassName());
        Booking booking = booked("A123456789").get(0);
        assertEquals(List.of(TOMORROW, "2", "C101"), List.of(booking.opdDate, booking.opdTimeID, booking.doctorID));
        assertTrue(dm.getStringExtra("DM Message Data").startsWith("已經掛號完成!!您的看診序號為 : " + booking.regNumber + "號"));
        assertTrue(dm.getStringExtra("DM Html Data").contains("王大明 您好"));
        RemindItem reminder = share.remindHelper.getAllremind().get(0);
        assertEquals(List.of(booking.regNumber, booking.regNumber - 5), List.of(reminder.getRegisterNo(), reminder.getRemindNo()));

        OnLineBookingDM page = Robolectric.buildActivity(OnLineBookingDM.class, dm).setup().get();
        page.dismissMyself(null);
        assertEquals(9998, shadowOf(page).getResultCode());
        shadowOf(form).receiveResult(dm, 9998, null);
        assertEquals("是否要將個人資料新增到使用者列表?", Ui.message());
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("A123456789", share.setupItem.getUserItems().get(0).getIdNumber());
        assertEquals("0750305", share.setupItem.getUserItems().get(0).getBirthday());
        assertTrue(form.isFinishing());
    }

    @Test
    public void aWrongCheckCodeOrIdIsRefusedBeforeAnythingIsSent() {
        OnLineBookingSetupDataInput form = form("0110", null);
        Ui.type(field(form, "1001"), "A123456788");
        assertEquals("輸入的身分證字號格式不正確", Ui.message());
        submit(form, "A123456789", 75, 3, 5, CodeUtils.getInstance().getCode() + "1");
        assertEquals("驗證碼不正確", Ui.message());
        assertTrue(booked("A123456789").isEmpty());
    }

    @Test
    public void aBookingTheServerRefusesShowsItsMessage() {
        OnLineBookingSetupDataInput form = form("0110", null);
        Booking earlier = server.server.addBooking("C", "A123456789", "0750305", TOMORROW, "2", "C101");
        submit(form, "A123456789", 75, 3, 5, CodeUtils.getInstance().getCode());
        assertEquals("您已掛過此診，看診序號為 " + earlier.regNumber + " 號", Ui.message());
        assertEquals(1, booked("A123456789").size());
        assertTrue(share.remindHelper.getAllremind().isEmpty());
    }

    @Test
    public void aVaccineSlotIsBookedWithTheIdentityType() {
        OnLineBookingSetupDataInput form = form("0410", "02");
        submit(form, "A123456789", 75, 3, 5, CodeUtils.getInstance().getCode());
        next(form);
        Booking booking = booked("A123456789").get(0);
        assertEquals(List.of("90", "02", "0912345678"), List.of(booking.roomID, booking.cdcpttype, booking.tel));
    }

    @Test
    public void aFirstVisitFillsTheFirstVisitForm() {
        OnLineBookingSetupDataInput form = form("0110", null);
        submit(form, "F221112227", 80, 1, 2, CodeUtils.getInstance().getCode());
        assertTrue(Ui.message().contains("(F221112227)在本院查無資料"));
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        Intent first = next(form);
        OnLineBookingFirstClinic clinic = Robolectric.buildActivity(OnLineBookingFirstClinic.class, first).setup().get();
        Ui.type(field(clinic, "1001"), "林小美");
        Ui.type(field(clinic, "1002"), "0911222333");
        Ui.type(field(clinic, "1003"), "100");
        Ui.type(field(clinic, "1004"), "示範市測試區一路1號");
        field(clinic, "2002").performClick();
        field(clinic, "1011").performClick();
        assertTrue(Ui.message().startsWith("已經掛號完成!!"));
        Ui.press(AlertDialog.BUTTON_NEGATIVE);
        Ui.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(9999, shadowOf(clinic).getResultCode());

        Booking booking = booked("F221112227").get(0);
        assertTrue(booking.firstVisit);
        assertEquals(1, share.remindHelper.getAllremind().size());
        assertTrue(server.server.patients().stream().anyMatch(p -> p.idNumber.equals("F221112227") && p.zone.equals("C")
                && p.name.equals("林小美") && p.gender.equals("F") && p.birthday.equals("0800102")));
    }

    @Test
    public void aChartAtAnotherCampusCanBeUsedForTheFirstVisit() {
        OnLineBookingSetupDataInput form = form("0110", null);
        submit(form, "B223456782", 80, 1, 1, CodeUtils.getInstance().getCode());
        assertTrue(Ui.message().startsWith("您曾經在"));
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        next(form);
        assertTrue(booked("B223456782").get(0).firstVisit);
        assertTrue(server.server.patients().stream().anyMatch(p -> p.idNumber.equals("B223456782") && p.zone.equals("C")));
    }
}
