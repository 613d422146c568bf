package com.hpplay.sdk.source.mirror;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.info.BrowserInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Negotiates a mirror session with a receiver's mirror sink, one step per call as ScreenCastThread
 * asks: an RTSP-style talk on one TCP connection to the sink's mirror port (the receiver's "mirror"
 * property, else its own port). Each step is a request "METHOD rtsp://ip/uri[/part] RTSP/1.0" with
 * a CSeq and a Content-Length; the sink answers "RTSP/1.0 status reason" with "key: value" header
 * lines and a body of such lines. The video stream goes on a connection of its own to the port the
 * video SETUP names (see MirrorWriterThread), the audio on one to the port the audio SETUP names.
 */
public abstract class MirrorInfoProvider {
    private static final String TAG = "MirrorInfoProvider";
    private static final int TIMEOUT = 10000;
    /**
     * What requestMirrorInfo gives: the sink can't be reached or refuses; it takes this source; it
     * is busy with another one; it refuses the screen code.
     */
    static final int STATE_FAILED = 0;
    static final int STATE_OK = 1;
    static final int STATE_BUSY = 10;
    static final int STATE_SCREEN_CODE_REFUSED = 12;
    private final Context context;
    private final BrowserInfo browserInfo;
    private final String uri;
    private final String screenCode;
    private final int fallbackWidth;
    private final int fallbackHeight;
    private volatile int sinkWidth;
    private volatile int sinkHeight;
    private String devModel = "";
    private int audioPort;
    private int videoPort;
    private boolean closed;
    private int cseq;
    private Socket control;
    private InputStream in;
    private Socket video;
    private final Map<String, String> answer = new HashMap<>();

    /**
     * width and height: the size the phone mirrors at, the fallback when the encoder refuses the
     * sink's; screenCode: the code the receiver shows to let a phone mirror, or null.
     */
    MirrorInfoProvider(Context context, BrowserInfo browserInfo, int width, int height, String screenCode, String uri) {
        this.context = context;
        this.browserInfo = browserInfo;
        this.fallbackWidth = width;
        this.fallbackHeight = height;
        this.screenCode = screenCode;
        this.uri = uri;
    }

    /**
     * The mirror's uri, which the reports carry.
     */
    public String getSourceId() {
        return uri;
    }

    /**
     * Opens the connection to the sink; true when it answers OPTIONS.
     */
    public synchronized boolean connect() {
        close();
        closed = false;
        String port = browserInfo.getExtraInfo().get("mirror");
        try {
            control = new Socket();
            control.connect(new InetSocketAddress(browserInfo.getIp(),
                    TextUtils.isEmpty(port) ? browserInfo.getPort() : Integer.parseInt(port)), TIMEOUT);
            control.setSoTimeout(TIMEOUT);
            in = new BufferedInputStream(control.getInputStream());
        } catch (Exception e) {
            LeLog.w(TAG, "connect", e);
            return false;
        }
        return request("OPTIONS", "", null) == 200;
    }

    /**
     * Asks the sink for its display (DESCRIBE): its size and model. One of the STATE_ values.
     */
    public int requestMirrorInfo() {
        return describe(null);
    }

    protected synchronized int describe(String header) {
        int status = request("DESCRIBE", "", null, header, screenCode == null ? null : "X-Screen-Code: " + screenCode);
        if (status == 200) {
            sinkWidth = number("width");
            sinkHeight = number("height");
            devModel = answer.containsKey("model") ? answer.get("model") : "";
            return STATE_OK;
        }
        return status == 503 ? STATE_BUSY : status == 401 ? STATE_SCREEN_CODE_REFUSED : STATE_FAILED;
    }

    /**
     * Tells the sink the audio that will come.
     */
    public boolean announce() {
        return request("ANNOUNCE", "", "audio: pcm " + AudioRecorder.SAMPLE_RATE + " " + AudioRecorder.CHANNELS + "\r\n") == 200;
    }

    public synchronized boolean setupVideo() {
        videoPort = setup("/video");
        notifyAll();
        return videoPort > 0;
    }

    public boolean setupAudio() {
        audioPort = setup("/audio");
        return audioPort > 0;
    }

    public boolean record() {
        return request("RECORD", "", null) == 200;
    }

    /**
     * Asks whether the sink still holds the session.
     */
    public boolean getParameter() {
        return request("GET_PARAMETER", "", null) == 200;
    }

