/*
 * Supplies the current time from the best available source: a GPS fix, then an NTP sync, then the
 * device clock. Each fix is stored as a wall-clock value paired with the
 * SystemClock.elapsedRealtime() reading taken at the same moment. The current time is that value
 * plus the elapsed time since, so it keeps advancing even if the user changes the device clock.
 * Both getters share one instance from SdkComponents and start a background NtpSyncTask when the
 * NTP result is missing or more than 8 hours old.
 */
package com.startapp.networkTest.time;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.startapp.networkTest.SdkComponents;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.utils.DateUtils;
import com.startapp.networkTest.utils.dates.DateTimeParts;

import java.util.TimeZone;

public class NtpClock {

    private static final String TAG = "NtpClock";

    /**
     * Set and cleared by NtpSyncTask, so a second sync task is not started while one is running.
     */
    private boolean syncInProgress = false;
    /**
     * Written last by the sync task, so any thread that reads true also sees the ntpSyncElapsed
     * and ntpTimeMillis values written before it.
     */
    private volatile boolean synced = false;
    /**
     * Never written in this class; the GPS fields are public so other code can record a fix, and
     * -1 in gpsFixElapsed means no fix yet.
     */
    public boolean gpsFixed = false;
    private volatile long ntpSyncElapsed = -1L;
    private volatile long ntpTimeMillis = -1L;
    public long gpsFixElapsed = -1L;
    public long gpsFixTimeMillis = -1L;
    /**
     * Failures here only mean a failed request; they throttle new attempts in syncNtpIfDue for 30
     * seconds.
     */
    private long lastFailedSyncMillis;

    private NtpClient ntpClient;

    public  NtpClock() {
        ntpClient = new NtpClient();
        if (SdkComponents.instance.config.NTP_SYNC_ENABLED) {
            new NtpSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public static TimeInfo getTimeInfo() {
        NtpClock clock = SdkComponents.getNtpClock();

        TimeInfo ti = new TimeInfo();
        long ts;

        ti.IsSynced = clock.synced || clock.gpsFixed;

        // GPS wins only when its fix is newer than the NTP sync; with no NTP sync ntpSyncElapsed
        // is -1, so any fix with gpsFixElapsed of 0 or more is chosen.
        if (clock.gpsFixed && (clock.gpsFixElapsed > clock.ntpSyncElapsed)) {

            ti.TimeSource = TimeSources.GPS;
            ts = clock.gpsFixTimeMillis + (SystemClock.elapsedRealtime() - clock.gpsFixElapsed);
            // Positive drift means the device clock is ahead; for example, device 1,003,500
            // against extrapolated 1,003,000 gives 500.
            ti.DeviceDriftMillis = System.currentTimeMillis() - ts;
            ti.MillisSinceLastSync = ts - clock.gpsFixTimeMillis;

            // 8*3600*1000 is 28,800,000 ms, or 8 hours, after which a resync is requested while
            // this value is still returned.
            if (SystemClock.elapsedRealtime() - clock.ntpSyncElapsed > 8*3600L * 1000L) clock.syncNtpIfDue();
        }
        else if (clock.synced) {

            ti.TimeSource = TimeSources.NTP;

            if (SystemClock.elapsedRealtime() - clock.ntpSyncElapsed > 8*3600L * 1000L) clock.syncNtpIfDue();

            // For example, NTP time 1,000,000 taken at elapsed 2,000, now at elapsed 5,000, gives
            // 1,003,000, and MillisSinceLastSync gives 3,000.
            ts = clock.ntpTimeMillis + (SystemClock.elapsedRealtime() - clock.ntpSyncElapsed);
            ti.DeviceDriftMillis = System.currentTimeMillis() - ts;
            ti.MillisSinceLastSync = ts - clock.ntpTimeMillis;
        }
        else {

            // Drift and time since sync are not set here, so they keep whatever values a new
            // TimeInfo holds.
            ti.TimeSource = TimeSources.Device;

            clock.syncNtpIfDue();

            ts = System.currentTimeMillis();
        }

        ti.TimestampTableau = DateUtils.formatTimestamp(ts, true);
        ti.TimestampDateTime = DateUtils.formatTimestamp(ts, false);
        // The zone offset in ms is turned into hours, so 5,400,000 becomes 1.5.
        ti.TimestampOffset = TimeZone.getDefault().getOffset(ts) / 1000f / 60f / 60f;
        ti.TimestampMillis = ts;

        DateTimeParts dtp = DateUtils.toDateTimeParts(ts);

        ti.year = dtp.year;
        ti.month = dtp.month;
        ti.day = dtp.day;
        ti.hour = dtp.hour;
        ti.minute = dtp.minute;
        ti.second = dtp.second;
        ti.millisecond = dtp.millisecond;

        return ti;
    }

    /**
     * Uses the same source choice and extrapolation as getTimeInfo but returns only the
     * millisecond value.
     */
    public static long getCurrentTimeMillis() {
        NtpClock clock = SdkComponents.getNtpClock();

        if (clock.gpsFixed && (clock.gpsFixElapsed > clock.ntpSyncElapsed)) {
            if (SystemClock.elapsedRealtime() - clock.ntpSyncElapsed > 8*3600L * 1000L) clock.syncNtpIfDue();

            return clock.gpsFixTimeMillis + (SystemClock.elapsedRealtime() - clock.gpsFixElapsed);
        }
        else if (clock.synced) {
            if (SystemClock.elapsedRealtime() - clock.ntpSyncElapsed > 8*3600L * 1000L) clock.syncNtpIfDue();

            return clock.ntpTimeMillis + (SystemClock.elapsedRealtime() - clock.ntpSyncElapsed);
        }
        else {
            clock.syncNtpIfDue();

            return System.currentTimeMillis();
        }
    }

    private void syncNtpIfDue() {

        // Skips when syncing is off, a task is already running, or the last failed request was 30
        // seconds ago or less.
        if (!SdkComponents.instance.config.NTP_SYNC_ENABLED || syncInProgress || (SystemClock.elapsedRealtime() - lastFailedSyncMillis) <= 30*1000L)
            return;

        new NtpSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final class NtpSyncTask extends AsyncTask {

        private NtpSyncTask() {
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background work, so the flag is set
            // before any later check.
            syncInProgress = true;
        }

        @Override
        protected Void doInBackground(Object[] params) {

            try {
                if (ntpClient.requestTime("0.de.pool.ntp.org")) {
                    long currentTimeMillis = ntpClient.ntpTime;

                    // A result outside these fixed bounds is dropped without marking the clock
                    // synced and without recording a failure.
                    if (currentTimeMillis > 1458564533202L &&
                            currentTimeMillis < 3468524400000L) { // Feasibility check

                        // The elapsed reading is taken right after the reply, so it pairs with
                        // ntpTime for the extrapolation in both getters.
                        ntpSyncElapsed = SystemClock.elapsedRealtime();
                        ntpTimeMillis = currentTimeMillis;

                        synced = true;
                    }
                } else {
                    lastFailedSyncMillis = SystemClock.elapsedRealtime();
                }
            }
            catch (Exception ignored) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object ignored) {
            // Cleared on the UI thread after every run, whether the sync worked or not.
            syncInProgress = false;
        }
    }
}
