/*
 * Checks whether the gap from latestCodeTime to currentTime, both in epoch milliseconds, exceeds
 * 24 hours or 60 seconds.
 */
package com.calvazo.mhbsdk.security;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil {

    static {
        new SimpleDateFormat("yyyyMMddHHmmss");
    }

    public static boolean isOver24Hours(long latestCodeTime, long currentTime) {
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = new Date(currentTime);
        Date date2 = new Date(latestCodeTime);
        simpleFormatter.format(date1);
        simpleFormatter.format(date2);

        // Gap in hours as a double: 90,000,000 ms gives 25.0 and returns true, while exactly 24.0
        // or a negative gap returns false.
        double diff = (date1.getTime() - date2.getTime()) / (60 * 60 * 1000.0);

        return !(diff <= 24.0);
    }

    public static boolean isOver60Seconds(long latestCodeTime, long currentTime) {
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = new Date(currentTime);
        Date date2 = new Date(latestCodeTime);
        simpleFormatter.format(date1);
        simpleFormatter.format(date2);

        // Same rule in seconds: a gap of 60,500 ms counts as over, but 60,000 ms does not.
        double diff = (date1.getTime() - date2.getTime()) / 1000.0;

        return !(diff <= 60.0);
    }
}
