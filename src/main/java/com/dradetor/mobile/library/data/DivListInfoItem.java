/*
 * Holds a department's number and name together with its hospital's ID and name as plain strings
 * with getters and setters. It implements Serializable and has only String fields, so the whole
 * object can go through Java serialization.
 */
package com.dradetor.mobile.library.data;

import java.io.Serializable;

/** One department of a division system, with the hospital it belongs to. */
public class DivListInfoItem implements Serializable {
    private String divNo;
    private String divName;
    private String hospitalID;
    private String hospitalName;

    public String getDivNo() {
        return divNo;
    }

    public void setDivNo(String divNo) {
        this.divNo = divNo;
    }

    public String getDivName() {
        return divName;
    }

    public void setDivName(String divName) {
        this.divName = divName;
    }

    public String getHospitalID() {
        return hospitalID;
    }

    public void setHospitalID(String hospitalID) {
        this.hospitalID = hospitalID;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }
}
