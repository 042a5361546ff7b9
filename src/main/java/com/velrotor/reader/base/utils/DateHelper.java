/*
 * Produces and reformats publication date strings. Today, tomorrow and subtracted days are
 * computed on a calendar in the fixed server zone, not the device zone, and printed by a fresh
 * formatter per call, since a SimpleDateFormat must not be shared between threads.
 */
package com.velrotor.reader.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Publication dates are "yyyy-MM-dd" strings in the publisher's time zone.
 */
public final class DateHelper {

    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    private static final TimeZone SERVER_TIME_ZONE = TimeZone.getTimeZone("Europe/Copenhagen");

    private DateHelper() {
    }

    private static SimpleDateFormat serverFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(SERVER_TIME_ZONE);
        return format;
    }

    /**
     * Near midnight the device and server dates can differ: a device in UTC at 23:30 already gets
     * the next day here.
     */
    private static String dayFromToday(int days) {
        Calendar calendar = Calendar.getInstance(SERVER_TIME_ZONE);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return serverFormat().format(calendar.getTime());
    }

    public static String getTodaysDate() {
        return dayFromToday(0);
    }

    public static String getTomorrowsDate() {
        return dayFromToday(1);
    }

    public static String subtractDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance(SERVER_TIME_ZONE);
        calendar.setTime(date);
        // A negative count moves forward.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return serverFormat().format(calendar.getTime());
    }

    /**
     * Reformats a "yyyy-MM-dd" date with the given pattern in the device locale; a date that does
     * not parse is returned unchanged.
     */
    public static String convertYYYYMMDD2Format(String date, String pattern) {
        return formatDate(date, SERVER_DATE_FORMAT, pattern);
    }

    public static String formatDate(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.getDefault());
            // Strict parsing rejects values such as month 13 or day 32 instead of rolling them
            // over.
            from.setLenient(false);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(from.parse(date));
        } catch (ParseException | IllegalArgumentException e) {
            L.w("DateHelper", "Cannot format date " + date, e);
            return date;
        }
    }
}
