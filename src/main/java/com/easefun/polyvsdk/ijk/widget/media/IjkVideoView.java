/*
 * Plays video through an IjkMediaPlayer and shows it in a child SurfaceView, and acts as the
 * MediaPlayerControl that a controller drives. setVideoPath and setVideoURI store the source, and
 * openVideo swaps in a fresh player, wires the internal listeners to it and prepares it
 * asynchronously. The internal listeners update the state, the video size and the buffer
 * percentage, then forward to the optional outer listeners. currentState follows the player, while
 * targetState records what the caller asked for, so start, pause and seekTo called before
 * preparation take effect in the prepared callback. The surface callback and openVideo each attach
 * the display, so the surface and the player may be created in either order.
 */
package com.easefun.polyvsdk.ijk.widget.media;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 底层播放视图：驱动一个 {@link IMediaPlayer}，用子视图 SurfaceView 显示画面
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    /**
     * currentState and targetState take these values; isInPlaybackState counts PREPARED, PLAYING,
     * PAUSED and PLAYBACK_COMPLETED as states where the player may be driven.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Modes read by fitSurface; any other value gets the video's own ratio and the fit branch, so
     * it behaves like AR_ASPECT_FIT_PARENT.
     */
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_ASPECT_FILL_PARENT = 1;
    public static final int AR_ASPECT_WRAP_CONTENT = 2;
    public static final int AR_MATCH_PARENT = 3;
    public static final int AR_16_9_FIT_PARENT = 4;
    public static final int AR_4_3_FIT_PARENT = 5;

    private SurfaceView surfaceView;
    /**
     * Null until the surface exists and again after it is destroyed; openVideo hands it to a new
     * player only when it is set.
     */
    private SurfaceHolder surfaceHolder;
    private IMediaPlayer mediaPlayer;
    private Uri uri;
    private Map<String, String> headers;
    /**
     * The state the player is in now.
     */
    private int currentState = STATE_IDLE;
    /**
     * The state the caller asked for; preparedListener reads it to start playback that was
     * requested while preparing.
     */
    private int targetState = STATE_IDLE;
    /**
     * Position in milliseconds queued by seekTo before preparation; zero means nothing is queued,
     * so a queued seek to 0 is not replayed.
     */
    private int seekWhenPrepared;
    private int currentBufferPercentage;
    /**
     * Zero until prepared; while either dimension is zero, fitSurface lets the surface fill the
     * view.
     */
    private int videoWidth;
    private int videoHeight;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;
    /**
     * Kept here so that openVideo applies the last volume to every new player.
     */
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private IMediaController mediaController;

    /**
     * Outer listeners, each called after the internal listener has done its own bookkeeping.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

    public IjkVideoView(Context context) {
        super(context);
        initView();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        surfaceView = new SurfaceView(getContext());
        // Keeps surfaceHolder in step with the surface's life and attaches it to whatever player
        // exists at that moment.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                // Detaches the display so the player no longer holds a surface that is gone.
                if (mediaPlayer != null) mediaPlayer.setDisplay(null);
            }
        });
        // Centered, so a surface that fitSurface makes smaller than the view leaves equal bands on
        // both sides.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** 播放本地路径或网址 */
    public void setVideoPath(String path) {
        // A plain path such as "/sdcard/a.mp4" parses with a null scheme, and openVideo then
        // passes it on as a string; no headers are sent.
        setVideoURI(Uri.parse(path), null);
    }

    /** 播放地址，网络地址可带请求头 */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        // Drops any seek queued for the previous source, so the new one starts from its beginning.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        if (uri == null) return;
        // Passing false keeps targetState, so a start() issued before this source was set still
        // starts it once it is prepared.
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
        currentBufferPercentage = 0;
        try {
            // Without a scheme the URI string is used as a file path; with one, the context, URI
            // and headers form is used.
            if (uri.getScheme() == null) mediaPlayer.setDataSource(uri.toString());
            else mediaPlayer.setDataSource(getContext(), uri, headers);
            if (surfaceHolder != null) mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setVolume(leftVolume, rightVolume);
            // prepareAsync returns at once and preparedListener runs later. If anything above
            // throws, this state is never set and the catch moves straight to STATE_ERROR.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException | RuntimeException e) {
            // Setup failures go through the same errorListener as player errors, so outer code
            // sees one error path, with extra set to 0.
            errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = mp -> {
        currentState = STATE_PREPARED;
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        // Makes onMeasure run fitSurface again with the new video size.
        requestLayout();
        if (mediaController != null) mediaController.setEnabled(true);
        if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
        // The outer listener may have called setVideoURI, which replaces mediaPlayer; the queued
        // seek and start then belong to the new player and are skipped here.
        if (mp != mediaPlayer) return; // 监听里换了播放源
        // The player is now in a playback state, so seekTo issues the seek at once and clears the
        // queue.
        if (seekWhenPrepared != 0) seekTo(seekWhenPrepared);
        if (targetState == STATE_PLAYING) start();
    };

    private final IMediaPlayer.OnCompletionListener completionListener = mp -> {
        currentState = STATE_PLAYBACK_COMPLETED;
        // Both states are set so nothing stays pending; completed still counts as a playback
        // state, so start() can replay.
        targetState = STATE_PLAYBACK_COMPLETED;
        if (mediaController != null) mediaController.hide();
        if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
    };

    private final IMediaPlayer.OnErrorListener errorListener = (mp, what, extra) -> {
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        if (mediaController != null) mediaController.hide();
        if (onErrorListener != null) onErrorListener.onError(mp, what, extra);
        // Returns true whatever the outer listener returns.
        return true;
    };

    /**
     * Returns false when no outer listener is set; otherwise returns the outer listener's result.
     */
    private final IMediaPlayer.OnInfoListener infoListener = (mp, what, extra) ->
            onInfoListener != null && onInfoListener.onInfo(mp, what, extra);

    private final IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = (mp, percent) -> {
        currentBufferPercentage = percent;
        if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(mp, percent);
    };

    private final IMediaPlayer.OnSeekCompleteListener seekCompleteListener = mp -> {
        if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(mp);
    };

    /**
     * The size change also triggers a new layout; sarNum and sarDen are only passed on and do not
     * affect sizing.
     */
    private final IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = (mp, width, height, sarNum, sarDen) -> {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
        if (onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
    };

    /** 当前状态，STATE_* 之一 */
    public int getCurrentState() {
        return currentState;
    }

    /** 是否已准备好（可播放、暂停、跳转） */
    public boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        // The player is called only once it is prepared, but the wish is always recorded so that
        // preparedListener can start it later.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Only a player that is actually playing is paused; the target is recorded either way,
        // which stops a later prepare from auto-starting.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public void seekTo(int msec) {
        // Before preparation the position is only stored; a later seekTo overwrites an earlier
        // one.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public int getDuration() {
        // The player's long value is cast to int; the result is 0 until the player is prepared.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Reported while preparing too, as long as a player exists.
        return mediaPlayer != null ? currentBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /** 停止并释放播放器 */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            // Unlike release, this also resets targetState, so nothing starts if a source is
            // opened later without a new start().
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /** 释放播放器，clearTargetState 为 true 时也忘掉待执行的播放/暂停 */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // reset comes before release; the player is then dropped so isInPlaybackState reads
            // false.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        if (clearTargetState) targetState = STATE_IDLE;
    }

    /** 设置音量（0~1），换播放器后仍有效 */
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        // Stored even when there is no player, so openVideo applies it to the next one.
        if (mediaPlayer != null) mediaPlayer.setVolume(left, right);
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    /** 设置控制器，null 表示不用控制器 */
    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        if (controller == null) return;
        // The controller drives this view and anchors to it; it is enabled now only if already
        // prepared, otherwise preparedListener enables it.
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
        controller.setEnabled(isInPlaybackState());
    }

    /** 设置画面比例，AR_* 之一 */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // fitSurface runs before super.onMeasure, so FrameLayout measures the SurfaceView with the
        // LayoutParams just set.
        fitSurface(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** 按画面比例和视频尺寸设定 SurfaceView 的 LayoutParams，在本视图测量时调用；尺寸未知时铺满 */
    private void fitSurface(int pw, int ph) {
        // Example: video 1280x960 (ratio 1.333) in a 1200x1200 view is wider than the view; fit
        // gives 1200x900, while fill takes the other branch and gives 1600x1200, which runs past
        // the view's edges.
        int w = LayoutParams.MATCH_PARENT;
        int h = LayoutParams.MATCH_PARENT;
        if (aspectRatio != AR_MATCH_PARENT && videoWidth > 0 && videoHeight > 0 && pw > 0 && ph > 0) {
            float ratio = aspectRatio == AR_16_9_FIT_PARENT ? 16f / 9
                    : aspectRatio == AR_4_3_FIT_PARENT ? 4f / 3 : (float) videoWidth / videoHeight;
            boolean wider = ratio > (float) pw / ph; // 画面比容器宽
            // Wrap content keeps the native size only when the video fits; a larger video falls
            // through to the fit branch, since the condition below is then true.
            if (aspectRatio == AR_ASPECT_WRAP_CONTENT && videoWidth <= pw && videoHeight <= ph) {
                w = videoWidth;
                h = videoHeight;
            } else if (wider != (aspectRatio == AR_ASPECT_FILL_PARENT)) {
                w = pw;
                h = Math.round(pw / ratio);
            } else {
                w = Math.round(ph * ratio);
                h = ph;
            }
        }
        // The child's existing LayoutParams are changed in place, and super.onMeasure then reads
        // them, so no extra requestLayout is needed.
        LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        lp.width = w;
        lp.height = h;
    }
}
