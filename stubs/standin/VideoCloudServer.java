/*
 * Stand-in for the video cloud (video info, secure info, media files, play token, questions, PPT json
 * and images, e-logs, QoS and view logs, snapshots), which can't be had here. A small HTTP server on the JDK's
 * com.sun.net.httpserver that answers from a data folder:
 *
 *   accounts.properties   <userId or child appId>=<secret key>
 *   <vid>/info.json       the video's info; "${server}" in it (and in .m3u8 files) becomes this server's address
 *   <vid>/questions.json  a JSON array of questions
 *   <vid>/ppt.json        the PPT pages
 *   <vid>/<file>          media files, served at /media/<vid>/<file>
 *   <vid>/<vid32>_<br>.key  an encrypted video's key, served at /playsafe/<vid32>_<br>.key to a signed request or a valid token
 *                          (as the query parameter or the header "token")
 *
 * /snapshot?vid&level&second&sign answers a PNG frame of a video at a second up to the info's "duration": the
 * video's colour (from its vid's MD5) with a bar as long as the second's share of the duration. Its sign is
 * MD5(vid + level + second + "polyvsnapshot"), as the screenshot helper makes it.
 * Signs are checked with the account's secret, as MD5(secret + data + secret) in upper case; tokens are
 * issued with an expiry; the logs it is sent are kept (received(route)).
 * By hand: mvn -q compile && java -cp target/classes standin.VideoCloudServer <data folder> [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class VideoCloudServer {
    public static final long TOKEN_LIFE_MILLIS = 10 * 60 * 1000;

    private final File data;
    private final HttpServer server;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    public VideoCloudServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        VideoCloudServer s = new VideoCloudServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("video cloud stand-in at " + s.address());
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What was sent to a route: "videojson", "secure", "exam", "ppt", "token", "elog", "liveElog", "qos", "view", "media", "key", "snapshot", and "refused" for logs whose sign is refused.
     */
    public List<String> received(String route) {
        return received.computeIfAbsent(route, k -> Collections.synchronizedList(new ArrayList<String>()));
    }

    public boolean isTokenValid(String token) {
        Long expiry = token == null ? null : tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Matcher m;
            if ((m = Pattern.compile("^/(videojson|secure)/([^/]+)\\.json$").matcher(path)).matches()) {
                record(m.group(1), path);
                videoInfo(ex, m.group(2));
            } else if (path.equals("/uc/exam/get")) {
                record("exam", query.get("vid"));
                sendFile(ex, new File(data, query.get("vid") + "/questions.json"), "[]");
            } else if ((m = Pattern.compile("^/pptjson/([^/]+)\\.js$").matcher(path)).matches()) {
                record("ppt", m.group(1));
                sendFile(ex, new File(data, m.group(1) + "/ppt.json"), null);
            } else if (path.equals("/service/v1/token") || path.equals("/service/v2/token/create-child")) {
                record("token", body);
                token(ex, form(body));
            } else if ((m = Pattern.compile("^/v2/elog/([^/]+)/store$").matcher(path)).matches()) {
                Map<String, String> f = form(body);
                boolean child = f.containsKey("appId");
                String secret = secret(child ? f.get("appId") : owner(m.group(1)));
                String signed = child ? "appId" + f.get("appId") + "ltype2ptime" + f.get("ptime")
                        : "log=" + f.get("log") + "&ltype=2&ptime=" + f.get("ptime");
                logRoute(ex, "elog", f, secret, signed);
            } else if (Pattern.compile("^/live/v2/channels/[^/]+/elog$").matcher(path).matches()) {
                Map<String, String> f = form(body);
                String secret = secret(f.get("appId"));
                logRoute(ex, "liveElog", f, secret, "appId" + f.get("appId") + "ltype52timestamp" + f.get("timestamp"));
            } else if (path.startsWith("/qos") || path.startsWith("/v2/view")) {
                record(path.startsWith("/qos") ? "qos" : "view", path + "?" + ex.getRequestURI().getRawQuery() + " " + body);
                send(ex, 200, "{\"code\":200}");
            } else if ((m = Pattern.compile("^/playsafe/((?:\\w+_)?(\\w{32})_\\d)\\.key$").matcher(path)).matches()) {
                record("key", m.group(1));
                key(ex, m.group(1), m.group(2), query);
            } else if ((m = Pattern.compile("^/media/([^/]+)/(.+)$").matcher(path)).matches()) {
                record("media", path + (query.isEmpty() ? "" : "?" + ex.getRequestURI().getRawQuery()));
                media(ex, m.group(1), m.group(2), query);
            } else if (path.equals("/snapshot")) {
                record("snapshot", ex.getRequestURI().getRawQuery());
                snapshot(ex, query);
            } else {
                send(ex, 404, "");
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e));
        }
    }

    private void videoInfo(HttpExchange ex, String vid) throws Exception {
        File info = new File(data, vid + "/info.json");
        if (!info.isFile()) {
            send(ex, 404, "");
        } else if (secret(owner(vid)) == null) {
            send(ex, 200, "{\"code\":403,\"message\":\"no such account\"}");
        } else {
            String text = read(info);
            send(ex, 200, "{\"code\":200,\"body\":\"" + (text.trim().isEmpty() ? "" : encrypt(vid, text)) + "\"}");
        }
    }

    private void token(HttpExchange ex, Map<String, String> f) throws IOException {
        boolean child = f.containsKey("appId");
        String id = child ? f.get("appId") : f.get("userId");
        StringBuilder signed = new StringBuilder();
        append(signed, "extraParams", f);
        if (child) {
            append(signed, "appId", f);
            append(signed, "ts", f);
        } else {
            append(signed, "ts", f);
            append(signed, "userId", f);
        }
        append(signed, "videoId", f);
        append(signed, "viewerId", f);
        append(signed, "viewerName", f);
        if (!new File(data, f.get("videoId") + "/info.json").isFile() || !signedBy(secret(id), signed.toString(), f.get("sign"))) {
            send(ex, 200, "{\"code\":403,\"status\":\"error\",\"message\":\"sign error\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() + TOKEN_LIFE_MILLIS;
        tokens.put(token, expiry);
        send(ex, 200, "{\"code\":200,\"status\":\"success\",\"message\":\"\",\"data\":{\"token\":\"" + token
                + "\",\"expiredTime\":" + expiry + "}}");
    }

    private void logRoute(HttpExchange ex, String route, Map<String, String> f, String secret, String signed) throws IOException {
        if (!signedBy(secret, signed, f.get("sign"))) {
            record("refused", route + " " + f.get("log"));
            send(ex, 403, "{\"code\":403,\"message\":\"sign error\"}");
            return;
        }
        record(route, f.get("log"));
        send(ex, 200, "{\"code\":200}");
    }

    private void key(HttpExchange ex, String keyName, String vid32, Map<String, String> query) throws IOException {
        File[] dirs = data.listFiles((dir, name) -> name.startsWith(vid32 + "_"));
        File file = dirs == null || dirs.length == 0 ? null : new File(dirs[0], keyName + ".key");
        if (!isTokenValid(query.get("token")) && !isTokenValid(ex.getRequestHeaders().getFirst("token")) && !signedBy(secret(owner(vid32)), "ts" + query.get("ts") + "videoId" + keyName, query.get("sign"))) {
            send(ex, 403, "");
        } else if (file == null || !file.isFile()) {
            send(ex, 404, "");
        } else {
            sendBytes(ex, file);
        }
    }

    private void media(HttpExchange ex, String vid, String name, Map<String, String> query) throws IOException {
        // a signed playlist address (unencrypted hls) must carry the sign of its time and video
        if (query.containsKey("sign") && !signedBy(secret(owner(vid)), "ts" + query.get("ts") + "videoId" + vid, query.get("sign"))) {
            send(ex, 403, "");
            return;
        }
        File file = new File(data, vid + "/" + name);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
            send(ex, 404, "");
        } else if (name.endsWith(".m3u8")) {
            send(ex, 200, read(file));
        } else {
            sendBytes(ex, file);
        }
    }

    private void snapshot(HttpExchange ex, Map<String, String> query) throws IOException {
        String vid = query.get("vid");
        File info = new File(data, vid + "/info.json");
        if (!md5(vid + query.get("level") + query.get("second") + "polyvsnapshot").equalsIgnoreCase(String.valueOf(query.get("sign")))) {
            send(ex, 403, "sign error");
            return;
        }
        if (!info.isFile()) {
            send(ex, 404, "no such video");
            return;
        }
        Matcher durationMatch = Pattern.compile("\"duration\"\\s*:\\s*\"?([\\d.]+)").matcher(read(info));
        double duration = durationMatch.find() ? Double.parseDouble(durationMatch.group(1)) : 0;
        int second = Integer.parseInt(query.get("second"));
        if (second > duration) {
            send(ex, 400, "second out of the video");
            return;
        }
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(md5(vid).substring(0, 6), 16)));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.fillRect(0, 80, duration == 0 ? 0 : (int) Math.round(160 * second / duration), 10);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void sendBytes(HttpExchange ex, File file) throws IOException {
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private void sendFile(HttpExchange ex, File file, String whenMissing) throws IOException {
        if (file.isFile()) {
            send(ex, 200, read(file));
        } else if (whenMissing != null && file.getParentFile().isDirectory()) {
            send(ex, 200, whenMissing);
        } else {
            send(ex, 404, "");
        }
    }

    private void record(String route, String what) {
        received(route).add(what);
    }

    private String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${server}", address());
    }

    private String secret(String id) throws IOException {
        Properties accounts = new Properties();
        File file = new File(data, "accounts.properties");
        if (id == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            accounts.load(in);
        }
        return accounts.getProperty(id);
    }

    private static String owner(String vid) {
        return vid.length() < 10 ? vid : vid.substring(0, 10);
    }

    private static void append(StringBuilder signed, String key, Map<String, String> f) {
        String value = f.get(key);
        if (value != null && !value.isEmpty()) {
            signed.append(key).append(value);
        }
    }

    private static boolean signedBy(String secret, String signed, String sign) {
        return secret != null && md5(secret + signed + secret).equalsIgnoreCase(String.valueOf(sign));
    }

    /**
     * The info body: AES/CBC/PKCS5Padding in hex, keyed by the first 16 characters of the vid's MD5, with the last 16 as IV.
     */
    static String encrypt(String vid, String text) throws Exception {
        String key = md5(vid);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(key.substring(16).getBytes(StandardCharsets.UTF_8)));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
