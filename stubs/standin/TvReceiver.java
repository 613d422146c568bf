/*
 * Stand-in for TV receivers on the local network (devices), which can't be had here. It answers the
 * SDK's discovery search, an SSDP-style "M-SEARCH" datagram, on 127.0.0.1: for each receiver it keeps
 * it sends back one datagram "HTTP/1.1 200 OK" with the receiver's properties as "key: value" lines
 * (name, uid, lelinkport, ...), as if each receiver on the network had answered from this address.
 * Tests start it in-process and point BrowserAdapter.sSearchHost and sSearchPort at it.
 * A receiver kept with serve() also takes the players' commands on its own HTTP server on 127.0.0.1
 * (its "lelinkport"): the connect (GET /server-info, answered with its properties), AirPlay's
 * (/play, /rate, /scrub, /volume, /stop, and /danmuku), UPnP's SOAP actions (/AVTransport/control,
 * /RenderingControl/control), JSON messages (/message) and /relevant-info. It keeps the state they
 * set (Device.state: url, state, position, volume; loaded, the bytes of a media on 127.0.0.1 it
 * fetched), refuses a command its state does not allow (409), and refuses all while refuse is set (403).
 * By hand: java -cp target/classes:<gson jar> standin.TvReceiver [port] [name:uid:lelinkport or protocols]...
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvReceiver {
    private final DatagramSocket socket;
    private final List<Map<String, String>> receivers = new CopyOnWriteArrayList<>();
    private final AtomicInteger answered = new AtomicInteger();
    private final List<Device> devices = new CopyOnWriteArrayList<>();

    public TvReceiver(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        Thread thread = new Thread(this::serve, "tv-receiver");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        TvReceiver receiver = new TvReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split(":");
            Map<String, String> properties = new LinkedHashMap<>();
            properties.put("name", p[0]);
            properties.put("uid", p[1]);
            if (p[2].matches("\\d+")) {
                properties.put("lelinkport", p[2]);
                receiver.add(properties);
            } else {
                properties.put("protocols", p[2]);
                System.out.println(p[0] + " takes commands at 127.0.0.1:" + receiver.serve(properties).properties.get("lelinkport"));
            }
        }
        System.out.println("receiver stand-in at 127.0.0.1:" + receiver.port());
        // its threads are daemons, for the tests; by hand it serves until it is stopped
        Thread.currentThread().join();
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

    /**
     * Keeps a receiver that takes commands: its server starts on an ephemeral port, which becomes
     * its "lelinkport".
     */
    public Device serve(Map<String, String> properties) throws IOException {
        Device device = new Device(properties);
        device.server.createContext("/", ex -> handle(device, ex));
        device.server.start();
        properties.put("lelinkport", String.valueOf(device.server.getAddress().getPort()));
        devices.add(device);
        add(properties);
        return device;
    }

    public void stop() {
        socket.close();
        devices.forEach(device -> device.server.stop(0));
    }

    private static String lines(Map<String, String> properties) {
        StringBuilder lines = new StringBuilder();
        properties.forEach((key, value) -> lines.append(key).append(": ").append(value).append("\r\n"));
        return lines.toString();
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
                    byte[] bytes = ("HTTP/1.1 200 OK\r\n" + lines(receiver) + "\r\n").getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(bytes, bytes.length, search.getSocketAddress()));
                }
                answered.incrementAndGet();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private static final Pattern SOAP_ARGUMENT = Pattern.compile("<(CurrentURI|Target|DesiredVolume)>([^<]*)<");

    private static void handle(Device tv, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(VideoCloudServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String[] answer = {""};
        int status;
        try {
            status = tv.refuse ? 403 : command(tv, ex, path, body, answer);
        } catch (RuntimeException e) {
            status = 400;
            answer[0] = String.valueOf(e);
        }
        VideoCloudServer.send(ex, status, answer[0]);
    }

    /**
     * Carries out a command; its answer's status is returned, its body put in answer[0].
     */
    private static int command(Device tv, HttpExchange ex, String path, String body, String[] answer) throws IOException {
        Map<String, String> query = VideoCloudServer.form(ex.getRequestURI().getRawQuery());
        switch (path) {
            case "/server-info":
                answer[0] = lines(tv.properties);
                return 200;
            case "/play":
                Matcher location = Pattern.compile("Content-Location: (.*)").matcher(body);
                return tv.apply("play", location.find() ? location.group(1).trim() : null);
            case "/rate":
                return tv.apply("0".equals(query.get("value")) ? "pause" : "resume", null);
            case "/scrub":
                return tv.apply("seek", query.get("position"));
            case "/volume":
                return query.containsKey("step") ? tv.apply("step", query.get("step")) : tv.apply("volume", query.get("value"));
            case "/stop":
            case "/danmuku":
                return tv.apply(path.substring(1), body);
            case "/message":
                JsonObject message = JsonParser.parseString(body).getAsJsonObject();
                return tv.apply(message.get("action").getAsString(), message.has("value") ? message.get("value").getAsString() : null);
            case "/relevant-info":
                tv.relevant.add(body);
                return 200;
            case "/AVTransport/control":
            case "/RenderingControl/control":
                return soap(tv, ex.getRequestHeaders().getFirst("SOAPACTION").replaceAll(".*#|\"", ""), path, body, answer);
            default:
                return 404;
        }
    }

    /**
     * A UPnP action: its name, and the one argument of it that matters.
     */
    private static int soap(Device tv, String action, String path, String body, String[] answer) {
        Matcher argument = SOAP_ARGUMENT.matcher(body);
        String value = argument.find() ? argument.group(2).replace("&amp;", "&") : null;
        if (action.equals("Seek")) {
            String[] time = value.split(":");
            value = String.valueOf(Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]));
        }
        Map<String, String> actions = new LinkedHashMap<>();
        actions.put("SetAVTransportURI", "load");
        actions.put("Play", "paused".equals(tv.state.get("state")) ? "resume" : "play");
        actions.put("Pause", "pause");
        actions.put("Seek", "seek");
        actions.put("Stop", "stop");
        actions.put("SetVolume", "volume");
        int status = action.equals("GetVolume") ? 200 : tv.apply(actions.getOrDefault(action, action), value);
        answer[0] = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
                + "Response xmlns:u=\"urn:schemas-upnp-org:service:" + path.substring(1, path.indexOf("/control")) + ":1\">"
                + (action.equals("GetVolume") ? "<CurrentVolume>" + tv.state.get("volume") + "</CurrentVolume>" : "")
                + "</u:" + action + "Response></s:Body></s:Envelope>";
        return status;
    }

    /**
     * A receiver that takes commands, and what they set.
     */
    public static class Device {
        public final Map<String, String> properties;
        /**
         * url, state (stopped, playing, paused), position (seconds), volume (of 100), loaded.
         */
        public final Map<String, String> state = new ConcurrentHashMap<>();
        public final List<String> danmuku = new CopyOnWriteArrayList<>();
        public final List<String> relevant = new CopyOnWriteArrayList<>();
        public volatile boolean refuse;
        private final HttpServer server;

        Device(Map<String, String> properties) throws IOException {
            this.properties = properties;
            state.put("volume", "50");
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }

        /**
         * The status of a command: 200 when done, 409 when the state does not allow it.
         */
        synchronized int apply(String action, String value) {
            String now = state.get("state");
            if (action.equals("load") || action.equals("play") && value != null) {
                if (value == null || value.isEmpty()) {
                    return 400;
                }
                state.put("url", value);
                state.put("position", "0");
                state.put("state", now = "stopped");
                load(value);
            }
            switch (action) {
                case "load":
                    return 200;
                case "play":
                    return set(now != null, "state", "playing");
                case "pause":
                    return set("playing".equals(now), "state", "paused");
                case "resume":
                    return set("paused".equals(now), "state", "playing");
                case "seek":
                    return set("playing".equals(now) || "paused".equals(now), "position", value);
                case "volume":
                case "step":
                    int volume = Integer.parseInt(value) + (action.equals("step") ? Integer.parseInt(state.get("volume")) : 0);
                    return set(true, "volume", String.valueOf(Math.max(0, Math.min(100, volume))));
                case "stop":
                    return set(now != null, "state", "stopped");
                case "danmuku":
                    if (!"playing".equals(now)) {
                        return 409;
                    }
                    danmuku.add(value);
                    return 200;
                default:
                    return 404;
            }
        }

        private int set(boolean allowed, String key, String value) {
            if (!allowed) {
                return 409;
            }
            state.put(key, value);
            return 200;
        }

        /**
         * Fetches a media that is on this machine, as a TV would; leaves any other alone.
         */
        private void load(String url) {
            state.remove("loaded");
            try {
                if ("127.0.0.1".equals(URI.create(url).getHost())) {
                    try (InputStream in = new URL(url).openStream()) {
                        state.put("loaded", String.valueOf(VideoCloudServer.readAll(in).length));
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                state.put("loaded", String.valueOf(e));
            }
        }
    }
}
