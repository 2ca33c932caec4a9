package com.startapp.networkTest.time;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A simple SNTP client (RFC 4330): one request to the host's UDP port 123.
 */
public class NtpClient {

    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MILLIS = 5000;
    private static final int PACKET_SIZE = 48;
    private static final int TRANSMIT_OFFSET = 40;
    private static final int RECEIVE_OFFSET = 32;
    /** Seconds from 1900-01-01, the NTP era's start, to 1970-01-01. */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    /** The server's time when the answer arrived, corrected for half the round trip. */
    public long ntpTime;

    /**
     * Asks the host for the time; false on any failure (unknown host, no answer, a malformed or
     * non-server reply).
     */
    public boolean requestTime(String host) {
        // The socket is closed on every path, including a timeout or a failed lookup.
        try (DatagramSocket socket = new DatagramSocket()) {
            // receive() then throws SocketTimeoutException after 5 s, which the catch turns into
            // false.
            socket.setSoTimeout(TIMEOUT_MILLIS);
            // A connected socket accepts datagrams from this host and port only.
            socket.connect(InetAddress.getByName(host), NTP_PORT);

            byte[] buffer = new byte[PACKET_SIZE];
            buffer[0] = 3 << 3 | 3; // version 3, mode 3 (client)
            long requestTime = System.currentTimeMillis();
            // A server copies this value into its originate field.
            writeTimestamp(buffer, TRANSMIT_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length));

            DatagramPacket response = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            byte[] answer = response.getData();
            // The low three bits are the mode: 4 is server, 5 broadcast.
            int mode = answer[0] & 0x7;
            // A shorter reply cannot hold the transmit timestamp at bytes 40 to 47.
            if (response.getLength() < PACKET_SIZE || (mode != 4 && mode != 5)) return false;

            long receiveTime = readTimestamp(answer, RECEIVE_OFFSET);
            long transmitTime = readTimestamp(answer, TRANSMIT_OFFSET);
            // the time spent on the network, without the server's own processing time
            long roundTrip = (responseTime - requestTime) - (transmitTime - receiveTime);
            // Example: sent at 1000, answered at 1100, server received at 5000 and sent at 5020:
            // the round trip is 100 - 20 = 80 and ntpTime is 5020 + 40 = 5060.
            ntpTime = transmitTime + roundTrip / 2;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * NTP time is 32 bits of seconds since 1900 and 32 bits of binary fraction; a fraction of
     * 0x80000000 gives 500 ms.
     */
    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    /**
     * Masking with 0xFF keeps bytes from 0x80 up from turning negative.
     */
    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }

    /**
     * Example: 1500 ms gives 1 + 2208988800 seconds and a fraction of 0x80000000. Big-endian: i =
     * 0 writes the highest byte, and the byte cast keeps only the low 8 bits.
     */
    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
