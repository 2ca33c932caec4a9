package com.startapp.networkTest;

import com.startapp.networkTest.time.NtpClock;

/**
 * The SDK's shared parts: its configuration and the one NtpClock, created on first use.
 */
public class SdkComponents {

    /**
     * Created eagerly when the class loads, so every caller sees the same config.
     */
    public static final SdkComponents instance = new SdkComponents();

    public final Config config = new Config();

    private static NtpClock ntpClock;

    public static class Config {
        /**
         * On unless changed.
         */
        public boolean NTP_SYNC_ENABLED = true;
    }

    /**
     * Synchronized so that callers racing on the first use still get one shared clock.
     */
    public static synchronized NtpClock getNtpClock() {
        if (ntpClock == null) {
            ntpClock = new NtpClock();
        }
        return ntpClock;
    }
}
