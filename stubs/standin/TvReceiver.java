/*
 * Stand-in for TV receivers on the local network (devices), which can't be had here. It answers the
 * SDK's discovery search, an SSDP-style "M-SEARCH" datagram, on 127.0.0.1: for each receiver it keeps
 * it sends back one datagram "HTTP/1.1 200 OK" with the receiver's properties as "key: value" lines
 * (name, uid, lelinkport, ...), as if each receiver on the network had answered from this address.
 * Tests start it in-process and point BrowserAdapter.sSearchHost and sSearchPort at it.
 * By hand: java -cp target/classes standin.TvReceiver [port] [name:uid:lelinkport]...
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TvReceiver {
    private final DatagramSocket socket;
    private final List<Map<String, String>> receivers = new CopyOnWriteArrayList<>();
    private final AtomicInteger answered = new AtomicInteger();

    public TvReceiver(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        Thread thread = new Thread(this::serve, "tv-receiver");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws IOException {
        TvReceiver receiver = new TvReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split(":");
            Map<String, String> properties = new LinkedHashMap<>();
            properties.put("name", p[0]);
            properties.put("uid", p[1]);
            properties.put("lelinkport", p[2]);
            receiver.add(properties);
        }
        System.out.println("receiver stand-in at 127.0.0.1:" + receiver.port());
    }

    public int port() {
        return socket.getLocalPort();
    }

    /**
     * Keeps a receiver: the properties it announces.
     */
    public void add(Map<String, String> properties) {
        receivers.add(properties);
    }

    /**
     * How many searches were answered so far.
     */
    public int answered() {
        return answered.get();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                socket.receive(search);
                if (!new String(buffer, 0, search.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH")) {
                    continue;
                }
                for (Map<String, String> receiver : receivers) {
                    StringBuilder answer = new StringBuilder("HTTP/1.1 200 OK\r\n");
                    receiver.forEach((key, value) -> answer.append(key).append(": ").append(value).append("\r\n"));
                    byte[] bytes = answer.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(bytes, bytes.length, search.getSocketAddress()));
                }
                answered.incrementAndGet();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }
}
