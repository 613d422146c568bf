package com.hpplay.sdk.source.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.api.InteractiveAdListener;
import com.hpplay.sdk.source.browse.info.BrowserInfo;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one client through which the SDK speaks to receivers: it sends their HTTP commands one after
 * another in the order given, on its own thread, keeps the connections open between commands, and
 * gives each answer on the main thread.
 */
public class PublicCastClient {
    private static final String TAG = "PublicCastClient";
    private static PublicCastClient sInstance;
    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS).build();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InteractiveAdListener interactiveAdListener;

    /**
     * A receiver's answer: its HTTP status, 0 when none came, and its body.
     */
    public interface Answer {
        void onAnswer(int status, String body);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new PublicCastClient();
        }
    }

    public static synchronized PublicCastClient getInstance() {
        return sInstance;
    }

    /**
     * The address of a path on a receiver, at the port it was found on.
     */
    public static String url(BrowserInfo receiver, String path) {
        return "http://" + receiver.getIp() + ":" + receiver.getPort() + path;
    }

    /**
     * Kept for the interactive ads of the casts this client carries.
     */
    public void setInteractiveAdListener(InteractiveAdListener listener) {
        interactiveAdListener = listener;
    }

    /**
     * Sends the request after those sent before; the answer, when given, is told on the main thread.
     */
    public void send(final Request request, final Answer answer) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String body = "";
                try (Response response = client.newCall(request).execute()) {
                    status = response.code();
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    LeLog.w(TAG, "no answer from " + request.url(), e);
                }
                if (answer != null) {
                    final int code = status;
                    final String text = body;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onAnswer(code, text);
                        }
                    });
                }
            }
        });
    }

    /**
     * Drops the open connections to receivers; the next command opens its own.
     */
    public void disconnect() {
        client.connectionPool().evictAll();
    }

    /**
     * Ends the client after the commands already sent; init makes a new one.
     */
    public void release() {
        synchronized (PublicCastClient.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        interactiveAdListener = null;
        worker.shutdown();
        disconnect();
    }
}
