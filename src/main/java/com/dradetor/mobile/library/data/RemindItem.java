/*
 * Holds one appointment reminder (unit, date, time slot, room, doctor, department, registration
 * number, reminder number and token) and turns it into several text and numeric forms. An item is
 * built from a ScheduleItem or a RegQueryItem, which supply the date parts through DisplayTimeItem
 * and the slot through getRemindTime. It can also be built with the empty constructor and then
 * filled by parseRemindString. toRemindString writes the same thirteen '#'-separated fields that
 * parseRemindString reads back. The other converters pack a subset of the fields into an int ID, a
 * comma-joined string or a fixed-width check code.
 */
package com.dradetor.mobile.library.data;

import com.dradetor.mobile.library.SubFunction.CommonList;

import java.util.Locale;

public class RemindItem {
    /**
     * Defaults to 0 when the empty constructor is used and nothing is parsed or set afterwards.
     */
    private int unit = 0;
    private int year, month, day, time;
    private String roomID, roomName, docID, docName, deptName;
    private int registerNo;
    private int remindNo;
    private String tokenString;

    public RemindItem() {
    }

    /**
     * Leaves registerNo and remindNo at 0 and tokenString at null until their setters run. While
     * tokenString is null, toRemindString writes the text "null" in the last field, and
     * toRemoteString throws.
     */
    public RemindItem(int unit, ScheduleItem scheduleItem) {
        this.unit = unit;
        year = scheduleItem.getDisplayTimeItem().getYear();
        month = scheduleItem.getDisplayTimeItem().getMonth();
        day = scheduleItem.getDisplayTimeItem().getDay();
        time = scheduleItem.getRemindTime();
        roomID = scheduleItem.getRoomID();
        roomName = scheduleItem.getRoomName();
        docID = scheduleItem.getDoctorID();
        docName = scheduleItem.getDoctorName();
        deptName = scheduleItem.getDeptName();
    }

    public RemindItem(int unit, RegQueryItem item) {
        this.unit = unit;
        year = item.getDisplayTimeItem().getYear();
        month = item.getDisplayTimeItem().getMonth();
        day = item.getDisplayTimeItem().getDay();
        time = item.getRemindTime();
        roomID = item.getRoomID();
        roomName = item.getRoomName();
        docID = item.getDoctorID();
        docName = item.getDoctorName();
        deptName = item.getDeptName();
        // Unlike the ScheduleItem constructor, this one also fills registerNo from the query
        // item's registration number.
        registerNo = Integer.valueOf(item.getRegNumber());
    }

    /**
     * Expects at least thirteen fields in the order toRemindString writes them. A text field that
     * contains '#' shifts every later field. An empty last field is dropped by split, so the read
     * of index 12 fails. Numeric fields that are not integers throw NumberFormatException. The
     * year is stored as written, so a year of 113 written as 2124 reads back as 2124.
     */
    public void parseRemindString(String remindString) {
        String[] _temp = remindString.split("#");
        unit = Integer.valueOf(_temp[0]);
        year = Integer.valueOf(_temp[1]);
        month = Integer.valueOf(_temp[2]);
        day = Integer.valueOf(_temp[3]);
        time = Integer.valueOf(_temp[4]);
        roomID = _temp[5];
        roomName = _temp[6];
        docID = _temp[7];
        docName = _temp[8];
        deptName = _temp[9];
        registerNo = Integer.valueOf(_temp[10]);
        remindNo = Integer.valueOf(_temp[11]);
        tokenString = _temp[12];
    }

    public String toRemindString() {
        StringBuilder remindString = new StringBuilder();
        remindString.append(unit);
        remindString.append("#");
        // Years below 1000 are raised by 1911 before writing, for example 113 becomes 2124. Larger
        // years are written unchanged.
        if (year < 1000) {
            int _year = year + 1911;
            remindString.append(_year);
            remindString.append("#");
        } else {
            remindString.append(year);
            remindString.append("#");
        }
        remindString.append(month);
        remindString.append("#");
        remindString.append(day);
        remindString.append("#");
        remindString.append(time);
        remindString.append("#");
        remindString.append(roomID);
        remindString.append("#");
        remindString.append(roomName);
        remindString.append("#");
        remindString.append(docID);
        remindString.append("#");
        remindString.append(docName);
        remindString.append("#");
        remindString.append(deptName);
        remindString.append("#");
        remindString.append(registerNo);
        remindString.append("#");
        remindString.append(remindNo);
        remindString.append("#");
        remindString.append(tokenString);
        return remindString.toString();
    }

    /**
     * Builds the ID digit by digit from month, day and slot, then four room digits. For month 3,
     * day 5, slot 1 and room "12": (300+5)*100+1 = 30501, then 30501*10000+12 = 305010012. Unit
     * and year take no part, so two reminders with the same month, day, slot and room get the same
     * ID.
     */
    public int toLocalRemindID() {
        int remindID ;
        remindID = ((month * 100) + day) * 100 + time;
        if (CommonList.isNumeric(roomID)) {
            remindID = remindID * 10000 + Integer.parseInt(roomID);
        } else {
            // A room ID that CommonList.isNumeric rejects fills the last four places with 9999.
            remindID = remindID * 10000 + 9999;
        }
        return remindID;
    }

    /**
     * Starts with the constant "3", then the token with every ':' turned into '#', department,
     * room ID, doctor name, registration number and reminder number, joined by commas. Field text
     * is not escaped, so a comma inside a value adds an extra field.
     */
    public String toRemoteString() {
        StringBuilder patientItemString = new StringBuilder();
        patientItemString.append("3");
        patientItemString.append(",");
        patientItemString.append(tokenString.replaceAll(":", "#"));
        patientItemString.append(",");
        patientItemString.append(deptName);
        patientItemString.append(",");
        patientItemString.append(roomID);
        patientItemString.append(",");
        patientItemString.append(docName);
        patientItemString.append(",");
        patientItemString.append(registerNo);
        patientItemString.append(",");
        patientItemString.append(remindNo);
        return patientItemString.toString();
    }

    /**
     * Pads unit, month, day and slot to at least two digits each and then appends room ID and
     * doctor ID as they are. Unit 1, month 3, day 5, slot 0 gives "01030500" followed by the two
     * IDs. Year is not part of the code.
     */
    public String toCheckString() {
        StringBuilder checkCode = new StringBuilder();
        checkCode.append(String.format(Locale.getDefault(), "%02d", unit));
        checkCode.append(String.format(Locale.getDefault(), "%02d", month));
        checkCode.append(String.format(Locale.getDefault(), "%02d", day));
        checkCode.append(String.format(Locale.getDefault(), "%02d", time));
        checkCode.append(roomID);
        checkCode.append(docID);
        return checkCode.toString();
    }

    public int getUnit() {
        return unit;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getTime() {
        return time;
    }

    public String getRoomID() {
        return roomID;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getDocID() {
        return docID;
    }

    public String getDocName() {
        return docName;
    }

    public String getDeptName() {
        return deptName;
    }

    public int getRegisterNo() {
        return registerNo;
    }

    public int getRemindNo() {
        return remindNo;
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }

    public void setRegisterNo(int registerNo) {
        this.registerNo = registerNo;
    }

    public void setRemindNo(int remindNo) {
        this.remindNo = remindNo;
    }
}
