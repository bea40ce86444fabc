/*
 * Data for one clinic visit used at check-in: department, doctor, room, session, registration
 * number and a list of queue status entries. toCheckInString produces a one-line display label.
 * toJson and toJsonObject both build the same five-key request body, one as a HashMap and one as a
 * Gson JsonObject. Everything else is plain get/set state. No field is validated, so a value set
 * to null flows straight into the label and both request bodies.
 */
package com.dradetor.mobile.library.data.checkIn;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

public class PatientData
{
    private String calledNumber;
    private String deptID;
    private String deptName;
    private String doctorID;
    private String doctorName;

    private String fvrvFlag;
    private String memo;
    private String unitName;
    private String opdDate;
    private String opdTimeID;
    private String regNumber;
    private String roomID;
    private String roomLocation;
    private String roomName;
    private String subDoctorID;
    private String subDoctorName;
    private String unitID;
    /**
     * Default picture identifier, kept until setPictureID replaces it.
     */
    private String pictureID = "live-noimage-01";
    private String status;
    /**
     * An int field, so it reads 0 until it is set.
     */
    private int bookStatus;
    /**
     * Starts as an empty list, so getStatusList returns a non-null list unless setStatusList is
     * given null.
     */
    private ArrayList<StatusItem> statusList = new ArrayList<>();



    /**
     * Concatenates department name, doctor name and a fixed suffix with no separators. A null name
     * becomes the text "null" here.
     */
    public String toCheckInString(){
        return deptName + doctorName + "醫師門診";
    }

    /**
     * HashMap accepts null values, so an unset field becomes a key mapped to null, not a missing
     * key. The keys and field mapping must match toJsonObject.
     */
    public HashMap<String, String> toJson(){
        HashMap<String, String> json = new HashMap<>();
        json.put("RoomCode", roomID);
        json.put("DeptCode", deptID);
        json.put("DocCode", doctorID);
        json.put("ShiftNo", opdTimeID);
        json.put("unitID", unitID);
        return json;
    }

    /**
     * Gson's addProperty stores a null String as JsonNull, so unset fields serialize as null
     * instead of being left out. The keys mirror toJson one for one, so a change to one method
     * should be copied to the other.
     */
    public JsonObject toJsonObject(){
        JsonObject json = new JsonObject();
        json.addProperty("RoomCode", roomID);
        json.addProperty("DeptCode", deptID);
        json.addProperty("DocCode", doctorID);
        json.addProperty("ShiftNo", opdTimeID);
        json.addProperty("unitID", unitID);
        return json;
    }


    public String getUnitID() {
        return unitID;
    }

    /**
     * Plain assignment with no trimming or check, as in the other setters.
     */
    public void setUnitID(String unitIDs){
        this.unitID=unitIDs;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitNames){
        this.unitName=unitNames;
    }

    public String getCalledNumber() {
        return calledNumber;
    }

    public void setCalledNumber(String calledNumber) {
        this.calledNumber = calledNumber;
    }

    public String getDeptID() {
        return deptID;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDoctorID() {
        return doctorID;
    }

    public void setDoctorID(String doctorID) {
        this.doctorID = doctorID;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getPictureID() {
        return pictureID;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    public String getFvrvFlag() {
        return fvrvFlag;
    }

    public void setFvrvFlag(String fvrvFlag) {
        this.fvrvFlag = fvrvFlag;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getOpdDate() {
        return opdDate;
    }

    public void setOpdDate(String opdDate) {
        this.opdDate = opdDate;
    }

    public String getOpdTimeID() {
        return opdTimeID;
    }

    public void setOpdTimeID(String opdTimeID) {
        this.opdTimeID = opdTimeID;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getRoomLocation() {
        return roomLocation;
    }

    public void setRoomLocation(String roomLocation) {
        this.roomLocation = roomLocation;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getSubDoctorID() {
        return subDoctorID;
    }

    public void setSubDoctorID(String subDoctorID) {
        this.subDoctorID = subDoctorID;
    }

    public String getSubDoctorName() {
        return subDoctorName;
    }

    public void setSubDoctorName(String subDoctorName) {
        this.subDoctorName = subDoctorName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public ArrayList<StatusItem> getStatusList() {
        return statusList;
    }

    public void setStatusList(ArrayList<StatusItem> statusList) {
        this.statusList = statusList;
    }
}
