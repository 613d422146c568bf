package com.hpplay.sdk.source.protocol;

import com.hpplay.common.utils.LeLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A TCP connection to a receiver that works off the caller's thread: it connects, sends a request
 * and reads the answer (a header block and the body its Content-Length gives) on its own thread,
 * and hands the results to callbacks there, in the order they were asked for.
 */
public class ProtocolChannel {
    private static final String TAG = "ProtocolChannel";
    private static final int TIMEOUT = 10000;
    private ExecutorService executor;
    private volatile Socket socket;

    /**
     * The result of a connect: "success", or "fail" when the receiver can't be reached.
     */
    public interface ResponseCallback {
        void onResult(String result);
    }

    public synchronized void connect(final String ip, final int port, final ResponseCallback callback) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(ip, port), TIMEOUT);
                    s.setSoTimeout(TIMEOUT);
                    socket = s;
                } catch (IOException e) {
                    LeLog.w(TAG, "connect " + ip + ":" + port, e);
                    close(s);
                    s = null;
                }
                if (callback != null) {
                    callback.onResult(s == null ? "fail" : "success");
                }
            }
        });
    }

    /**
     * Sends the request on the connection and gives the listener the answer, or null when the
     * channel is not connected or the answer does not come.
     */
    public synchronized void send(final ResponseListener listener, final byte[] request) {
        if (executor == null) {
            if (listener != null) {
                listener.onResult(null);
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                try {
                    socket.getOutputStream().write(request);
                    answer = read(socket.getInputStream());
                } catch (Exception e) {
                    LeLog.w(TAG, "send", e);
                }
                if (listener != null) {
                    listener.onResult(answer);
                }
            }
        });
    }

    /**
     * Closes the connection; the requests already asked for still run, then the thread ends.
     */
    public synchronized void close() {
        close(socket);
        socket = null;
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * The answer's header block and the body its Content-Length gives.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        int length = 0;
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b >= 0; b = in.read()) {
            answer.write(b);
            if (b != '\n') {
                line.append((char) b);
                continue;
            }
            String header = line.toString().trim();
            line.setLength(0);
            if (header.isEmpty()) {
                break;
            }
            if (header.toLowerCase(Locale.US).startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        new DataInputStream(in).readFully(body);
        answer.write(body);
        return new String(answer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                LeLog.w(TAG, e);
            }
        }
    }
}
