/*
 * Captures the device screen through a MediaProjection into a virtual display that renders onto
 * the input surface of an H.264 MediaCodec encoder, and negotiates the mirror session with a
 * receiver through a MirrorInfoProvider. run() picks one of two handshake orders by provider type,
 * sizes the stream from the receiver's reported height, starts the projection, then polls feedback
 * every five seconds until release() sets the stop flag. When the virtual display resumes, its
 * callback starts a MirrorWriterThread that drains the encoder. An orientation change stops that
 * writer, and its completion posts a resize message that rebuilds encoder and display at the new
 * width.
 */
package com.hpplay.sdk.source.mirror;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.hpplay.common.utils.LeLog;
import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.common.cloud.SourceDataReport;
import com.hpplay.sdk.source.common.utils.HapplayUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class ScreenCastThread extends Thread {
    private static final String LOG_TAG = "ScreenCastThread";
    /**
     * System property read after the receiver reports its size; when true, the reported size is
     * kept and only capped at 1920x1080, instead of being reshaped to a portrait width.
     */
    public static final String PC_MODE_PROPERTY_KEY = "ro.config.hw_emui_wfd_pc_mode";
    public static final String HUAWEI_MODEL_NXT_AL10 = "huawei nxt-al10";
    public static final String ROCKCHIP_MODEL_P10 = "rockchip p10";
    // parameters for the encoder
    private static final String MIME_AVC = "video/avc"; // H.264 Advanced Video
    private static final int FRAME_RATE = 60; // 60 fps
    private static final int I_FRAME_INTERVAL = 5; // 5 seconds between I-frames
    /**
     * Message codes handled by CastHandler; run() itself posts only MSG_START, and any other
     * sender must hold the handler, which this class passes to each MirrorWriterThread.
     */
    protected static final int MSG_STOP = 100;
    protected static final int MSG_START = 101;
    protected static final int MSG_ERROR = 102;
    protected static final int MSG_RESIZE = 103;
    public static final int MODE_CAST = 1;
    public static final int MODE_MIRROR = 2;
    // Encoder parameters sent from the sink
    private int sinkWidth;
    private int sinkHeight;
    /**
     * Size for a second encoder attempt when the codec rejects the sink size; prepareEncoder swaps
     * it so that width is at least height.
     */
    private int fallbackWidth;
    private int fallbackHeight;
    private MirrorInfoProvider source;

    private String deviceModel;
    private boolean audioEnabled;
    private boolean setupOk;
    private int bitRate;
    private VirtualDisplay virtualDisplay;
    private VirtualDisplayCallback displayCallback;
    private MediaCodec encoder;
    private Surface inputSurface;
    /**
     * Created by VirtualDisplayCallback.onResumed, replaced after each resize, and released in
     * release().
     */
    private MirrorWriterThread mediaWriter;
    private MediaProjection mediaProjection = null;
    /**
     * Created by the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs this object; listener callbacks and resizes run there rather than on this
     * worker thread.
     */
    private CastHandler handler;
    private AudioRecorder audioRecorder;
    private ILelinkPlayerListener listener;
    private MediaProjectionCallback projectionCallback;
    /**
     * Set only by release(); both run flows check it between five-second sleeps, so ending the
     * loop can take up to five seconds.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Density passed to createVirtualDisplay.
     */
    private int dpi = 1;
    /**
     * Cleared by release() and by every reportError call; isRunning() exposes it.
     */
    private boolean running;
    private String sessionId;
    private String sourceId;
    /**
     * False for the first capture and true once an orientation change has begun; handed to each
     * new MirrorWriterThread.
     */
    private boolean resizing = false;
    /**
     * Last orientation given to setOrientation; a change is acted on only when the new value
     * differs from this one.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean pcMode = false;
    /**
     * Shared with VirtualDisplayCallback: set when the display pauses, so the next onResumed only
     * clears it instead of starting a second writer.
     */
    private boolean paused = false;


    /**
     * Only stores state and builds the handler; the caller must start() the thread to begin the
     * handshake. The provider's source id is read here, so source must not be null.
     */
    ScreenCastThread(MirrorInfoProvider source, MediaProjection mediaProjection,
                     ILelinkPlayerListener listener, int bitRate, boolean audioEnabled, String sessionID) {
        this.setName(LOG_TAG);
        running = true;
        this.audioEnabled = audioEnabled;
        this.source = source;
        sourceId = source.getSourceId();
        sessionId = sessionID;
        this.bitRate = bitRate;
        this.handler = new CastHandler();
        this.mediaProjection = mediaProjection;
        this.listener = listener;
        paused = false;
    }

    public void setOrientation(int orientation) {
        // Until the sink size is known, or in PC mode, only the orientation is remembered
        if (pcMode || sinkWidth == 0 || sinkHeight == 0) {
            this.orientation = orientation;
            return;
        }

        // A change is handled only once a writer exists. The writer is asked to stop, and when it
        // finishes writing, its listener posts MSG_RESIZE, so the encoder is rebuilt only after
        // the old one is no longer drained. paused is cleared so that the new display's resume
        // starts a fresh writer.
        if (this.orientation != orientation && handler != null && mediaWriter != null) {
            paused = false;
            resizing = true;
            try {
                mediaWriter.requestStop();
                mediaWriter.setOnWriteCompleteListener(new MirrorWriterThread.OnWriteCompleteListener() {
                    @Override
                    public void onWriteComplate() {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_RESIZE);
                        }
                    }
                });
                // Stored only after the writer calls succeed; if they throw, the old orientation
                // stays, and a later call with the same value tries again.
                this.orientation = orientation;
            } catch (Exception e) {
                LeLog.w(LOG_TAG, e);
            }
        }
    }

    @SuppressLint("NewApi")
    private void resetCapture(int width, int height) {
        if (virtualDisplay != null) {
            if (source != null) {
                source.setSinkWidth(width);
            }
            stopEncoder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                virtualDisplay.release();
            }
            startProjection(width, height);
        }
    }

    @Override
    public void run() {
        // 直连流程
        if (source instanceof DirectMirrorInfoProvider) {
            runDirectFlow();
            return;
        }
        // Any other provider uses the connect-then-announce handshake.
        runAnnouncedFlow();
    }

    /**
     * Order here: request mirror info, set up video, optionally audio, then record, and only then
     * size the stream and start the projection. Unlike the announced flow there is no connect step
     * and no parameter exchange, and teardown after the loop is left to release().
     */
    private void runDirectFlow() {
        try {
            resizing = false;
            LeLog.d(LOG_TAG, "start runing");
            // Each failure state maps to its own error pair and ends the thread without starting
            // capture.
            int connectState = source.requestMirrorInfo();
            if (connectState == MirrorInfoProvider.STATE_FAILED) {
                reportError(211010, 211011);
                return;
            }
            if (connectState == MirrorInfoProvider.STATE_BUSY) {
                reportError(211010, 211026);
                return;
            }
            if (connectState == MirrorInfoProvider.STATE_SCREEN_CODE_REFUSED) {
                reportError(211010, 211027);
                return;
            }
            LeLog.d(LOG_TAG, "start get mirror info");
            setupOk = source.setupVideo();
            LeLog.i(LOG_TAG, "VedioSetup" + setupOk);
            if (!setupOk) {
                reportError(211020, 211022);
                return;
            }
            // Audio is negotiated when requested or when the build fingerprint contains a
            // particular vendor name; AudioRecorder still receives the original audioEnabled
            // value.
            if (audioEnabled || Build.FINGERPRINT.toLowerCase().contains("xiaomi")) {
                setupOk = source.setupAudio();
                LeLog.i(LOG_TAG, "AudioSetup" + setupOk);
                if (!setupOk) {
                    reportError(211020, 211022);
                    return;
                }
                audioRecorder = new AudioRecorder(source.getContext(), source.getAudioAddress(), source.getAudioPort(), audioEnabled);
                LeLog.i(LOG_TAG, "start audio recoder");
            }
            setupOk = source.record();
            LeLog.i(LOG_TAG, "tRecord" + setupOk);
            if (!setupOk) {
                reportError(211020, 211023);
                return;
            }
            deviceModel = source.getDevModel();
            sinkWidth = source.getSinkWidth();
            sinkHeight = source.getSinkHeight();
            fallbackWidth = source.getFallbackWidth();
            fallbackHeight = source.getFallbackHeight();
            pcMode = HapplayUtils.getSystemPropertiesBoolean(PC_MODE_PROPERTY_KEY, false);

            // In PC mode the receiver's size is kept unless wider than 1920, in which case both
            // sides drop to 1920x1080. Otherwise the width becomes a 9:16 portrait width rounded
            // to a multiple of 16: height 1920 gives 1920/16*9 = 1080, /16 = 67.5, rounded to 68,
            // times 16 = 1088. The provider is told the new size.
            if (pcMode) {
                if (sinkWidth > 1920) {
                    sinkWidth = 1920;
                    source.setSinkWidth(sinkWidth);
                    sinkHeight = 1080;
                    source.setSinkHeight(sinkHeight);
                }
            } else {
                sinkWidth = Math.round(sinkHeight / 16f * 9 / 16) * 16;
                source.setSinkWidth(sinkWidth);
                LeLog.d(LOG_TAG, " in run  w " + sinkWidth + " h  " + sinkHeight);
            }
            // MSG_START makes the handler call listener.onStart(). On failure the thread simply
            // ends; startProjection has already reported encoder failures and a missing
            // projection.
            if (startProjection(sinkWidth, sinkHeight)) {
                handler.sendEmptyMessage(MSG_START);
            } else {
                return;
            }
            LeLog.i(LOG_TAG, "start audio recoder");
            // Polls the receiver every five seconds until release() sets stopped; an interrupt
            // also ends the loop.
            while (!stopped.get()) {
                LeLog.d(LOG_TAG, "feedback--->" + source.feedback());
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    LeLog.w(LOG_TAG, e);
                    break;
                }
            }
        } catch (Exception e) {
            LeLog.w(LOG_TAG, e);
        }
    }

    /**
     * Here the projection starts before audio and video are set up. Audio is announced and set up
     * only when it is negotiated; video, record, the parameters, feedback and teardown always run
     * once the projection has started.
     */
    private void runAnnouncedFlow() {
        try {
            resizing = false;
            LeLog.d(LOG_TAG, "start runing");
            // Connect must succeed before mirror info is requested. A failed connect and a failed
            // info request report the same first code with different second codes.
            setupOk = source.connect();
            if (!setupOk) {
                reportError(211010, 211011);
                return;
            }
            LeLog.d(LOG_TAG, "start get mirror info");
            int connectState = source.requestMirrorInfo();
            if (connectState == MirrorInfoProvider.STATE_FAILED) {
                reportError(211010, 211012);
                return;
            }
            if (connectState == MirrorInfoProvider.STATE_BUSY) {
                reportError(211010, 211026);
                return;
            }
            deviceModel = source.getDevModel();
            sinkWidth = source.getSinkWidth();
            sinkHeight = source.getSinkHeight();
            fallbackWidth = source.getFallbackWidth();
            fallbackHeight = source.getFallbackHeight();
            pcMode = HapplayUtils.getSystemPropertiesBoolean(PC_MODE_PROPERTY_KEY, false);

            if (pcMode) {
                if (sinkWidth > 1920) {
                    sinkWidth = 1920;
                    source.setSinkWidth(sinkWidth);
                    sinkHeight = 1080;
                    source.setSinkHeight(sinkHeight);
                }
            } else {
                // Same sizing as the direct flow: a height of 1080 gives 1080/16*9 = 607.5, /16 ≈
                // 37.97, rounded to 38, so the width is 608.
                sinkWidth = Math.round(sinkHeight / 16f * 9 / 16) * 16;
                source.setSinkWidth(sinkWidth);
                LeLog.d(LOG_TAG, " in run  w " + sinkWidth + " h  " + sinkHeight);
            }
            if (startProjection(sinkWidth, sinkHeight)) {
                handler.sendEmptyMessage(MSG_START);
            } else {
                return;
            }
            // Audio is announced and set up only after the projection has started, while the
            // direct flow sets up every channel before capture.
            if (audioEnabled || Build.FINGERPRINT.toLowerCase().contains("xiaomi")) {
                setupOk = source.announce();
                LeLog.i(LOG_TAG, "Announce" + setupOk);
                setupOk = source.setupAudio();
                LeLog.i(LOG_TAG, "AudioSetup" + setupOk);
                if (!setupOk) {
                    reportError(211020, 211022);
                    return;
                }
                audioRecorder = new AudioRecorder(source.getContext(), source.getAudioAddress(), source.getAudioPort(), audioEnabled);
                LeLog.i(LOG_TAG, "start audio recoder");
            }
            setupOk = source.setupVideo();
            LeLog.i(LOG_TAG, "VedioSetup" + setupOk);
            if (!setupOk) {
                reportError(211020, 211022);
                return;
            }
            setupOk = source.record();
            LeLog.i(LOG_TAG, "tRecord" + setupOk);
            if (!setupOk) {
                reportError(211020, 211023);
                return;
            }
            // The parameter exchange runs only in this flow; each side failing ends the thread
            // with its own second code.
            setupOk = source.getParameter();
            LeLog.i(LOG_TAG, "GetParamter" + setupOk);
            if (!setupOk) {
                reportError(211020, 211024);
                return;
            }
            setupOk = source.setParameter();
            LeLog.i(LOG_TAG, "SetParamter" + setupOk);
            if (!setupOk) {
                reportError(211020, 211025);
                return;
            }
            while (!stopped.get()) {
                source.feedback();
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    LeLog.w(LOG_TAG, e);
                    break;
                }
            }
            // release() sets source to null, so teardown runs here only when the loop ended while
            // the provider was still set.
            if (source != null) {
                source.teardown();
            }
        } catch (Exception e) {
            LeLog.w(LOG_TAG, e);
        }
    }

    /**
     * Becomes false after release() or any reported error; it does not show whether the run loop
     * has exited.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Returns true only when the encoder is configured and the display is created. Only then does
     * run() send MSG_START and go on; otherwise it ends. A missing projection is reported as
     * 211000/211001.
     */
    @SuppressLint("NewApi")
    private boolean startProjection(int w, int h) {
        // The encoder must exist first because the virtual display renders into its input surface.
        if (!prepareEncoder(w, h)) {
            LeLog.w(LOG_TAG, "startEncoder failed");
            return false;
        }
        if (mediaProjection == null) {
            LeLog.w(LOG_TAG, "mMediaProjection is null");
            reportError(211000, 211001);
            return false;
        }
        try {
            displayCallback = new VirtualDisplayCallback(this);
            int flag = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
            projectionCallback = new MediaProjectionCallback();
            // Projection and display callbacks are delivered on the handler's looper.
            mediaProjection.registerCallback(projectionCallback, handler);
            // The display takes the sinkWidth and sinkHeight fields, not w and h. They agree
            // because callers set the fields first and the fallback path in prepareEncoder updates
            // them.
            virtualDisplay = mediaProjection.createVirtualDisplay(LOG_TAG + "-display",
                    sinkWidth, sinkHeight, dpi, flag, inputSurface, displayCallback, handler);
            LeLog.d(LOG_TAG, "mSinkWidth: " + sinkWidth + " mSinkHeight: " + sinkHeight + " mDpi: " + dpi);
            return true;
        } catch (Exception e) {
            LeLog.w(LOG_TAG, e);
        }
        return false;
    }

    /**
     * Throws when the codec rejects the size or format. prepareEncoder catches this, releases the
     * rejected codec and retries once with the fallback size.
     */
    @SuppressLint("NewApi")
    private void configureEncoder(int w, int h) throws IOException {
        LeLog.i(LOG_TAG, "startEncoder_l w: " + w + " h: " + h);
        MediaFormat format = MediaFormat.createVideoFormat(MIME_AVC, w, h);
        // Surface color format means frames come from the input surface, not from queued input
        // buffers.
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
                I_FRAME_INTERVAL);
        boolean isSupportBaseLive2 = deviceModel.contains(HUAWEI_MODEL_NXT_AL10);
        encoder = MediaCodec.createEncoderByType(MIME_AVC);
        // MediaCodec requires configure before createInputSurface and createInputSurface before
        // start; the input surface is created only from API 21 on.
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            inputSurface = encoder.createInputSurface();
        }
        LeLog.d(LOG_TAG, "created input surface: " + inputSurface);
        encoder.start();
    }

    /**
     * Releases any previous encoder, then tries the requested size. On failure the fallback is
     * turned so width is at least height, e.g. 720x1280 becomes 1280x720, stored as the sink size
     * in the fields and the provider, and tried once more. A second failure reports an error and
     * returns false. A null source returns false without reporting.
     */
    private boolean prepareEncoder(int w, int h) {
        LeLog.i(LOG_TAG, "startEncoder start");
        if (source == null) {
            return false;
        }
        stopEncoder();
        LeLog.d(LOG_TAG, "startEncoder mSinkWidth: "
                + sinkWidth + " mSinkHeight: " + sinkHeight
                + " mBitRate: " + bitRate + " FRAME_RATE: " + FRAME_RATE + " IFRAME_INTERVAL: " + I_FRAME_INTERVAL + "");
        try {
            configureEncoder(w, h);
        } catch (Exception e) {
            LeLog.w(LOG_TAG, "startEncoder error:", e);
            stopEncoder();
            if (fallbackHeight > fallbackWidth) {
                int temp = fallbackHeight;
                fallbackHeight = fallbackWidth;
                fallbackWidth = temp;
            }
            sinkWidth = fallbackWidth;
            sinkHeight = fallbackHeight;
            source.setSinkWidth(sinkWidth);
            source.setSinkHeight(sinkHeight);
            try {
                configureEncoder(fallbackWidth, fallbackHeight);
            } catch (Exception ee) {
                LeLog.w(LOG_TAG, "startEncoder error again:", ee);
                reportError(211010, 211013);
                return false;
            }
        }
        LeLog.d(LOG_TAG, "startEncoder end");
        return true;
    }

    /**
     * Repeat calls do nothing because both references are nulled. Exceptions from stop or release
     * are only logged, so the surface is still released.
     */
    private void stopEncoder() {
        LeLog.d(LOG_TAG, "stopEncoder");
        if (encoder != null) {
            try {
                encoder.stop();
                encoder.release();
            } catch (Exception ex) {
                LeLog.w(LOG_TAG, ex);
            }
            encoder = null;
        }
        LeLog.d(LOG_TAG, "Surface release");
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    /**
     * Synchronized so concurrent callers run one at a time. The listener is notified and cleared
     * first, so errors reported during teardown reach no listener. stopped makes the run loop exit
     * at its next check. The writer is released before the projection and encoder it reads from,
     * and pending handler messages are dropped, so no queued resize runs afterwards.
     */
    public synchronized void release() {
        LeLog.i(LOG_TAG, "release");
        if (listener != null) {
            listener.onStop();
            listener = null;
        }
        running = false;
        stopped.set(true);
        if (source != null) {
            source.teardown();
        }
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        if (mediaWriter != null) {
            mediaWriter.release();
            mediaWriter = null;
        }
        stopProjection();
        if (encoder != null) {
            try {
                encoder.stop();
                encoder.release();
            } catch (Exception e) {
                LeLog.w(LOG_TAG, e);
            }
            encoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (source != null) {
            source = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (displayCallback != null) {
            displayCallback = null;
        }
    }

    private void stopProjection() {
        LeLog.d(LOG_TAG, "stopProjection");
        // The display is released before the projection stops. The projection callback's onStop,
        // which only logs, is called directly before the callback is unregistered.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            LeLog.d(LOG_TAG, "mMediaProjection.stop");
            if (projectionCallback != null) {
                projectionCallback.onStop();
                mediaProjection.unregisterCallback(projectionCallback);
                projectionCallback = null;
            }
        }
    }

    /**
     * Marks the session not running, records a failure report carrying the second code as text,
     * and forwards both codes to the listener if it is still set.
     */
    private void reportError(int errorCode, int extra) {
        running = false;
        SourceDataReport.getInstance().onMirrorSend(sessionId, sourceId, SourceDataReport.CONNECT_SN_LELINK,
                SourceDataReport.STATUS_FAILURE, String.valueOf(extra), null);
        if (listener != null) {
            listener.onError(errorCode, extra);
        }
    }

    @SuppressLint("NewApi")
    private static class VirtualDisplayCallback extends VirtualDisplay.Callback {

        private WeakReference<ScreenCastThread> mReference;

        public VirtualDisplayCallback(ScreenCastThread screenCast) {
            mReference = new WeakReference<ScreenCastThread>(screenCast);
        }

        @Override
        public void onResumed() {
            if (mReference == null) {
                LeLog.i(LOG_TAG, "onResumed mReference is null");
                return;
            }
            ScreenCastThread screenCast = mReference.get();
            if (screenCast == null) {
                LeLog.i(LOG_TAG, "onResumed screenCast is null");
                return;
            }
            // The first resume after a pause only clears the flag, so a pause and resume keeps the
            // existing writer instead of starting another.
            if (screenCast.paused) {
                screenCast.paused = false;
                return;
            }
            // Any other resume counts as a successful mirror start and starts a writer that drains
            // the current encoder, marked as resizing after an orientation change.
            SourceDataReport.getInstance().onMirrorSend(screenCast.sessionId, screenCast.sourceId,
                    SourceDataReport.CONNECT_SN_LELINK, SourceDataReport.STATUS_SUCCESS, null, null);
            if (screenCast.source != null) {
                LeLog.i(LOG_TAG, "VirtualDisplayCallback onResumed" + screenCast.source.getSinkWidth());
                screenCast.mediaWriter = new MirrorWriterThread(screenCast.source, screenCast.encoder, screenCast.handler, screenCast.resizing);
                screenCast.mediaWriter.start();
            }
        }

        @Override
        public void onPaused() {
            if (mReference == null) {
                LeLog.i(LOG_TAG, "onPaused mReference is null");
                return;
            }
            ScreenCastThread screenCast = mReference.get();
            if (screenCast == null) {
                LeLog.i(LOG_TAG, "onPaused screenCast is null");
                return;
            }
            LeLog.i(LOG_TAG, "VirtualDisplayCallback onPaused");
            screenCast.paused = true;
        }

        @Override
        public void onStopped() {
            LeLog.i(LOG_TAG, "VirtualDisplayCallback onStop");
        }
    }

    @SuppressLint("NewApi")
    private static class MediaProjectionCallback extends MediaProjection.Callback {

        @Override
        public void onStop() {
            LeLog.i(LOG_TAG, "MediaProjectionCallback onStop");
        }
    }

    @SuppressLint("HandlerLeak")
    private class CastHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            LeLog.i(LOG_TAG, "handleMessage Message:" + msg.what);
            switch (msg.what) {
                case MSG_START:
                    if (listener != null) {
                        LeLog.i(LOG_TAG, "handleMessage stop");
                        listener.onStart();
                    }
                    break;
                // release() clears listener, so a second MSG_STOP, or one arriving with no
                // listener, does nothing.
                case MSG_STOP:
                    if (listener != null) {
                        LeLog.i(LOG_TAG, "handleMessage stop");
                        release();
                    }
                    break;
                case MSG_ERROR:
                    reportError(msg.arg1, msg.arg2);
                    break;
                // Reached after the old writer finishes. Portrait or landscape comes from the
                // current screen size, not from the stored orientation, and sinkHeight stays
                // fixed. Landscape uses integer math: height 1080 gives 1080/9 = 120, times 16 =
                // 1920; portrait gives 608, as in run().
                case MSG_RESIZE:
                    int width = ScreenUtil.getScreenWidth(source.getContext());
                    int realHeight = ScreenUtil.getScreenHeight(source.getContext());
                    LeLog.d("resize", " width " + width + " height " + realHeight + " getDevModel " + source.getDevModel());
                    boolean isPortrait = width < realHeight;

                    if (isPortrait) {
                        sinkWidth = Math.round(sinkHeight / 16f * 9 / 16) * 16;
                        resetCapture(sinkWidth, sinkHeight);
                    } else {
                        sinkWidth = sinkHeight / 9 * 16;
                        resetCapture(sinkWidth, sinkHeight);
                    }
                    LeLog.d("resize", " w " + sinkWidth + " h  " + sinkHeight + "   --- > " + orientation);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
