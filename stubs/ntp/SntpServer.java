// Stand-in for the network time servers the app asks (0.africa.pool.ntp.org, ntp4.stratum2.ru): a small SNTP server (RFC 4330) on this machine that answers with this machine's clock. The app asks the server that the setting time.server (host:port) names; start() runs this one on a free local port and points the setting at it, unless the setting already names a server.
package ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public final class SntpServer {

    private static final int PACKET_SIZE = 48;
    private static final int MODE_SERVER = 4;
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private SntpServer() {
    }

    /** Starts this server and points time.server at it, unless time.server already names a server. */
    public static synchronized void start() throws IOException {
        if (!System.getProperty("time.server", "").isEmpty()) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        DatagramSocket socket = new DatagramSocket(0, loopback);
        Thread thread = new Thread(() -> serve(socket), "sntp-server");
        thread.setDaemon(true);
        thread.start();
        System.setProperty("time.server", loopback.getHostAddress() + ":" + socket.getLocalPort());
    }

    /** Answers each request: the client's transmit time as originate time, this machine's clock as receive and transmit time. */
    private static void serve(DatagramSocket socket) {
        byte[] request = new byte[PACKET_SIZE];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(request, PACKET_SIZE);
                socket.receive(packet);
                long received = System.currentTimeMillis();
                byte[] answer = new byte[PACKET_SIZE];
                answer[0] = (byte) ((request[0] & 0x38) | MODE_SERVER); // no leap warning, the client's version
                answer[1] = 1; // stratum 1: its own clock is the reference
                answer[2] = request[2];
                answer[3] = -10; // precision about a millisecond
                System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, answer, 12, 4);
                writeTimeStamp(answer, 16, received);
                System.arraycopy(request, 40, answer, 24, 8);
                writeTimeStamp(answer, 32, received);
                writeTimeStamp(answer, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(answer, PACKET_SIZE, packet.getSocketAddress()));
            }
        } catch (IOException e) {
            socket.close();
        }
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        long fraction = ((time % 1000L) << 32) / 1000L;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) fraction;
            fraction >>= 8;
        }
    }
}
