/*
 * Asks one SNTP server for the time with a single request and reply, and corrects the reply by the
 * round trip. The server is read from the system property on every call. Timestamps go into and
 * out of the 48-byte packet in NTP's 64-bit form: seconds since 1900 plus a 32-bit fraction.
 */
package com.talnebex.manmamanam.content.android.ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Network time by SNTP (RFC 4330) over UDP. The server is the system property manmamanam.ntp
 * (host:port) when set, a public pool otherwise.
 */
public class SntpClient
{
    private static final String DEFAULT_SERVER = "pool.ntp.org:123";
    private static final int TIMEOUT = 3000;
    /** Seconds from 1900 (NTP's epoch) to 1970. */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    /** Now by the server's clock, or 0 when the server cannot be reached. */
    public static long currentTimeMillis()
    {
        String server = System.getProperty("manmamanam.ntp", DEFAULT_SERVER);
        int colon = server.lastIndexOf(':');
        String host = colon < 0 ? server : server.substring(0, colon);
        // A server value with no colon uses port 123.
        int port = colon < 0 ? 123 : Integer.parseInt(server.substring(colon + 1));
        try (DatagramSocket socket = new DatagramSocket())
        {
            socket.setSoTimeout(TIMEOUT);
            // The reply is received into this same buffer, overwriting the request.
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // version 3, client mode
            long requestTime = System.currentTimeMillis();
            // The request's transmit timestamp, which the server echoes back as originate.
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), port));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            // A short reply, or one whose mode field is not 4 (server), gives 0. A reply that does
            // not arrive within TIMEOUT ms throws and also gives 0.
            if (response.getLength() < 48 || (buffer[0] & 0x7) != 4)
                return 0;
            long originate = readTimestamp(buffer, 24);
            long receive = readTimestamp(buffer, 32);
            long transmit = readTimestamp(buffer, 40);
            // The clock offset of RFC 4330, with originate standing for the request time.
            long offset = ((receive - originate) + (transmit - responseTime)) / 2;
            return responseTime + offset;
        }
        catch (IOException | RuntimeException e)
        {
            return 0;
        }
    }

    static long readTimestamp(byte[] buffer, int offset)
    {
        long seconds = read32(buffer, offset), fraction = read32(buffer, offset + 4);
        // Example: seconds of OFFSET_1900_TO_1970 + 1 and a fraction of 0x80000000 (half a second)
        // give 1000 + 500 = 1500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    static void writeTimestamp(byte[] buffer, int offset, long millis)
    {
        // Inverse of readTimestamp: 1500 ms gives seconds OFFSET_1900_TO_1970 + 1 and fraction 500
        // * 2^32 / 1000 = 0x80000000. The shifts write both big-endian, and the byte casts keep
        // only the low 32 bits.
        long seconds = millis / 1000 + OFFSET_1900_TO_1970, fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++)
        {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    private static long read32(byte[] buffer, int offset)
    {
        // Masking with 0xFFL stops sign extension of bytes at or above 0x80, so the result is
        // unsigned, from 0 to 2^32 - 1.
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16) | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }
}
