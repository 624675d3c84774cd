/*
 * Gives today's start and end as millisecond timestamps in the default time zone, and parses date
 * strings into timestamps.
 */
package com.dorrinex.android.kidswatch.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期与时间戳转换
 */
public class DateUtil {

    /** 今天 00:00:00.000 的毫秒时间戳 */
    public static long getCurrentDateStartTimes() {
        Calendar c = Calendar.getInstance();
        // Keeps today's date and sets each time field, milliseconds included, so repeated calls on
        // the same day agree.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** 今天 23:59:59.999 的毫秒时间戳 */
    public static long getCurrentDateEndTimes() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }

    /** 按格式把时间字符串转成毫秒时间戳，解析失败时返回0 */
    public static long string2Long(String time, String pattern) {
        // Null and unparsable input both give 0, the same value as the epoch.
        if (time == null) {
            return 0;
        }
        try {
            // A new formatter on each call; parse reads from the start of the string and ignores
            // trailing text, and an invalid pattern throws IllegalArgumentException, which is not
            // caught.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
