/*
 * One queue status entry, holding a sequence number, patient number, status text and numeric
 * status code. Gson maps these fields to the JSON keys named in @SerializedName. The constructor
 * sets all four fields, and each field also has a setter.
 */
package com.dradetor.mobile.library.data.checkIn;

import com.google.gson.annotations.SerializedName;

public class StatusItem {
    /**
     * The JSON keys use mixed case ("SeqNo" and "Status" start with a capital), so changing a
     * field name is safe but changing a key string changes which JSON property is read and
     * written.
     */
    @SerializedName("SeqNo")
    private int seqNo;
    @SerializedName("patientNo")
    private int patientNo;
    @SerializedName("Status")
    private String status;
    @SerializedName("numericStatus")
    private int numericStatus;

    public StatusItem(int seqNo, int patientNo, String status, int numericStatus) {
        this.seqNo = seqNo;
        this.patientNo = patientNo;
        this.status = status;
        this.numericStatus = numericStatus;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public int getPatientNo() {
        return patientNo;
    }

    public void setPatientNo(int patientNo) {
        this.patientNo = patientNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNumericStatus() {
        return numericStatus;
    }

    public void setNumericStatus(int numericStatus) {
        this.numericStatus = numericStatus;
    }

}
