/*
 * Holds one clinic schedule entry as received: department, doctor, substitute doctor, room, date,
 * weekday, slot ID, booking and full flags, and memo, all as strings. A separately set
 * DisplayTimeItem supplies the year, month and day that RemindItem copies. The one-based slot ID
 * opdTimeID is turned into a zero-based index by getTimeTableTime and getRemindTime. getTimeCH
 * uses the same index to look up a label in CommandPool.timeList. Each derived method parses
 * opdTimeID, so it must hold an integer string before they are called.
 */
package com.dradetor.mobile.library.data;

public class ScheduleItem {
    //排班表相關資料
    private String canReg;
    private String deptID;
    private String deptName;
    private String doctorID;
    private String doctorName;
    private String isFull;
    private String memo;
    private String opdDate;
    /**
     * One-based slot number kept as text; "1" maps to index 0 in every derived method below.
     */
    private String opdTimeID;
    private String roomID;
    private String roomLocation;
    private String roomName;
    private String subDoctorID;
    private String subDoctorName;
    private String weekDay;
    //自訂項目
    private DisplayTimeItem displayTimeItem;

    public String getCanReg() {
        return canReg;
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

    public String getIsFull() {
        return isFull;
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

    public String getWeekDay() {
        return weekDay;
    }

    public DisplayTimeItem getDisplayTimeItem() {
        return displayTimeItem;
    }

    public void setCanReg(String canReg) {
        this.canReg = canReg;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDoctorID(String doctorID) {
        this.doctorID = doctorID;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setIsFull(String isFull) {
        this.isFull = isFull;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setOpdDate(String opdDate) {
        this.opdDate = opdDate;
    }

    public void setOpdTimeID(String opdTimeID) {
        this.opdTimeID = opdTimeID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public void setRoomLocation(String roomLocation) {
        this.roomLocation = roomLocation;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setSubDoctorID(String subDoctorID) {
        this.subDoctorID = subDoctorID;
    }

    public void setSubDoctorName(String subDoctorName) {
        this.subDoctorName = subDoctorName;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public void setDisplayTimeItem(DisplayTimeItem displayTimeItem) {
        this.displayTimeItem = displayTimeItem;
    }

    /**
     * Looks up the label at opdTimeID - 1. A non-numeric ID throws NumberFormatException, and an
     * ID of 0 or one past the end of timeList throws an index exception.
     */
    public String getTimeCH() {
        return CommandPool.timeList[Integer.valueOf(opdTimeID) - 1];
    }

    //取得表格內的時間
    public int getTimeTableTime() {
        // An opdTimeID of "3" gives 2.
        int timeTableTime ;  //表格上的時間
        int slotTime = Integer.valueOf(opdTimeID);
        timeTableTime = slotTime - 1;
        return timeTableTime;
    }
    //取得提醒用時間編號
    public int getRemindTime() {
        // Uses the same formula as getTimeTableTime, so "3" also gives 2 here. RemindItem stores
        // this value as its time and uses it in its ID and check code.
        int timeTableTime ;  //表格上的時間
        int slotTime = Integer.valueOf(opdTimeID);
        timeTableTime = slotTime - 1;
        return timeTableTime;
    }

    /**
     * Plain text field with a getter and setter and no other use in this class.
     */
    private String cdcpttype;

    public String getCdcpttype() {
        return cdcpttype;
    }

    public void setCdcpttype(String cdcpttype) {
        this.cdcpttype = cdcpttype;
    }

    private String cdcTelephone;

    public String getCdcTelephone() {
        return cdcTelephone;
    }

    public void setCdcTelephone(String cdcTelephone) {
        this.cdcTelephone = cdcTelephone;
    }
}
