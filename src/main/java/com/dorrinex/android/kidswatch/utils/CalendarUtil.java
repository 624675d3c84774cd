/*
 * Works out weekdays, years and week numbers in the default time zone and locale. weekCalendar
 * sets up a Calendar whose weeks start on Monday and whose week 1 must lie wholly in the year, so
 * days before the first Monday belong to the previous year's last week. The week methods all use
 * it, while getDayOfDate and getYear use a plain default Calendar.
 */
package com.dorrinex.android.kidswatch.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 星期与周数计算：一周从星期一开始，一年的第1周是第一个完整的周
 */
public class CalendarUtil {

    private static Calendar weekCalendar() {
        Calendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        return c;
    }

    /** 时间戳是星期几：0为星期日，1-6为星期一到星期六 */
    public static int getDayOfDate(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives 0..6 with
        // Sunday 0.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /** 日期在一年中的第几周（从1开始） */
    public static int getWeekOfYear(Date date) {
        Calendar c = weekCalendar();
        c.setTime(date);
        // Days before the year's first Monday return the previous year's last week number, e.g.
        // 52, not 0.
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /** 一年的周数 */
    public static int getMaxWeekNumOfYear(int year) {
        Calendar c = weekCalendar();
        // 31 December never falls in the next year's week 1, which starts on a January Monday, so
        // its week number is the year's week count.
        c.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
        return getWeekOfYear(c.getTime());
    }

    /** 第 week+1 周的星期一（week从0开始） */
    public static Date getFirstDayOfWeek(int year, int week) {
        Calendar c = weekCalendar();
        // clear() drops the current time so the result is midnight of the chosen Monday; week is
        // 0-based, hence the +1 below.
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.WEEK_OF_YEAR, week + 1);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return c.getTime();
    }

    /** 第 week+1 周的星期日（week从0开始） */
    public static Date getLastDayOfWeek(int year, int week) {
        Calendar c = weekCalendar();
        c.setTime(getFirstDayOfWeek(year, week));
        // Six days after that Monday, still at midnight.
        c.add(Calendar.DATE, 6);
        return c.getTime();
    }
}
