/*
 * Formats millisecond timestamps as text with fixed patterns, in the default locale and time zone.
 */
package com.dorrinex.android.kidswatch.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳格式化
 */
public class TimeUtil {

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat is made for each call, so no formatter instance is shared between
        // threads; the device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** 2018.01.31 */
    public static String getYMDStringDot(long time) {
        return format("yyyy.MM.dd", time);
    }

    /** 08:30 */
    public static String getHourMin(long time) {
        return format("HH:mm", time);
    }

    /** 01月31日 */
    public static String getMDString(long time) {
        return format("MM月dd日", time);
    }

    /** 今天的日期显示为"今天"，其它为 01月31日 */
    public static String getMDStringOrToday(long time) {
        // DateUtils.isToday compares against the device's current date, so the same timestamp
        // shows the today label on its own day and a date on later days.
        return DateUtils.isToday(time) ? "今天" : getMDString(time);
    }

    /** 2018-01-31 08:30:00 */
    public static String time2String(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** 01-31 08:30 */
    public static String getSimpleDString(long time) {
        return format("MM-dd HH:mm", time);
    }

    /** 2018-01-31 */
    public static String getDateString(long time) {
        return format("yyyy-MM-dd", time);
    }
}
