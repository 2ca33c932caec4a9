/*
 * Names where a corrected time came from, as TimeInfo.TimeSource records it.
 */
package com.startapp.networkTest.enums;

public enum TimeSources {
    Device,
    GPS,
    NTP
}
