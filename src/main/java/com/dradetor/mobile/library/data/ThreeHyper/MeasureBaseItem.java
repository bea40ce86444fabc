/*
 * Base for dated readings. It keeps date as "yyyyMMdd" text and time as free text, and formats
 * both for display. When either is empty it falls back to the instant the object was created, in
 * Asia/Taipei time. The calendar field is transient, so Gson leaves it out when uploadData
 * serializes items. Subclasses build their sort keys from date and time.
 */
package com.dradetor.mobile.library.data.ThreeHyper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MeasureBaseItem {

    protected String date = "";
    protected String time = "";

    /**
     * Captures the creation instant and is never changed afterwards, so both fallbacks show when
     * the item was made, not when it was measured.
     */
    private transient final Calendar calendar;

    public MeasureBaseItem() {
        this.calendar = Calendar.getInstance(Locale.TAIWAN);
        this.calendar.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
    }

    public String toShowDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
        df.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

        String ans = df.format(this.calendar.getTime());

        // The stored date must parse as yyyyMMdd. If it fails to parse, the exception is printed
        // and the creation-date fallback is returned.
        if (this.date.length() != 0) {
            try {
                df.applyPattern("yyyyMMdd");
                Date d = df.parse(this.date);
                if (d != null) {
                    df.applyPattern("yyyy年MM月dd日");
                    ans = df.format(d);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ans;
    }

    public String toShowTime() {

        String ans = String.format(Locale.TAIWAN,"%02d:%02d",
                this.calendar.get(Calendar.HOUR_OF_DAY),
                this.calendar.get(Calendar.MINUTE)
                );
        // Any non-empty time is returned exactly as stored, without reformatting.
        if (this.time.length() != 0) ans = this.time;
        return ans;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
