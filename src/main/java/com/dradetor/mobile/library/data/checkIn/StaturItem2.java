/*
 * Mutable pair of a numeric status and a sequence number, both defaulting to 0 until set.
 */
package com.dradetor.mobile.library.data.checkIn;

public class StaturItem2
{
    private int numericStatus;
    private int seqNo;

    public int getNumericStatus() {
        return numericStatus;
    }

    public void setNumericStatus(int numericStatus) {
        this.numericStatus = numericStatus;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }
}
