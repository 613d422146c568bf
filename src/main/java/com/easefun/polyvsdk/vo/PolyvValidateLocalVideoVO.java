/*
 * Immutable result of checking one downloaded video file: result code, file path, video id and
 * bitrate. Only result code 1 counts as a local video, and the video kind comes from the path's
 * extension: a path ending in ".m3u8" in any letter case is HLS, any other non-empty path is MP4,
 * and a null or empty path is neither.
 */
package com.easefun.polyvsdk.vo;

import android.text.TextUtils;

/**
 * 视频的下载文件检测对象
 */
public class PolyvValidateLocalVideoVO implements IPolyvValidateLocalVideoVO {

    private final @ResultType
    int result;
    private final String filePath;
    private final String videoId;
    private final int bitrate;

    public PolyvValidateLocalVideoVO(@ResultType int result, String filePath, String videoId, int bitrate) {
        this.result = result;
        this.filePath = filePath;
        this.videoId = videoId;
        this.bitrate = bitrate;
    }

    @Override
    public @ResultType
    int getResult() {
        return result;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getVideoId() {
        return videoId;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public boolean hasLocalVideo() {
        // Any code other than 1 reports that no local video was found.
        return result == 1;
    }

    @Override
    @Deprecated
    public boolean isM3u8Video() {
        return isHlsVideo();
    }

    @Override
    public boolean isHlsVideo() {
        // Lower-cases the path first, so "dir/index.M3U8" also counts as HLS.
        return !TextUtils.isEmpty(filePath) && filePath.toLowerCase().endsWith(".m3u8");
    }

    @Override
    public boolean isMp4Video() {
        // Defined as the opposite of HLS among non-empty paths, so "a.flv" is also reported as
        // MP4.
        return !TextUtils.isEmpty(filePath) && !isHlsVideo();
    }

    @Override
    public String toString() {
        return "PolyvValidateLocalVideoVO{" +
                "result=" + result +
                ", filePath='" + filePath + '\'' +
                ", videoId='" + videoId + '\'' +
                ", bitrate=" + bitrate +
                '}';
    }
}
