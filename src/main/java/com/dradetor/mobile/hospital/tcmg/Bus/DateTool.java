/*
 * Formats and parses dates with SimpleDateFormat fixed to the Taiwan locale and the Asia/Taipei
 * time zone, so results do not depend on device settings. Parse failures are printed and turned
 * into null returns instead of being thrown.
 */
package com.dradetor.mobile.hospital.tcmg.Bus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * main function : show as format type
 */
public class DateTool
{
    /**
     * Date轉成 String
     */
    public static String dateToString(Date date, String type)
    {
        // type is a SimpleDateFormat pattern, and a new formatter is built on every call.
        SimpleDateFormat sdf = new SimpleDateFormat(type, Locale.TAIWAN);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        return sdf.format(date);
    }

    /**
     * String 轉 Date
     */
    public static Date stringToDate(String stringDate, String type)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(type, Locale.TAIWAN);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        Date date = null;
        try
        {
            // Returns null when the text does not match the pattern.
            date = sdf.parse(stringDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 回傳適當顯示字串
     */
    public static String toShowString(String stringDate)
    {
        // Input must be an eight-digit yyyyMMdd string, output is year年month月day日; parsing is
        // lenient by default, so an out-of-range month rolls over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        Date date = null;
        try
        {
            date = sdf.parse(stringDate);
            SimpleDateFormat sdfShow = new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
            sdfShow.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            String returndateString = sdfShow.format(date);
            return returndateString;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 回傳適當顯示字串 Type2
     */
    public static String toShowStringType2(String stringDate)
    {
        // Same yyyyMMdd input as toShowString, but the output uses slashes between year, month and
        // day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        Date date = null;
        try
        {
            date = sdf.parse(stringDate);
            SimpleDateFormat sdfShow = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
            sdfShow.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            String returndateString = sdfShow.format(date);
            return returndateString;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
