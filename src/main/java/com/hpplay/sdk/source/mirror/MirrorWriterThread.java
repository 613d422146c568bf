package com.hpplay.sdk.source.mirror;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import com.hpplay.common.utils.LeLog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Drains the encoder and sends what it gives on the source's video stream: each packet a header
 * of the payload's length (4 bytes), its kind (1 byte: 0 a frame, 1 codec config) and its
 * presentation time in microseconds (8 bytes), big-endian, then the payload. The codec config (the
 * output format's csd-0 and csd-1) goes when the encoder names its output format. The writer ends
 * when asked to stop (then the write-complete listener hears of it), when the stream fails, as when
 * the sink ends it (MSG_STOP to the handler), or when the encoder fails (MSG_ERROR 211010/211013).
 */
public class MirrorWriterThread extends Thread {
    private static final String TAG = "MirrorWriterThread";
    private static final long TIMEOUT_US = 10000;
    private static final int KIND_FRAME = 0;
    private static final int KIND_CONFIG = 1;
    private final MirrorInfoProvider source;
    private final MediaCodec encoder;
    private final Handler handler;
    private final boolean resizing;
    private volatile boolean stopRequested;
    private boolean complete;
    private OnWriteCompleteListener listener;

    public interface OnWriteCompleteListener {
        void onWriteComplate();
    }

    /**
     * resizing: the writer follows one stopped for a size change, so it goes on with the same
     * stream connection.
     */
    public MirrorWriterThread(MirrorInfoProvider source, MediaCodec encoder, Handler handler, boolean resizing) {
        setName(TAG);
        this.source = source;
        this.encoder = encoder;
        this.handler = handler;
        this.resizing = resizing;
    }

    /**
     * Ends the writing after the packet in hand.
     */
    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Ends the writing without telling anyone.
     */
    public synchronized void release() {
        listener = null;
        stopRequested = true;
    }

    /**
     * The listener hears when the writing has ended, at once if it already has.
     */
    public synchronized void setOnWriteCompleteListener(OnWriteCompleteListener listener) {
        this.listener = listener;
        if (complete && listener != null) {
            listener.onWriteComplate();
        }
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(source.videoStream(!resizing)));
            while (!stopRequested) {
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = encoder.getOutputFormat();
                    write(out, KIND_CONFIG, 0, format.getByteBuffer("csd-0"), format.getByteBuffer("csd-1"));
                } else if (index >= 0) {
                    // its position and limit mark the data
                    write(out, (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 ? KIND_CONFIG : KIND_FRAME,
                            info.presentationTimeUs, encoder.getOutputBuffer(index));
                    encoder.releaseOutputBuffer(index, false);
                }
            }
        } catch (IOException e) {
            LeLog.w(TAG, "the video stream ended", e);
            if (!stopRequested) {
                handler.sendEmptyMessage(ScreenCastThread.MSG_STOP);
            }
        } catch (RuntimeException e) {
            LeLog.w(TAG, "the encoder failed", e);
            if (!stopRequested) {
                handler.obtainMessage(ScreenCastThread.MSG_ERROR, 211010, 211013).sendToTarget();
            }
        }
        synchronized (this) {
            complete = true;
            if (listener != null) {
                listener.onWriteComplate();
            }
        }
    }

    private static void write(DataOutputStream out, int kind, long timeUs, ByteBuffer... parts) throws IOException {
        int length = 0;
        for (ByteBuffer part : parts) {
            length += part == null ? 0 : part.remaining();
        }
        out.writeInt(length);
        out.writeByte(kind);
        out.writeLong(timeUs);
        for (ByteBuffer part : parts) {
            if (part != null) {
                byte[] bytes = new byte[part.remaining()];
                part.duplicate().get(bytes);
                out.write(bytes);
            }
        }
        out.flush();
    }
}
