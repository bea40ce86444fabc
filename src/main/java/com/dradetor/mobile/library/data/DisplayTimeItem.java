/*
 * Parses a date string with the given pattern in the Taiwan locale and keeps its year, month, day
 * and weekday name for display.
 */
package com.dradetor.mobile.library.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A clinic date split for display: the ROC year (Gregorian year less 1911), month 1..12, day and
 * the weekday's name. Plain fields, so it travels inside Gson extras.
 */
public class DisplayTimeItem {
    private int year;
    private int month;
    private int day;
    private String weekDayName;

    public DisplayTimeItem(String date, String pattern) {
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.TAIWAN).parse(date));
        } catch (ParseException e) {
            // An unparsable date turns into an unchecked IllegalArgumentException whose message is
            // the input string.
            throw new IllegalArgumentException(date, e);
        }
        year = calendar.get(Calendar.YEAR) - 1911;
        // Calendar months are 0-based, so January's 0 becomes 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so CommandPool.weekday is read
        // from index 1 and needs at least eight entries.
        weekDayName = CommandPool.weekday[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String getWeekDayName() {
        return weekDayName;
    }
}
