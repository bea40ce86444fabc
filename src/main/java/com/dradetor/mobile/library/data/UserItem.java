/*
 * Holds a user's ID number and birthday and produces masked forms of both plus an age. It can be
 * copied from a PatientItem or filled through setters. The masking and age methods parse birthday
 * as a fixed-position digit string, so it must hold at least seven digits; the age code reads it
 * as a three-digit year, a two-digit month and a two-digit day.
 */
package com.dradetor.mobile.library.data;

import java.util.Calendar;

public class UserItem {
    private String idNumber;
    private String birthday;
    private String birthdayCH;

    public UserItem() {
    }

    public UserItem(PatientItem patientItem) {
        idNumber = patientItem.getIdNumber();
        birthday = patientItem.getBirthday();
        birthdayCH = patientItem.getBirthdayCH();
    }

    /**
     * Masks three characters in the middle. A ten-character ID keeps 3 leading characters and the
     * last four, so "A123456789" becomes "A12xxx6789". Other IDs longer than five characters keep
     * 2 leading characters and everything from index 5, so "ABCDEFG" becomes "ABxxxFG". IDs of
     * five or fewer characters are returned unmasked.
     */
    public String toHideUserIDString() {
        StringBuilder hideID = new StringBuilder();
        if (idNumber.length() == 10) {
            hideID.append(idNumber.substring(0, 3));
            hideID.append("xxx");
            hideID.append(idNumber.substring(6));
        } else if (idNumber.length() > 5) {
            hideID.append(idNumber.substring(0, 2));
            hideID.append("xxx");
            hideID.append(idNumber.substring(5));
        } else {
            hideID.append(idNumber);
        }
        return hideID.toString();
    }

    /**
     * Parses characters 0-2 and 5-6 as integers, so leading zeros drop: "0850312" gives
     * "85/xx/12".
     */
    public String toHideBirthdayString() {
        int birthdayYear = Integer.parseInt(birthday.substring(0, 3));
        int birthdayMonth = Integer.parseInt(birthday.substring(5, 7));
        return birthdayYear + "/xx/" + birthdayMonth;
    }

    /**
     * The year part gets 1911 added, so "085" becomes 1996, and the current year comes from the
     * device clock.
     */
    public int getAGE() {
        int birthdayYear = Integer.parseInt(birthday.substring(0, 3)) + 1911;
        int birthdayMonth = Integer.parseInt(birthday.substring(3, 5));
        int birthdayDay = Integer.parseInt(birthday.substring(5, 7));

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int age = year - birthdayYear;
        //判斷是否需要退回一歲
        if (month < birthdayMonth) {
            age--;
        } else {
            if (month == birthdayMonth && day < birthdayDay) {
                age--;
            }
        }
        return age;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBirthdayCH() {
        return birthdayCH;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBirthdayCH(String birthdayCH) {
        this.birthdayCH = birthdayCH;
    }
}
