package com.startapp.networkTest.utils.dates;

/**
 * An instant's calendar fields in the default time zone; month runs from 1 to 12.
 */
public class DateTimeParts {
    public int year;
    public int month;
    public int day;
    /**
     * 0 to 23, from HOUR_OF_DAY.
     */
    public int hour;
    public int minute;
    public int second;
    /**
     * 0 to 999.
     */
    public int millisecond;
}
