/*
 * Builds every result on a Calendar in the default time zone. It truncates to midnight or to the
 * hour, steps by calendar fields, and converts between 1-based months and Calendar's 0-based ones.
 * The format methods take the locale from the context's configuration, except formatShortDateTime
 * and formatTime, which use the default locale.
 */
package com.selmelia.tutormobile_android.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day, month and time helpers in the device time zone; months are 1 to 12, as the calendar
 * listeners report them.
 */
public class DateUtils {

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Local midnight of today.
     */
    public static Date today() {
        return truncateToDay(currentMillis());
    }

    /**
     * The current time rounded down to the full hour.
     */
    public static Date roundedHourNow() {
        return truncate(currentMillis(), false);
    }

    public static Date truncateToDay(long time) {
        return truncate(time, true);
    }

    /**
     * Example: 14:37:12.500 becomes 14:00:00.000, or 00:00:00.000 when toDay is true.
     */
    private static Date truncate(long time, boolean toDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        if (toDay) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static long startOfNextDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(truncateToDay(time));
        // Adds one calendar day, not 24 hours, and rolls over month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static long firstDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight at the start of the 1st. Month
        // 3 becomes Calendar index 2.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getTimeInMillis();
    }

    public static long oneYearFromNow() {
        Calendar calendar = Calendar.getInstance();
        // Keeps the current time of day.
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTimeInMillis();
    }

    public static boolean isToday(long time) {
        // Compares the midnights of both days, so any two times on today's local date match.
        return truncateToDay(time).getTime() == today().getTime();
    }

    public static int getMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar counts months from 0, so one is added.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static boolean isInMonth(long time, int month) {
        // Only the month is compared, so the same month of another year also matches.
        return getMonth(time) == month;
    }

    /**
     * The given day at the "HH:mm" time of day.
     */
    public static long combineDateAndTime(long day, String time) {
        // Example: "09:30" gives hour 9 and minute 30 on the given day, with seconds and
        // milliseconds staying 0. Input without ':' throws ArrayIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException.
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(truncateToDay(day));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        return calendar.getTimeInMillis();
    }

    public static String formatYearMonth(Context context, long time) {
        return format(context, "yyyy/MM", time);
    }

    public static String formatYearMonthDay(Context context, long time) {
        return format(context, "yyyy/MM/dd", time);
    }

    public static String formatWeekdayDate(Context context, long time) {
        return format(context, "yyyy/MM/dd EEE", time);
    }

    public static String formatMonthDayTime(Context context, long time) {
        return format(context, "MM/dd HH:mm", time);
    }

    public static String formatShortDateTime(long time) {
        return new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    private static String format(Context context, String pattern, long time) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A new formatter is built per call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }
}
