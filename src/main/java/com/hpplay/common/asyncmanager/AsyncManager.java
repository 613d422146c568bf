/*
 * Runs HTTP requests on a shared thread pool and reports each one on the main looper. exeHttpTask
 * runs request(), which writes the outcome into the parameter's out, and only then posts the
 * listener call, so the listener always sees a filled result. request() sends a POST with the form
 * body when params is non-null, otherwise a GET. It reads the whole response or error body as
 * UTF-8 and marks success only for status 200. Any exception is stored as the result itself, and
 * the connection is disconnected in every case.
 */
package com.hpplay.common.asyncmanager;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.common.utils.LeLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests off the main thread and answers their listeners on it.
 */
public class AsyncManager {
    private static final String TAG = "AsyncManager";
    /**
     * Ten seconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Eager singleton, so every caller shares one pool and one handler.
     */
    private static final AsyncManager INSTANCE = new AsyncManager();
    /**
     * A cached pool starts a thread for each concurrent request and reuses idle ones, so requests
     * never wait in a queue.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AsyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * The listener may be null when no one waits for the answer.
     */
    public void exeHttpTask(final AsyncHttpParameter parameter, final AsyncHttpRequestListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. The post comes only after request() returns, so out is
                // fully written before the listener reads it.
                request(parameter);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestResult(parameter);
                        }
                    });
                }
            }
        });
    }

    private static void request(AsyncHttpParameter parameter) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(parameter.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // setDoOutput with POST sends params as a form body encoded in UTF-8.
            if (parameter.params != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(parameter.params.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above read getErrorStream, which can be null, hence the check
            // below. Worked outcomes: 404 with body "not found" gives result "not found" and
            // FAILED; 204 gives "" and FAILED, because only 200 counts as success.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            parameter.out.result = new String(body.toByteArray(), StandardCharsets.UTF_8);
            parameter.out.resultType = code == HttpURLConnection.HTTP_OK ? AsyncHttpParameter.Out.RESULT_SUCCESS
                    : AsyncHttpParameter.Out.RESULT_FAILED;
        } catch (Exception e) {
            LeLog.w(TAG, "request " + parameter.url, e);
            // Here the result is the exception, not a String, so callers must check its type
            // before casting.
            parameter.out.result = e;
            parameter.out.resultType = AsyncHttpParameter.Out.RESULT_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
