/*
 * Measures download speed: tasks add chunk sizes with addBytes from any thread, and a daemon Timer
 * started by start() drains the counter each interval and reports bytes per second to the speed
 * listener.
 */
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 统计下载速度：累计每个间隔内下载的字节数，按间隔回调速度
 */
public class SpeedCounter {
    private final AtomicLong bytes = new AtomicLong();
    private IPolyvDownloaderSpeedListener speedListener;
    private int callbackInterval = 1000;
    private Timer timer;

    public void setSpeedListener(IPolyvDownloaderSpeedListener speedListener) {
        this.speedListener = speedListener;
    }

    /**
     * @param callbackInterval 回调间隔，毫秒
     */
    public void setCallbackInterval(int callbackInterval) {
        this.callbackInterval = callbackInterval;
    }

    public int getCallbackInterval() {
        return callbackInterval;
    }

    public void addBytes(int n) {
        bytes.addAndGet(n);
    }

    public synchronized void start() {
        // Cancels any earlier timer so only one ticks at a time, and clears bytes counted before
        // this start.
        stop();
        bytes.set(0);
        // Copied so a later setCallbackInterval takes effect only on the next start(); Timer
        // rejects a non-positive period.
        final int interval = callbackInterval;
        timer = new Timer("SpeedCounter", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                IPolyvDownloaderSpeedListener listener = speedListener;
                // getAndSet resets the count, so each tick covers only its own interval; for
                // example, 512000 bytes over 500 ms gives 512000 * 1000 / 500 = 1024000 bytes per
                // second.
                long count = bytes.getAndSet(0);
                if (listener != null) {
                    listener.onSpeed((int) (count * 1000 / interval));
                }
            }
        }, interval, interval);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
