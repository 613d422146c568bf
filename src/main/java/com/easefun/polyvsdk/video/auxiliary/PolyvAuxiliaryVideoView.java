/*
 * Shows a teaser or ad as either an image or a video, and counts its seconds down once per second
 * on a main-looper handler. play() first stops any earlier run, then picks the image or the video
 * path from the URL and starts the countdown when there are seconds to count. The countdown
 * reaching 0, the video completing and a video error all lead to end(). end() calls the play-end
 * listener before and after stop(), then calls the per-play listener's onEnd. stop() clears the
 * state and hides the view without any callback, and isPlaying keeps end() to one run per play.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.video.listener.IPolyvOnAuxiliaryPlayEndListener;

import java.io.InputStream;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放片头和广告的视图：图片显示设置的秒数，视频播放到结束或设置的秒数
 */
public class PolyvAuxiliaryVideoView extends FrameLayout {
    private static final String TAG = "PolyvAuxiliaryVideoView";
    /**
     * Bound to the main looper, so the countdown ticks, end() from the countdown and the loaded
     * bitmap all reach the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView imageView;
    private final IjkVideoView videoView;
    private OnPlayListener playListener;
    private IPolyvOnAuxiliaryPlayEndListener playEndListener;
    /**
     * Seconds left to count. It stays 0 for a video started with 0 seconds, which then plays until
     * it completes or fails.
     */
    private int remainingSeconds;
    /**
     * Set true by play and false by stop. end() returns early when it is false, so a completion or
     * error that comes after stop gives no callbacks.
     */
    private boolean isPlaying = false;

    /**
     * 播放的倒计时和结束
     */
    public interface OnPlayListener {
        void onCountDown(int second);

        void onEnd();
    }

    public PolyvAuxiliaryVideoView(Context context) {
        this(context, null);
    }

    public PolyvAuxiliaryVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        videoView = new IjkVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                end();
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                end();
                return true;
            }
        });
        // The image view is added after the video view, so the FrameLayout draws the image on top
        // of the video.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Kept hidden until play() makes it visible.
        setVisibility(GONE);
    }

    public void setOnAuxiliaryPlayEndListener(IPolyvOnAuxiliaryPlayEndListener listener) {
        playEndListener = listener;
    }

    /**
     * @param url     图片或视频的地址
     * @param seconds 显示的秒数；图片至少1秒，视频为0时播放到结束
     */
    public void play(String url, int seconds, OnPlayListener listener) {
        // This cancels the pending countdown and releases the previous video, so ticks from an old
        // run can't reach the new one. It also nulls playListener, which is why the listener is
        // stored only afterwards.
        stop();
        playListener = listener;
        isPlaying = true;
        setVisibility(VISIBLE);
        boolean isImage = PolyvSDKUtil.isImageUrl(url);
        // Worked values: an image with seconds 0 becomes 1 and ends after one tick. A video with
        // seconds 0 stays 0, so no countdown runs.
        remainingSeconds = isImage ? Math.max(seconds, 1) : seconds;
        // Clears the previous picture so it doesn't show while the new image loads.
        imageView.setImageBitmap(null);
        imageView.setVisibility(isImage ? VISIBLE : GONE);
        videoView.setVisibility(isImage ? GONE : VISIBLE);
        if (isImage) {
            loadImage(url);
        } else {
            videoView.setVideoPath(url);
            videoView.start();
        }
        // The full count is reported at once, before any tick. For example, 3 reports 3, then 2, 1
        // and 0 a second apart, and end() runs at 0.
        if (remainingSeconds > 0) {
            listener.onCountDown(remainingSeconds);
            handler.postDelayed(countDownTask, 1000);
        }
    }

    /**
     * Opens the URL and decodes it on a new thread, then posts the bitmap to the main thread. A
     * failure is only logged, and the countdown still ends the image.
     */
    private void loadImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the bitmap when the play has already stopped or ended by the
                            // time the load finishes.
                            if (isPlaying) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
        }).start();
    }

    /**
     * Each tick decrements, reports the new value, then either ends at 0 or schedules itself again
     * one second later.
     */
    private final Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (playListener != null) {
                playListener.onCountDown(remainingSeconds);
            }
            if (remainingSeconds <= 0) {
                end();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * onBeforeEnd gets true when no seconds are left. For example, a video started with 10 seconds
     * that completes with 4 left gives false; a video started with 0 gives true.
     */
    private void end() {
        if (!isPlaying) {
            return;
        }
        if (playEndListener != null) {
            playEndListener.onBeforeEnd(remainingSeconds <= 0);
        }
        // Captured first because stop() sets playListener to null.
        OnPlayListener listener = playListener;
        stop();
        if (playEndListener != null) {
            playEndListener.onAfterEnd();
        }
        if (listener != null) {
            listener.onEnd();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * 停止播放并隐藏，不回调结束
     */
    public void stop() {
        // Clearing the flag first makes any later completion or error callback a no-op in end().
        isPlaying = false;
        playListener = null;
        handler.removeCallbacks(countDownTask);
        videoView.release(true);
        setVisibility(GONE);
    }
}
