// Stand-in for the native ijkplayer library (a native player and renderer that can't be had here).
// It takes a data source, reports prepared, playing, paused, seek complete, completion and errors through its
// listeners, keeps its position by the clock, and decodes nothing. Listeners are called on the main Looper.
//
// prepareAsync() checks the source off the main thread:
//   - a local path or file:// URI must name an existing file;
//   - an http(s) URL must answer a GET with 2xx (connect/read timeouts 5 s; the given headers are sent);
//     a playlist (.m3u8) that names a key (#EXT-X-KEY URI) needs that key to answer a GET with the same headers, too;
//   - any other scheme is taken as is.
// A failed check reports onError(mp, MEDIA_ERROR_UNKNOWN, extra), where extra is the HTTP status when the
// server answered, else -1004 (I/O error). Otherwise it reports onPrepared, onVideoSizeChanged(1280, 720, 1, 1)
// and onBufferingUpdate(100).
// Duration rule: the `duration` query parameter of the source (milliseconds), else the `X-Duration-Ms` header of
// the http(s) response, else 60000 ms.
// start() runs the clock, pause() stops it; the position is the play time at speed 1, capped at the duration.
// When it reaches the duration, onCompletion is reported once; start() after that plays again from 0.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final long DEFAULT_DURATION_MS = 60000;
    private static final int ERROR_IO = -1004;
    private static final int TIMEOUT_MS = 5000;
    private static final Pattern KEY_URI = Pattern.compile("#EXT-X-KEY:.*URI=\"([^\"]+)\"");

    private static boolean sLibrariesLoaded;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private Map<String, String> headers;
    private int generation; // bumped by stop/reset/release so late results are dropped
    private boolean prepared;
    private boolean playing;
    private boolean completed;
    private long duration;
    private long playedMs;   // play time before the current run
    private long runStartMs; // uptime when the current run began

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener; // kept; the stand-in has no info to report

    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            long left = duration - getCurrentPosition();
            if (left > 0) {
                handler.postDelayed(this, left);
                return;
            }
            playedMs = duration;
            playing = false;
            if (!completed) {
                completed = true;
                if (onCompletionListener != null) onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    /** There is no native library, so nothing is loaded, whatever the loader. */
    public static synchronized void loadLibrariesOnce(IjkLibLoader libLoader) {
        if (sLibrariesLoaded) return;
        sLibrariesLoaded = true;
    }

    /** No-op: there is no native profiler. */
    public static void native_profileBegin(String libName) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
        headers = null;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        dataSource = uri == null ? null : uri.toString();
        this.headers = headers;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        final int gen = generation;
        final String source = dataSource;
        final Map<String, String> sourceHeaders = headers;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long[] result = check(source, sourceHeaders); // {duration} or {-1, extra}
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) return;
                        if (result[0] < 0) {
                            if (onErrorListener != null)
                                onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, (int) result[1]);
                            return;
                        }
                        prepared = true;
                        duration = result[0];
                        playedMs = 0;
                        completed = false;
                        if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        if (onVideoSizeChangedListener != null)
                            onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, 1280, 720, 1, 1);
                        if (onBufferingUpdateListener != null)
                            onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                    }
                });
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    /** Returns {duration} when the source can be played, else {-1, extra}. */
    private static long[] check(String source, Map<String, String> headers) {
        if (source == null || source.isEmpty()) return new long[]{-1, ERROR_IO};
        Uri uri = Uri.parse(source);
        String param = uri.isHierarchical() ? uri.getQueryParameter("duration") : null;
        long duration = parseOr(param, -1);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.isEmpty() || scheme.equals("file")) {
            String path = scheme.isEmpty() ? source : uri.getPath();
            if (path == null || !new File(path).isFile()) return new long[]{-1, ERROR_IO};
        } else if (scheme.equals("http") || scheme.equals("https")) {
            HttpURLConnection conn = null;
            try {
                conn = open(new URL(source), headers);
                int code = conn.getResponseCode();
                if (code < 200 || code > 299) return new long[]{-1, code};
                if (duration < 0) duration = parseOr(conn.getHeaderField("X-Duration-Ms"), -1);
                Matcher key = KEY_URI.matcher(uri.getPath() != null && uri.getPath().endsWith(".m3u8")
                        ? new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next() : "");
                if (key.find()) {
                    HttpURLConnection keyConn = open(new URL(conn.getURL(), key.group(1)), headers);
                    code = keyConn.getResponseCode();
                    keyConn.disconnect();
                    if (code < 200 || code > 299) return new long[]{-1, code};
                }
            } catch (Exception e) {
                return new long[]{-1, ERROR_IO};
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        return new long[]{duration < 0 ? DEFAULT_DURATION_MS : duration};
    }

    private static HttpURLConnection open(URL url, Map<String, String> headers) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        return conn;
    }

    private static long parseOr(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void start() {
        if (!prepared || playing) return;
        if (completed || playedMs >= duration) {
            playedMs = 0;
            completed = false;
        }
        playing = true;
        runStartMs = SystemClock.uptimeMillis();
        handler.removeCallbacks(completionCheck);
        handler.postDelayed(completionCheck, duration - playedMs);
    }

    @Override
    public void pause() {
        if (!playing) return;
        playedMs = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completionCheck);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
        generation++;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public void reset() {
        stop();
        dataSource = null;
        headers = null;
        duration = 0;
        playedMs = 0;
        completed = false;
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) return;
        playedMs = Math.max(0, Math.min(msec, duration));
        runStartMs = SystemClock.uptimeMillis();
        completed = false;
        if (playing) {
            handler.removeCallbacks(completionCheck);
            handler.postDelayed(completionCheck, duration - playedMs);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        long pos = playing ? playedMs + SystemClock.uptimeMillis() - runStartMs : playedMs;
        return Math.min(pos, duration);
    }

    @Override
    public long getDuration() {
        return prepared ? duration : 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getVideoWidth() {
        return prepared ? 1280 : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? 720 : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
