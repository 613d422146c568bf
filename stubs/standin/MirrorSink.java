/*
 * Stand-in for the mirror sink of a TV receiver (a device), which can't be had here. On 127.0.0.1 it
 * answers, on one port, the SDK's server-info handshake ("GET /server-info": HTTP/1.1 200 with an
 * XML plist whose "vv" is the sink's mirror version, "2" for a sink that takes a phone directly) and
 * each RTSP-style step of a mirror session: OPTIONS, DESCRIBE (its display size and model), ANNOUNCE,
 * SETUP of the video and the audio (the port of each stream), RECORD, GET_PARAMETER, SET_PARAMETER,
 * FEEDBACK and TEARDOWN. It keeps the steps in order and takes the video stream (packets: length,
 * kind, time in µs, payload) and the audio stream on ports of their own. A step can be refused with
 * a status; endStreams() closes the streams, as a TV does when its user ends the mirror.
 * By hand: java -cp target/classes:<dd-plist jar> standin.MirrorSink [port] [vv]
 */
package standin;

import com.dd.plist.NSDictionary;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class MirrorSink {
    private final ServerSocket control;
    private final ServerSocket video;
    private final ServerSocket audio;
    private final String vv;
    private final List<String> steps = new CopyOnWriteArrayList<>();
    private final List<byte[]> packets = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream sound = new ByteArrayOutputStream();
    private final List<Socket> streams = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> refusals = new ConcurrentHashMap<>();

    public MirrorSink(int port, String vv) throws IOException {
        this.vv = vv;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        control = new ServerSocket(port, 10, loopback);
        video = new ServerSocket(0, 10, loopback);
        audio = new ServerSocket(0, 10, loopback);
        accept(control, this::talk);
        accept(video, this::watch);
        accept(audio, this::listen);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        MirrorSink sink = new MirrorSink(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "2");
        System.out.println("mirror sink stand-in at 127.0.0.1:" + sink.port());
        // its threads are daemons, for the tests; by hand it serves until it is stopped
        Thread.currentThread().join();
    }

    public int port() {
        return control.getLocalPort();
    }

    /**
     * Answers the step (a method, or "SETUP video" / "SETUP audio") with this status from now on.
     */
    public void refuse(String step, int status) {
        refusals.put(step, status);
    }

    /**
     * The steps taken so far: "server-info", then the methods ("SETUP video", "SETUP audio").
     */
    public List<String> steps() {
        return steps;
    }

    /**
     * The video packets taken so far: each its kind byte and payload.
     */
    public List<byte[]> packets() {
        return packets;
    }

    public byte[] sound() {
        synchronized (sound) {
            return sound.toByteArray();
        }
    }

    public void endStreams() throws IOException {
        for (Socket stream : streams) {
            stream.close();
        }
    }

    public void stop() throws IOException {
        endStreams();
        control.close();
        video.close();
        audio.close();
    }

    private void accept(ServerSocket server, Consumer<Socket> handler) {
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    if (server != control) {
                        streams.add(socket);
                    }
                    Thread connection = new Thread(() -> handler.accept(socket), "mirror-sink");
                    connection.setDaemon(true);
                    connection.start();
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }, "mirror-sink");
        thread.setDaemon(true);
        thread.start();
    }

    private void talk(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            for (String[] request = read(in); request != null; request = read(in)) {
                String[] line = request[0].split(" ");
                String step = line[1].equals("/server-info") ? "server-info"
                        : line[0].equals("SETUP") ? "SETUP " + line[1].substring(line[1].lastIndexOf('/') + 1) : line[0];
                steps.add(step);
                String headers = "CSeq: " + header(request, "CSeq") + "\r\n";
                String body = "";
                if (step.equals("server-info")) {
                    NSDictionary info = new NSDictionary();
                    info.put("vv", Integer.parseInt(vv));
                    answer(out, "HTTP/1.1 200 OK\r\n", info.toXMLPropertyList(), "");
                    continue;
                } else if (refusals.containsKey(step)) {
                    answer(out, "RTSP/1.0 " + refusals.get(step) + " Refused\r\n", "", headers);
                    continue;
                } else if (step.equals("DESCRIBE")) {
                    body = "width: 1920\r\nheight: 1080\r\nmodel: stand-in tv\r\n";
                } else if (step.startsWith("SETUP")) {
                    int port = step.endsWith("video") ? video.getLocalPort() : audio.getLocalPort();
                    headers += "Transport: TCP;mode=record;server_port=" + port + "\r\n";
                }
                answer(out, "RTSP/1.0 200 OK\r\n", body, headers);
            }
        } catch (IOException e) {
            // the phone closed the session
        }
    }

    private void watch(Socket socket) {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                byte[] packet = new byte[in.readInt() + 1];
                packet[0] = in.readByte();
                in.readLong();
                in.readFully(packet, 1, packet.length - 1);
                packets.add(packet);
            }
        } catch (IOException e) {
            // the stream ended
        }
    }

    private void listen(Socket socket) {
        byte[] buffer = new byte[4096];
        try (InputStream in = socket.getInputStream()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                synchronized (sound) {
                    sound.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // the stream ended
        }
    }

    /**
     * A request's request line and header lines (its body is read and dropped); null at the end of the connection.
     */
    private static String[] read(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        while (text.indexOf("\r\n\r\n") < 0) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            text.append((char) b);
        }
        String[] lines = text.toString().trim().split("\r\n");
        String length = header(lines, "Content-Length");
        new DataInputStream(in).readFully(new byte[length.isEmpty() ? 0 : Integer.parseInt(length)]);
        return lines;
    }

    private static String header(String[] lines, String name) {
        for (String line : lines) {
            if (line.toLowerCase().startsWith(name.toLowerCase() + ":")) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return "";
    }

    private static void answer(OutputStream out, String status, String body, String headers) throws IOException {
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        out.write((status + headers + "Content-Length: " + content.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.flush();
    }
}
