/*
 * Runs a loopback SNTP responder on a daemon thread that stamps each client request with this
 * machine's clock.
 */
package backend;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stands in for the public NTP server that SntpClient asks (setting manmamanam.ntp): an SNTP
 * server on a loopback UDP port that answers each client request with this machine's clock.
 */
public class Ntp implements Runnable
{
    private static final long OFFSET_1900_TO_1970 = 2208988800L;
    private final DatagramSocket socket;

    private Ntp() throws IOException
    {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    }

    static Ntp start() throws IOException
    {
        Ntp ntp = new Ntp();
        Thread thread = new Thread(ntp, "ntp");
        thread.setDaemon(true);
        thread.start();
        return ntp;
    }

    /** host:port, the form the setting takes. */
    public String address()
    {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    void stop()
    {
        socket.close();
    }

    @Override
    public void run()
    {
        byte[] buffer = new byte[48];
        while (!socket.isClosed())
        {
            try
            {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                if (request.getLength() < 48 || (buffer[0] & 0x7) != 3)
                    continue;
                long now = System.currentTimeMillis();
                // the client's transmit time comes back as the originate time
                System.arraycopy(buffer, 40, buffer, 24, 8);
                buffer[0] = (byte) ((buffer[0] & 0x38) | 4); // same version, server mode
                buffer[1] = 1; // stratum: primary reference
                // Unlike an SNTP server, this leaves poll, precision, the root fields, reference
                // ID and reference time as the client sent them, and gives the receive and
                // transmit times the same instant.
                write(buffer, 32, now);
                write(buffer, 40, now);
                socket.send(new DatagramPacket(buffer, 48, request.getSocketAddress()));
            }
            catch (IOException e)
            {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    private static void write(byte[] buffer, int offset, long millis)
    {
        long seconds = millis / 1000 + OFFSET_1900_TO_1970, fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++)
        {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
