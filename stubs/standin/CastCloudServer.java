/*
 * Stand-in for the screen-cast cloud (PIN code lookup, reports, the cloud device list), which can't
 * be had here. A small HTTP server on the JDK's com.sun.net.httpserver, on 127.0.0.1, that keeps what
 * it is given and answers from it; every request is a form post:
 *
 *   /pin            code -> {"status":200,"data":{receiver}} for a code put with putPin, else status 404
 *   /report         any report; kept, answered {"status":200}
 *   /device/list    token, uid, appid -> {"status":200,"data":[devices]}, the devices of that uid and appid
 *   /device/add     ... and devices, a JSON array: each kept under its "uid" (its "ip" when it has none)
 *   /device/delete  ... and devices: each taken out the same way
 *
 * What each route was sent is kept (received(route)). Tests point CloudAPI's addresses at it.
 * By hand: java -cp target/classes:<gson jar> standin.CastCloudServer [port] [code=receiver json]...
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CastCloudServer {
    private final HttpServer server;
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JsonObject>> devices = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();

    public CastCloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CastCloudServer s = new CastCloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            s.putPin(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        System.out.println("screen-cast cloud stand-in at " + s.address());
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A receiver that registered the code: the JSON object the lookup answers with.
     */
    public void putPin(String code, String receiver) {
        pins.put(code, receiver);
    }

    /**
     * The forms a route was sent: "pin", "report", "list", "add", "delete".
     */
    public List<Map<String, String>> received(String route) {
        return received.computeIfAbsent(route, k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = VideoCloudServer.form(new String(VideoCloudServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (path.equals("/pin")) {
                received("pin").add(form);
                String receiver = form.get("code") == null ? null : pins.get(form.get("code"));
                VideoCloudServer.send(ex, 200, receiver == null ? "{\"status\":404,\"data\":{}}" : "{\"status\":200,\"data\":" + receiver + "}");
            } else if (path.equals("/report")) {
                received("report").add(form);
                VideoCloudServer.send(ex, 200, "{\"status\":200}");
            } else if (path.startsWith("/device/")) {
                String route = path.substring("/device/".length());
                received(route).add(form);
                Map<String, JsonObject> kept = devices.computeIfAbsent(form.get("appid") + "/" + form.get("uid"), k -> new LinkedHashMap<>());
                synchronized (kept) {
                    if (form.containsKey("devices")) {
                        for (JsonElement device : JsonParser.parseString(form.get("devices")).getAsJsonArray()) {
                            JsonObject object = device.getAsJsonObject();
                            String key = String.valueOf(object.has("uid") ? object.get("uid") : object.get("ip"));
                            if (route.equals("add")) {
                                kept.put(key, object);
                            } else if (route.equals("delete")) {
                                kept.remove(key);
                            }
                        }
                    }
                    JsonArray list = new JsonArray();
                    kept.values().forEach(list::add);
                    VideoCloudServer.send(ex, 200, "{\"status\":200,\"data\":" + list + "}");
                }
            } else {
                VideoCloudServer.send(ex, 404, "");
            }
        } catch (Exception e) {
            VideoCloudServer.send(ex, 500, String.valueOf(e));
        }
    }
}
