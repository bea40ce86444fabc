/*
 * A plain holder for one push news entry. The number has no setter, so it keeps whatever the
 * object was built with, while message, date and time can be changed.
 */
package com.dradetor.mobile.external.module.library.data;

/**
 * A member's push news: its number, text, date ("yyyy年MM月dd日") and time ("HH:mm"), as the
 * server's login reply and the local scan results give them.
 */
public class PushNewsItem {
    private int no;
    private String message;
    private String date;
    private String time;

    /** Date then time, so newer news sorts after older. */
    public String toStortKey() {
        // Works as a text sort key because yyyy年MM月dd日 HH:mm is fixed-width and zero-padded, so
        // string order matches time order; a null part becomes the text null.
        return date + " " + time;
    }

    public int getNo() {
        return no;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
