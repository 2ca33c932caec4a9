/*
 * Turns epoch milliseconds into text and into calendar fields, both read in the JVM's default time
 * zone.
 */
package com.startapp.networkTest.utils;

import com.startapp.networkTest.utils.dates.DateTimeParts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The instant in the default time zone: "yyyy-MM-dd HH:mm:ss.SSS" for tableau, else ISO 8601
     * with the zone's offset, such as "2026-08-01T14:30:00.000+02:00".
     */
    public static String formatTimestamp(long millis, boolean tableau) {
        String pattern = tableau ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
        // not safe to share across threads. Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static DateTimeParts toDateTimeParts(long millis) {
        // Calendar.getInstance uses the default zone, so the same millis give other fields under
        // another zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        DateTimeParts parts = new DateTimeParts();
        parts.year = calendar.get(Calendar.YEAR);
        // Calendar counts months from 0, so January becomes 1 here.
        parts.month = calendar.get(Calendar.MONTH) + 1;
        parts.day = calendar.get(Calendar.DAY_OF_MONTH);
        parts.hour = calendar.get(Calendar.HOUR_OF_DAY);
        parts.minute = calendar.get(Calendar.MINUTE);
        parts.second = calendar.get(Calendar.SECOND);
        parts.millisecond = calendar.get(Calendar.MILLISECOND);
        return parts;
    }
}
