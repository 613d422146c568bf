/*
 * init, getInstance and release keep one proxy at a time. The first createUrl binds a server
 * socket on a free port and starts a thread that accepts connections. Each later call only
 * registers its file under a new numeric key. Each connection gets its own thread in answer, which
 * reads the request line and skips the headers. It then finds the file by the first path segment
 * and writes either a 404 or a 200 with the file's bytes, closing the connection after one answer.
 * release closes the server socket, which ends the accept loop.
 */
package com.hpplay.sdk.source.proxy;

import android.net.Uri;
import android.text.TextUtils;

import com.hpplay.common.utils.LeLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves local files to receivers over HTTP: each file gets a URL on this phone's address, and the
 * server, started with the first URL, answers a GET (or HEAD) for it with the whole file.
 */
public class LocalMediaProxy {
    private static final String TAG = "LocalMediaProxy";
    /**
     * The address receivers reach this phone at, which the server listens on: null for its
     * network's (site-local IPv4) address.
     */
    public static String sHost;
    private static LocalMediaProxy sInstance;
    /**
     * The keys are "1", "2" and so on. Client threads read this map while createUrl writes it.
     */
    private final Map<String, File> files = new ConcurrentHashMap<>();
    private ServerSocket server;

    public static synchronized void init() {
        if (sInstance == null) {
            sInstance = new LocalMediaProxy();
        }
    }

    public static synchronized LocalMediaProxy getInstance() {
        return sInstance;
    }

    /**
     * Stops serving; init makes a new proxy.
     */
    public static synchronized void release() {
        if (sInstance != null) {
            sInstance.close();
            sInstance = null;
        }
    }

    /**
     * The URL receivers fetch the file at, or null when the server can't start.
     */
    public synchronized String createUrl(String localPath) {
        File file = new File(localPath);
        try {
            if (server == null) {
                String host = sHost != null ? sHost : networkAddress();
                // Port 0 lets the system pick a free port, and 50 is the backlog. The server
                // listens only on that one address.
                final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName(host));
                server = socket;
                // The server is started only while there is none, and later files share it. The
                // thread gets the socket itself, not the field.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "media-proxy").start();
            }
            // The first file gets "1" and the second "2". Entries are never removed, so each key
            // is new, and the same path added twice gets two keys.
            String key = String.valueOf(files.size() + 1);
            files.put(key, file);
            return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/" + key + "/"
                    + Uri.encode(file.getName());
        } catch (IOException e) {
            LeLog.w(TAG, "can't serve " + localPath, e);
            return null;
        }
    }

    /**
     * Closing the server makes the pending accept throw, which ends serve. Answers already being
     * written go on.
     */
    private synchronized void close() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            LeLog.w(TAG, e);
        }
    }

    private void serve(ServerSocket socket) {
        try {
            // The loop ends only when accept throws, as it does once close has closed the socket.
            while (true) {
                final Socket client = socket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        answer(client);
                    }
                }, "media-proxy-client").start();
            }
        } catch (IOException e) {
            LeLog.d(TAG, "proxy closed");
        }
    }

    private void answer(Socket client) {
        // The socket is closed after every answer, as the Connection: close header says.
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // A stream that ends before any line yields "null", which has no path and so gets a
            // 404.
            String[] request = String.valueOf(in.readLine()).split(" ");
            // The loop stops at the blank line after the headers, or at the end of the stream,
            // where readLine gives null.
            while (!TextUtils.isEmpty(in.readLine())) {
                // the headers say nothing the answer needs
            }
            // "GET /1/my%20song.mp3 HTTP/1.1" gives request[1] "/1/my%20song.mp3", which splits
            // into "", "1" and "my%20song.mp3", so path[1] is "1".
            String[] path = request.length > 1 ? request[1].split("/") : new String[0];
            File file = path.length > 1 ? files.get(path[1]) : null;
            OutputStream out = socket.getOutputStream();
            // A file that was deleted, or that is a directory, gets a 404 even though its key is
            // known.
            if (file == null || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // The type is guessed from the file name's extension; an unknown one is sent as
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // HEAD gets the same headers, Content-Length included, but no body. Any other method
            // gets the whole file.
            if (!"HEAD".equals(request[0])) {
                try (InputStream media = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = media.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            LeLog.w(TAG, e);
        }
    }

    /**
     * This phone's address on its local network; the loopback address when it has none.
     */
    private static String networkAddress() throws IOException {
        // The result is the first site-local IPv4 address of the first interface that is up and
        // not loopback, in the order the system lists them.
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (face.isUp() && !face.isLoopback()) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        }
        // With the loopback address, only this phone can reach the server.
        return "127.0.0.1";
    }
}
