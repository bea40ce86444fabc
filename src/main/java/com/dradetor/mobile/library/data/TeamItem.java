/*
 * Holds one staff member's profile: name, titles, department, speciality, education, experience,
 * picture ID and group. It also has three boolean flags, p1, p2 and p3, which are the only fields
 * with setters. canBooking derives bookability by comparing the member's ID with the picture ID.
 */
package com.dradetor.mobile.library.data;

public class TeamItem {

    private String deptName;
    private String speciality;
    private String fullTitle;
    private String educational;
    private String pictureID;
    private int groupID;
    private String name;
    private String deptID;
    private String id;
    private String title;
    private String experience;
    /**
     * All three flags start false on every new instance.
     */
    private boolean p1 = false, p2 = false, p3 = false;

    public String getDeptName() {
        return deptName;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getFullTitle() {
        return fullTitle;
    }

    public String getEducational() {
        return educational;
    }

    public String getPictureID() {
        return pictureID;
    }

    public int getGroupID() {
        return groupID;
    }

    public String getName() {
        return name;
    }

    public String getDeptID() {
        return deptID;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getExperience() {
        return experience;
    }

    public boolean isP1() {
        return p1;
    }

    public boolean isP2() {
        return p2;
    }

    public boolean isP3() {
        return p3;
    }

    public void setP1(boolean p1) {
        this.p1 = p1;
    }

    public void setP2(boolean p2) {
        this.p2 = p2;
    }

    public void setP3(boolean p3) {
        this.p3 = p3;
    }

    /**
     * Booking is allowed only when id differs from pictureID. For id "D01" and pictureID "D01" the
     * result is false. A null id throws, while a null pictureID yields true.
     */
    public boolean canBooking() {
        return !id.equals(pictureID);
    }
}
