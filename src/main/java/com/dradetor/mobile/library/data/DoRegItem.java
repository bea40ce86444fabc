/*
 * Read-only record of one registration: department, doctor and sub-doctor, date, time slot,
 * number, room and memo. It has no constructor or setters, so nothing in this class assigns the
 * fields, and every getter returns null unless they are assigned elsewhere.
 */
package com.dradetor.mobile.library.data;

public class DoRegItem {
    private String deptID;
    private String deptName;
    private String doctorID;
    private String doctorName;
    private String memo;
    private String opdDate;
    private String opdTimeID;
    private String regNumber;
    private String roomID;
    private String roomLocation;
    private String roomName;
    private String subDoctorID;
    private String subDoctorName;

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
}
