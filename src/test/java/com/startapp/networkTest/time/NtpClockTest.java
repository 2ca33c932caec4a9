/*
 * Drives NtpClock through its three sources in one run: the device clock before any sync, NTP once
 * a local UDP server on port 123 answers, then GPS once a fix newer than that sync appears. Idling
 * Robolectric's main looper advances the clock and runs posted work, and a private flag read by
 * reflection shows when a sync is running. The second test checks that NtpClient reports failure
 * instead of throwing.
 */
package com.startapp.networkTest.time;

import android.os.SystemClock;

import com.startapp.networkTest.SdkComponents;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The NTP pool's name points at 127.0.0.1 (src/test/resources/hosts); the tests answer there. */
@RunWith(RobolectricTestRunner.class)
public class NtpClockTest {

    /** 2030-01-01T00:00:00Z, the time the test server answers. */
    private static final long SERVER_TIME = 1893456000000L;

    @Test
    public void choosesTheDeviceClockThenNtpThenANewerGpsFix() throws Exception {
        // Kolkata is UTC+05:30, so SERVER_TIME's midnight UTC reads 05:30 locally and the offset
        // is 5.5 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));

        TimeInfo device = NtpClock.getTimeInfo();
        assertEquals(TimeSources.Device, device.TimeSource);
        assertFalse(device.IsSynced);
        assertEquals(System.currentTimeMillis(), device.TimestampMillis, 1000);
        NtpClock clock = SdkComponents.getNtpClock();
        Field syncInProgress = NtpClock.class.getDeclaredField("syncInProgress");
        syncInProgress.setAccessible(true);
        // Waits up to 250 × 20 ms, which is 5 s and matches NtpClient's socket timeout; each idle
        // lets work posted to the main looper run.
        for (int i = 0; i < 250 && syncInProgress.getBoolean(clock); i++) { // the first sync, which finds no server
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }

        // Bound before the next sync so that its request finds a listener.
        try (DatagramSocket server = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"))) {
            Thread answering = answerOnce(server);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31)); // past the backoff after the failed sync
            TimeInfo ntp = NtpClock.getTimeInfo();
            // Polls because the sync runs asynchronously; getTimeInfo is read again after each
            // idle.
            for (int i = 0; i < 250 && ntp.TimeSource != TimeSources.NTP; i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
                ntp = NtpClock.getTimeInfo();
            }
            answering.join(1000);
            assertEquals(TimeSources.NTP, ntp.TimeSource);
            assertTrue(ntp.IsSynced);
            assertEquals(SERVER_TIME, ntp.TimestampMillis, 1000);
            // Drift is expected to be device time minus corrected time.
            assertEquals(System.currentTimeMillis() - ntp.TimestampMillis, ntp.DeviceDriftMillis, 1000);
            assertTrue(ntp.TimestampTableau.startsWith("2030-01-01 05:30:0"));
            assertTrue(ntp.TimestampDateTime.startsWith("2030-01-01T05:30:0"));
            assertTrue(ntp.TimestampDateTime.endsWith("+05:30"));
            assertEquals(5.5f, ntp.TimestampOffset, 0f);
            assertEquals(2030, ntp.year);
            assertEquals(1, ntp.month);
            assertEquals(1, ntp.day);
            assertEquals(5, ntp.hour);
            assertEquals(30, ntp.minute);
        }

        clock.gpsFixed = true;
        clock.gpsFixTimeMillis = SERVER_TIME + 60000;
        // An elapsed time of 0 predates the NTP sync, so the fix must not win.
        clock.gpsFixElapsed = 0; // older than the NTP sync
        assertEquals(TimeSources.NTP, NtpClock.getTimeInfo().TimeSource);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // From here elapsedRealtime advances only with idleFor, so the fix is exactly 2000 ms old
        // when it is read.
        clock.gpsFixElapsed = SystemClock.elapsedRealtime();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        TimeInfo gps = NtpClock.getTimeInfo();
        assertEquals(TimeSources.GPS, gps.TimeSource);
        // Fix time plus the time since the fix: SERVER_TIME + 60000 + 2000.
        assertEquals(SERVER_TIME + 62000, gps.TimestampMillis);
        assertEquals(2000, gps.MillisSinceLastSync);
        assertEquals(SERVER_TIME + 62000, NtpClock.getCurrentTimeMillis());
    }

    @Test
    public void requestFailsWhenNoServerAnswers() {
        assertFalse(new NtpClient().requestTime("0.de.pool.ntp.org"));
        // The .invalid domain never resolves, which covers the unknown-host path.
        assertFalse(new NtpClient().requestTime("unknown.host.invalid"));
    }

    /** Answers one SNTP request with SERVER_TIME as its receive and transmit times. */
    private static Thread answerOnce(final DatagramSocket server) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatagramPacket request = new DatagramPacket(new byte[48], 48);
                    server.receive(request);
                    byte[] answer = new byte[48];
                    answer[0] = 4 << 3 | 4; // version 4, mode 4 (server)
                    answer[1] = 1; // stratum
                    // Echoes the request's transmit time into the originate field, as an SNTP
                    // server does.
                    System.arraycopy(request.getData(), 40, answer, 24, 8);
                    long seconds = SERVER_TIME / 1000 + 2208988800L;
                    for (int i = 0; i < 4; i++) {
                        // The receive and transmit times are equal, with a zero fraction, so the
                        // server's processing time is 0 and NtpClient's result is SERVER_TIME plus
                        // half the local round trip.
                        answer[32 + i] = answer[40 + i] = (byte) (seconds >> (24 - 8 * i));
                    }
                    server.send(new DatagramPacket(answer, 48, request.getSocketAddress()));
                } catch (Exception e) {
                    // An exception here ends only this thread; the test then fails on its
                    // TimeSource check.
                    throw new RuntimeException(e);
                }
            }
        });
        thread.start();
        return thread;
    }
}
