/*
 * Holds one corrected instant as NtpClock.getTimeInfo fills it: its source, sync state and drift,
 * and the same instant as text and as calendar fields.
 */
package com.startapp.networkTest.data;

import com.startapp.networkTest.enums.TimeSources;

/**
 * A corrected instant, its source and its forms, as NtpClock.getTimeInfo fills it.
 */
public class TimeInfo {
    public boolean IsSynced;
    /**
     * Stays Device until something assigns another source.
     */
    public TimeSources TimeSource = TimeSources.Device;
    public long DeviceDriftMillis;
    public long MillisSinceLastSync;
    public String TimestampTableau = "";
    public String TimestampDateTime = "";
    public float TimestampOffset;
    public long TimestampMillis;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int millisecond;
}
