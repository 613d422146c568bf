/*
 * Immutable record of a watch progress value for a video id, together with a save time in
 * milliseconds.
 */
package com.easefun.polyvsdk.vo;

/**
 * 视频观看进度的vo对象
 */
public class PolyvVideoProgressVO {

    private final String vid;
    private final int progress;
    private final long saveTimeMillis;

    public PolyvVideoProgressVO(String vid, int progress) {
        // The two-argument form stores a save time of 0, so 0 means no time was supplied.
        this(vid, progress, 0);
    }

    public PolyvVideoProgressVO(String vid, int progress, long saveTimeMillis) {
        this.vid = vid;
        this.progress = progress;
        this.saveTimeMillis = saveTimeMillis;
    }

    public String getVid() {
        return vid;
    }

    public int getProgress() {
        return progress;
    }

    public long getSaveTimeMillis() {
        return saveTimeMillis;
    }
}
