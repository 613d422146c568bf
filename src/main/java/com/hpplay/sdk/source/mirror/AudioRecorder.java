package com.hpplay.sdk.source.mirror;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hpplay.common.utils.LeLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends sound to the sink from the moment it is made until release(): 16-bit PCM at 44.1 kHz,
 * stereo, on a TCP connection to the port the audio SETUP named. The sound is the microphone's;
 * when audio is off (the sink has set up audio all the same) or the microphone can't be had, it is
 * silence at the same rate.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    static final int SAMPLE_RATE = 44100;
    static final int CHANNELS = 2;
    private static final int TIMEOUT = 10000;
    private volatile boolean running = true;
    private final Socket socket = new Socket();

    public AudioRecorder(Context context, final String address, final int port, final boolean enabled) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(address, port, enabled);
            }
        }, TAG).start();
    }

    public void release() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            LeLog.w(TAG, e);
        }
    }

    private void send(String address, int port, boolean enabled) {
        AudioRecord recorder = null;
        try {
            socket.connect(new InetSocketAddress(address, port), TIMEOUT);
            OutputStream out = socket.getOutputStream();
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            // whole frames of 4 bytes
            byte[] buffer = new byte[(Math.max(size, 4096) + 3) & ~3];
            if (enabled) {
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, buffer.length);
                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    recorder.startRecording();
                } else {
                    recorder.release();
                    recorder = null;
                }
            }
            while (running) {
                int n = buffer.length;
                if (recorder != null) {
                    n = recorder.read(buffer, 0, buffer.length);
                } else {
                    Thread.sleep(n * 1000L / (SAMPLE_RATE * CHANNELS * 2));
                }
                if (n > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            if (running) {
                LeLog.w(TAG, "the audio stream ended", e);
            }
        } finally {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
        }
    }
}
