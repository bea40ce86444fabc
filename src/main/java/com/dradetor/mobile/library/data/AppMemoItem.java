/*
 * Holds one block of app settings and notices: booking rules, phone numbers, time tables, team
 * lists, floor and map tables, websites and text replacement pairs. Only some fields have setters.
 * The rest have getters alone, so nothing in this class assigns them. Most getters return the
 * stored value or collection itself, so changes a caller makes to a returned list or map alter
 * this object. Four getters put defaults in place of missing data: getBookingday,
 * getMemberLoginLock, getDivNo and getReplaceString.
 */
package com.dradetor.mobile.library.data;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppMemoItem {
    private String bookingday;
    private String bookingmemo;
    private ArrayList<String> groupname;
    private String timetable;
    private String timetable_cdc; 
    private List<TeamItem> teamlist;
    private JsonArray divNo;
    private ArrayList<ArrayList<String>> floor;
    private ArrayList<ArrayList<String>>map;
    private String startupMessage;
    private String bookingMessage;
    private String healthclub;
    private String memberLoginLock;
    private ArrayList<HashMap<String, String>> replaceString;


    private String registerOn;
    private String registerOff;
    private String bookingphone;
    private String phone;
    private String healthphone;
    private ArrayList<String> cdcroom;
    private HashMap<String, String> website;
    private ArrayList<String> healthCheckDate;
    private String renewSmoke;

    public String getBookingmemo() {
        return bookingmemo;
    }

    public String getRegisterOn() {
        return registerOn;
    }

    public String getRegisterOff() {
        return registerOff;
    }

    public String getTimetable() {
        return timetable;
    }

    public List<TeamItem> getTeamlist() {
        return teamlist;
    }

    public String getBookingphone() {
        return bookingphone;
    }

    public String getPhone() {
        return phone;
    }

    public ArrayList<ArrayList<String>> getFloor() {
        return floor;
    }

    public ArrayList<ArrayList<String>> getMap() {
        return map;
    }

    public String getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(String startupMessage) {
        this.startupMessage = startupMessage;
    }

    public String getBookingMessage() {
        return bookingMessage;
    }
    public void setBookingMessage(String bookingMessage){
        this.bookingMessage = bookingMessage;
    }

    public ArrayList<String> getGroupname(){return groupname;}

    public ArrayList<String> getCdcroom(){return cdcroom;}

    public void setCdcroom(ArrayList<String> mcdcroom){this.cdcroom = mcdcroom;}

    public String getTimetable_cdc(){return timetable_cdc;}

    public void setTimetable_cdc(String t){this.timetable_cdc = t;}

    /**
     * Returns "1" when the field was never set or was set to null, so callers never get null from
     * this getter.
     */
    public String getMemberLoginLock() {
        if (memberLoginLock == null) return "1";
        return memberLoginLock;
    }

    public void setMemberLoginLock(String memberLoginLock) {
        this.memberLoginLock = memberLoginLock;
    }

    public ArrayList<String> getHealthCheckDate() {
        return healthCheckDate;
    }

    public void setHealthCheckDate(ArrayList<String> healthCheckDate) {
        this.healthCheckDate = healthCheckDate;
    }

    public String getHealthclub() {
        return healthclub;
    }

    public String getHealthphone() {
        return healthphone;
    }

    public void setHealthphone(String healthphone) {
        this.healthphone = healthphone;
    }

    public HashMap<String, String> getWebsite() {
        return website;
    }

    public void setWebsite(HashMap<String, String> website) {
        this.website = website;
    }

    public String getRenewSmoke() {
        return renewSmoke;
    }

    public void setRenewSmoke(String renewSmoke) {
        this.renewSmoke = renewSmoke;
    }

    /**
     * Returns the booking day count as an int and falls back to 28 when the text is null, empty or
     * holds any non-digit character. For example "14" gives 14, while "-14" and "14 " give 28
     * because '-' and the space are not digits.
     */
    public int getBookingday(){
        if(bookingday!=null){

            if(!bookingday.isEmpty()){
                //判斷是否為數字
                for (char c : bookingday.toCharArray()) {
                    if (!Character.isDigit(c)) {

                        return 28;
                    }
                }
                return Integer.parseInt(bookingday);
            }
        }
        return 28;
    }

    /**
     * A missing array yields a new empty JsonArray that is not stored, so anything a caller adds
     * to it is lost; call setDivNo to keep changes.
     */
    public JsonArray getDivNo() {
        if(divNo==null)return new JsonArray();
        return divNo;
    }
    public void setDivNo(JsonArray jsonArray) {
        this.divNo = jsonArray;
    }
    /**
     * Same rule as getDivNo: null gives a fresh, unstored empty list, so callers can loop over the
     * result without a null check.
     */
    public ArrayList<HashMap<String, String>> getReplaceString() {
        if(replaceString ==null)return new ArrayList<>();
        return replaceString;
    }

    public void setReplaceString(ArrayList<HashMap<String, String>> replaceString) {
        this.replaceString = replaceString;
    }
}
