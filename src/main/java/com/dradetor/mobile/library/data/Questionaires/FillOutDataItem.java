/*
 * Inserts slashes after the fourth and sixth characters of date; a date shorter than eight
 * characters makes substring throw.
 */
package com.dradetor.mobile.library.data.Questionaires;

/** One filled-out questionnaire record; date is "yyyyMMdd". */
public class FillOutDataItem {
    private String date;

    public String toShowDate() {
        return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
    }
}
