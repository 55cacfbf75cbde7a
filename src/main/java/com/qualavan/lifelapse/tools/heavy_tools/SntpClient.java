/*
 * Queries an NTP server once over UDP and derives the current time from its reply. requestTime
 * stamps the request with the local clock, measures the round trip on the monotonic
 * elapsed-realtime clock, and combines the server's receive and transmit stamps into a clock
 * offset. getNtpTime then returns the result of the last successful call, or 0 if none has
 * succeeded.
 */
package com.qualavan.lifelapse.tools.heavy_tools;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A simple SNTP client (RFC 4330): asks an NTP server for the time once and keeps the answer,
 * corrected for the round trip.
 */
public class SntpClient {

    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /**
     * Seconds from 1900, where NTP time starts, to 1970, the Unix epoch: 70 years of 365 days plus
     * 17 leap days.
     */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private long ntpTime;

    public boolean requestTime(String host, int port, int timeout) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // The first byte packs the mode into the low 3 bits and the version into the next 3: 3
            // | (3 << 3) = 27.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            // The wall clock gives the send time, while elapsedRealtime measures the round trip,
            // so a wall-clock change during the wait does not skew it.
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            // The send time goes into the transmit field; the server echoes it back as the
            // originate stamp read below.
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));

            // The reply is read into the same buffer, overwriting the request.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // A zero transmit stamp means the server supplied no time, so the reply is rejected.
            if (transmitTime == 0) return false;

            // The offset is ((receive - originate) + (transmit - reply)) / 2; e.g., originate
            // 1000, receive 1600, transmit 1610 and reply 1010 give (600 + 600) / 2 = 600, so
            // ntpTime = 1610.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The server's time in epoch milliseconds when the answer came. */
    public long getNtpTime() {
        return ntpTime;
    }

    /**
     * Reads 4 bytes as an unsigned big-endian value; masking with 0xFFL stops bytes above 127 from
     * sign-extending.
     */
    private static long read32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // An all-zero stamp is returned as 0 rather than converted, which requestTime treats as no
        // answer.
        if (seconds == 0 && fraction == 0) return 0;
        // The fraction counts units of 2^-32 s, so multiplying by 1000 and shifting right 32 gives
        // milliseconds; e.g., a fraction of 2^31 gives 500.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) >>> 32);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        // Milliseconds become a 32-bit fraction: 500 ms gives (500 << 32) / 1000 = 2^31.
        long fraction = (milliseconds << 32) / 1000L;
        // Bytes are filled from the end backwards, lowest byte first, so each field ends up
        // big-endian.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            seconds >>= 8;
        }
        for (int i = 7; i >= 4; i--) {
            buffer[offset + i] = (byte) fraction;
            fraction >>= 8;
        }
    }
}
