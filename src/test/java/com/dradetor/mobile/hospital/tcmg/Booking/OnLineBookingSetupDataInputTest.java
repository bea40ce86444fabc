/*
 * Tests the online booking form from the timetable to a booked number, covering known patients,
 * refused input, server refusals, vaccine slots, first visits and saved users. Each test opens the
 * form for a department and optional identity type from home zone 0, submits ID, birth date, check
 * code and the button tagged 1011, then checks both the stub server's bookings and the app's
 * shared state. The shared state is read through share: reminders in remindHelper and saved users
 * in setupItem. The DM page's result is fed back to the form by hand, which triggers the offer to
 * save the user.
 */
package com.dradetor.mobile.hospital.tcmg.Booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.dradetor.mobile.hospital.tcmg.Ui;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CodeUtils;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.data.UserItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.ServerRule;
import stub.server.Model.Booking;

/** The booking form, from the timetable's "Booking Data" to the number, reminder, DM page and saved user. */
@RunWith(RobolectricTestRunner.class)
public class OnLineBookingSetupDataInputTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by form() to the home screen's shared state, so later assertions can read the reminders
     * and saved users the form wrote.
     */
    ApplicationShare share;

    OnLineBookingSetupDataInput form(String deptID, String cdcType) {
        Ui.Home home = Ui.home(0);
        share = home.share;
        return Ui.bookingForm(home, deptID, cdcType);
    }

    /**
     * Filters with case-sensitive equals, so it finds a booking only under the exact upper-case ID
     * the server stored.
     */
    List<Booking> booked(String id) {
        return server.server.bookings().stream().filter(b -> b.idNumber.equals(id)).toList();
    }

    @Test
    public void aKnownPatientGetsANumberAReminderTheDmPageAndIsSaved() {
        OnLineBookingSetupDataInput form = form("0110", null);
        // The ID is typed in lower case, yet booked("A123456789") below finds the booking, so the
        // form sends it upper-cased.
        Ui.submit(form, "a123456789", 75, 3, 5, CodeUtils.getInstance().getCode(), "1011");

        Intent dm = Ui.next(form);
        assertEquals(OnLineBookingDM.class.getName(), dm.getComponent().getClassName());
        Booking booking = booked("A123456789").get(0);
        assertEquals(List.of(Ui.tomorrow(), "2", "C101"), List.of(booking.opdDate, booking.opdTimeID, booking.doctorID));
        assertTrue(dm.getStringExtra("DM Message Data").startsWith("已經掛號完成!!您的看診序號為 : " + booking.regNumber + "號"));
        assertTrue(dm.getStringExtra("DM Html Data").contains("王大明 您好"));
        RemindItem reminder = share.remindHelper.getAllremind().get(0);
        // The reminder keeps the booked number and a reminder number five lower: booked number 12
        // gives reminder number 7.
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
        // This ID fails the format check as soon as it is typed, before any submit.
        Ui.type(Ui.field(form, "1001"), "A123456788");
        assertEquals("輸入的身分證字號格式不正確", Ui.message());
        // Appending a digit makes the check code wrong, so the submit is refused and the server
        // receives no booking.
        Ui.submit(form, "A123456789", 75, 3, 5, CodeUtils.getInstance().getCode() + "1", "1011");
        assertEquals("驗證碼不正確", Ui.message());
        assertTrue(booked("A123456789").isEmpty());
    }

    @Test
    public void aBookingTheServerRefusesShowsItsMessage() {
        OnLineBookingSetupDataInput form = form("0110", null);
        // The existing booking has the same date, time ID 2 and doctor C101 that the first test's
        // form books, so the server refuses the duplicate and answers with the earlier number.
        Booking earlier = server.server.addBooking("C", "A123456789", "0750305", Ui.tomorrow(), "2", "C101");
        Ui.submit(form, "A123456789", 75, 3, 5, CodeUtils.getInstance().getCode(), "1011");
        assertEquals("您已掛過此診，看診序號為 " + earlier.regNumber + " 號", Ui.message());
        assertEquals(1, booked("A123456789").size());
        // No reminder is stored when the server refuses the booking.
        assertTrue(share.remindHelper.getAllremind().isEmpty());
    }

    @Test
    public void aVaccineSlotIsBookedWithTheIdentityType() {
        OnLineBookingSetupDataInput form = form("0410", "02");
        Ui.submit(form, "A123456789", 75, 3, 5, CodeUtils.getInstance().getCode(), "1011");
        Ui.next(form);
        Booking booking = booked("A123456789").get(0);
        // The vaccine slot is booked in room 90 with the form's identity type. The phone number
        // comes from the server's patient record, since none was typed.
        assertEquals(List.of("90", "02", "0912345678"), List.of(booking.roomID, booking.cdcpttype, booking.tel));
    }

    /** A patient unknown to every campus: the first-visit form is filled in (the phone only when not prefilled). */
    Booking firstVisit(String deptID, String cdcType) {
        OnLineBookingSetupDataInput form = form(deptID, cdcType);
        // Birth year 80, month 1, day 2 reach the server as "0800102": a three-digit year, then
        // two-digit month and day.
        Ui.submit(form, "F221112227", 80, 1, 2, CodeUtils.getInstance().getCode(), "1011");
        assertTrue(Ui.message().contains("(F221112227)在本院查無資料"));
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        Intent first = Ui.next(form);
        OnLineBookingFirstClinic clinic = Robolectric.buildActivity(OnLineBookingFirstClinic.class, first).setup().get();
        Ui.type(Ui.field(clinic, "1001"), "林小美");
        // A vaccine booking comes with the phone already filled in, so the test types one only for
        // the ordinary department.
        if (cdcType == null) Ui.type(Ui.field(clinic, "1002"), "0911222333");
        Ui.type(Ui.field(clinic, "1003"), "100");
        Ui.type(Ui.field(clinic, "1004"), "示範市測試區一路1號");
        Ui.field(clinic, "2002").performClick();
        Ui.field(clinic, "1011").performClick();
        assertTrue(Ui.message().startsWith("已經掛號完成!!"));
        Ui.press(AlertDialog.BUTTON_NEGATIVE);
        // Both follow-up dialogs are declined, which closes the first-visit screen with result
        // 9999.
        Ui.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(9999, shadowOf(clinic).getResultCode());
        assertEquals(1, share.remindHelper.getAllremind().size());
        assertTrue(booked("F221112227").get(0).firstVisit);
        return booked("F221112227").get(0);
    }

    @Test
    public void aFirstVisitFillsTheFirstVisitForm() {
        firstVisit("0110", null);
        assertTrue(server.server.patients().stream().anyMatch(p -> p.idNumber.equals("F221112227") && p.zone.equals("C")
                && p.name.equals("林小美") && p.gender.equals("F") && p.telephone.equals("0911222333") && p.birthday.equals("0800102")));
    }

    @Test
    public void aFirstVaccineVisitSendsThePhoneGivenWithTheIdentityType() {
        // The first-visit booking keeps identity type 02, and the new patient keeps the prefilled
        // phone because field 1002 was not typed.
        assertEquals("02", firstVisit("0410", "02").cdcpttype);
        assertTrue(server.server.patients().stream().anyMatch(p -> p.idNumber.equals("F221112227") && p.telephone.equals("0912345678")));
    }

    @Test
    public void aSavedUserIsFilledInOnceThePasswordIsGiven() {
        Ui.Home home = Ui.home(0);
        UserItem saved = new UserItem();
        saved.setIdNumber("A123456789");
        saved.setBirthday("0750305");
        saved.setBirthdayCH("民國75年3月5日");
        home.share.setupItem.getUserItems().add(saved);
        // The stored password is "ABC" but "abc" is entered below, and the ID still fills in, so
        // the password is accepted regardless of case.
        home.share.setupItem.setUserPwd("ABC");
        OnLineBookingSetupDataInput form = Ui.bookingForm(home, "0110", null);
        assertEquals("請問是否以預設使用者身份掛號?", Ui.message());
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        Ui.enter("abc");
        assertEquals("A123456789", ((Button) Ui.field(form, "1001")).getText().toString());
        // With the saved user filled in, only the check code has to be typed before submitting.
        Ui.type(Ui.field(form, "1003"), CodeUtils.getInstance().getCode());
        Ui.field(form, "1011").performClick();
        Ui.next(form);
        assertEquals(1, booked("A123456789").size());
    }

    @Test
    public void aChartAtAnotherCampusCanBeUsedForTheFirstVisit() {
        OnLineBookingSetupDataInput form = form("0110", null);
        // This ID has a chart at another campus only. Accepting the prompt books a first visit and
        // creates the patient in zone C.
        Ui.submit(form, "B223456782", 80, 1, 1, CodeUtils.getInstance().getCode(), "1011");
        assertTrue(Ui.message().startsWith("您曾經在"));
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        Ui.next(form);
        assertTrue(booked("B223456782").get(0).firstVisit);
        assertTrue(server.server.patients().stream().anyMatch(p -> p.idNumber.equals("B223456782") && p.zone.equals("C")));
    }
}