    /**
     * Tells the sink the size of the video it will get.
     */
    public boolean setParameter() {
        return request("SET_PARAMETER", "", "width: " + sinkWidth + "\r\nheight: " + sinkHeight + "\r\n") == 200;
    }

    /**
     * Keeps the session alive; true when the sink answers.
     */
    public boolean feedback() {
        return request("FEEDBACK", "", null) == 200;
    }

    /**
     * Ends the session and closes its connections. The talk runs on a thread of its own, as the
     * caller may be the main thread.
     */
    public void teardown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request("TEARDOWN", "", null);
                close();
            }
        }, TAG).start();
    }

    /**
     * The connection for the video stream: the open one, or a new one when there is none or renew
     * is asked. It waits until the video SETUP has named the port.
     */
    synchronized OutputStream videoStream(boolean renew) throws IOException {
        for (long end = System.currentTimeMillis() + TIMEOUT; videoPort == 0 && !closed && System.currentTimeMillis() < end; ) {
            try {
                wait(TIMEOUT);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        if (closed || videoPort == 0) {
            throw new IOException("no video stream set up");
        }
        if (renew || video == null) {
            close(video);
            video = new Socket();
            video.connect(new InetSocketAddress(browserInfo.getIp(), videoPort), TIMEOUT);
        }
        return video.getOutputStream();
    }

    public Context getContext() {
        return context;
    }

    public String getAudioAddress() {
        return browserInfo.getIp();
    }

    public int getAudioPort() {
        return audioPort;
    }

    /**
     * The sink's model, "" when it named none.
     */
    public String getDevModel() {
        return devModel;
    }

    public int getSinkWidth() {
        return sinkWidth;
    }

    public int getSinkHeight() {
        return sinkHeight;
    }

    public int getFallbackWidth() {
        return fallbackWidth;
    }

    public int getFallbackHeight() {
        return fallbackHeight;
    }

    public void setSinkWidth(int sinkWidth) {
        this.sinkWidth = sinkWidth;
    }

    public void setSinkHeight(int sinkHeight) {
        this.sinkHeight = sinkHeight;
    }

    /**
     * The stream port the sink names for a SETUP of the part ("server_port=" in its Transport), 0
     * when it refuses.
     */
    private synchronized int setup(String part) {
        if (request("SETUP", part, null, "Transport: TCP;mode=record") != 200 || !answer.containsKey("transport")) {
            return 0;
        }
        String transport = answer.get("transport");
        int at = transport.indexOf("server_port=");
        return at < 0 ? 0 : Integer.parseInt(transport.substring(at + 12).split("[;-]")[0].trim());
    }

    /**
     * Sends one step and reads the answer into {@link #answer}; the answer's status, 0 when none came.
     */
    private synchronized int request(String method, String part, String body, String... headers) {
        answer.clear();
        if (control == null) {
            return 0;
        }
        try {
            byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            StringBuilder text = new StringBuilder(method).append(" rtsp://").append(browserInfo.getIp()).append('/')
                    .append(uri).append(part).append(" RTSP/1.0\r\nCSeq: ").append(++cseq).append("\r\n");
            for (String header : headers) {
                if (header != null) {
                    text.append(header).append("\r\n");
                }
            }
            text.append("Content-Length: ").append(content.length).append("\r\n\r\n");
            OutputStream out = control.getOutputStream();
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.flush();
            String status = readLine();
            for (String line = readLine(); !line.isEmpty(); line = readLine()) {
                keep(line);
            }
            content = new byte[number("content-length")];
            new DataInputStream(in).readFully(content);
            for (String line : new String(content, StandardCharsets.UTF_8).split("\r\n")) {
                keep(line);
            }
            return Integer.parseInt(status.split(" ")[1]);
        } catch (Exception e) {
            LeLog.w(TAG, method + " " + part, e);
            return 0;
        }
    }

    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("the sink closed the connection");
            }
            line.append((char) b);
        }
        return line.toString().trim();
    }

    private void keep(String line) {
        int colon = line.indexOf(':');
        if (colon > 0) {
            answer.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
    }

    private int number(String key) {
        try {
            return Integer.parseInt(answer.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized void close() {
        closed = true;
        notifyAll();
        close(control);
        close(video);
        control = null;
        video = null;
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LeLog.w(TAG, e);
            }
        }
    }
}
