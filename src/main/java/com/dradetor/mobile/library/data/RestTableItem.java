/*
 * Holds one leave-table row as read-only strings: date, department, doctor and three time columns,
 * kept as three fields rather than a list.
 */
package com.dradetor.mobile.library.data;

/** One row of the doctors' leave and substitute table. */
public class RestTableItem {
    private String date;
    private String dept;
    private String doctor;
    private String time1;
    private String time2;
    private String time3;

    public String getDate() {
        return date;
    }

    public String getDept() {
        return dept;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getTime1() {
        return time1;
    }

    public String getTime2() {
        return time2;
    }

    public String getTime3() {
        return time3;
    }
}
