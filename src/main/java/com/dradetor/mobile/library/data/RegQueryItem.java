/*
 * Registration record keyed by department, doctor, date, time slot and room, with called and
 * registration numbers, names and an optional DisplayTimeItem. The constructor sets only the five
 * key fields. The names, numbers, memo and room location have no setters here and stay null unless
 * assigned elsewhere. getTimeCH and getRemindTime both turn the numeric opdTimeID text into a
 * zero-based slot index.
 */
package com.dradetor.mobile.library.data;

public class RegQueryItem {

    private String calledNumber;//已看號碼

    private String deptID;
    private String deptName;
    private String doctorID;
    private String doctorName;
    private String fvrvFlag;
    private String memo;
    private String opdDate;
    private String opdTimeID;
    private String regNumber;//掛號號碼
    private String roomID;
    private String roomLocation;
    private String roomName;
    private String subDoctorID;
    private String subDoctorName;


    /**
     * opdTimeID must hold a number from 1 to 3 for getTimeCH to succeed later; no check is made at
     * this point.
     */
    public RegQueryItem(String deptID, String doctorID, String opdDate, String opdTimeID, String roomID) {
        this.deptID = deptID;
        this.doctorID = doctorID;
        this.opdDate = opdDate;
        this.opdTimeID = opdTimeID;
        this.roomID = roomID;
    }


    public String getCalledNumber() {
        return calledNumber;
    }

    public String getDeptID() {
        return deptID;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDoctorID() {
        return doctorID;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getFvrvFlag() {
        return fvrvFlag;
    }

    public String getMemo() {
        return memo;
    }

    public String getOpdDate() {
        return opdDate;
    }

    public String getOpdTimeID() {
        return opdTimeID;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public String getRoomID() {
        return roomID;
    }

    public String getRoomLocation() {
        return roomLocation;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getSubDoctorID() {
        return subDoctorID;
    }

    public String getSubDoctorName() {
        return subDoctorName;
    }

    private DisplayTimeItem displayTimeItem;

    public DisplayTimeItem getDisplayTimeItem() {
        return displayTimeItem;
    }

    public void setDisplayTimeItem(DisplayTimeItem displayTimeItem) {
        this.displayTimeItem = displayTimeItem;
    }

    /**
     * Maps the slot ID to its CommandPool.timeList label: "1" gives entry 0 and "3" gives entry 2.
     * "4" throws ArrayIndexOutOfBoundsException, and null or non-numeric text throws
     * NumberFormatException.
     */
    public String getTimeCH(){
        return CommandPool.timeList[new Integer(opdTimeID)-1];
    }

    /**
     * Returns the same zero-based index with no range check, e.g. "2" gives 1 and "0" gives -1.
     */
    public int getRemindTime(){
        return new Integer(opdTimeID)-1;
    }

}
