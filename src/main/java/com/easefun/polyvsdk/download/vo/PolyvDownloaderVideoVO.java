/*
 * Immutable record of one download entry holding a video id, its bitrate and a status code; all
 * three are set once by the constructor and are only read back through the getters and toString.
 */
package com.easefun.polyvsdk.download.vo;

/**
 * description: 下载视频的信息
 */

public class PolyvDownloaderVideoVO {
    
    private final String videoId;
    private final int bitrate;
    /**
     * Kept as a plain int; the constructor applies no range check to it or to bitrate.
     */
    private final int downloaderVideoStatus;
    
    public PolyvDownloaderVideoVO(String videoId, int bitrate, int downloaderVideoStatus) {
        this.videoId = videoId;
        this.bitrate = bitrate;
        this.downloaderVideoStatus = downloaderVideoStatus;
    }
    
    public String getVideoId() {
        return videoId;
    }
    
    public int getBitrate() {
        return bitrate;
    }
    
    public int getDownloaderVideoStatus() {
        return downloaderVideoStatus;
    }
    
    @Override
    public String toString() {
        return "PolyvDownloaderVideoVO{" + "videoId='" + videoId + "\'" + ", bitrate=" + bitrate + ", downloaderVideoStatus=" + downloaderVideoStatus + '}';
    }
    
}
