/*
 * Statistics record under the "play" module for playback events, adding a bitrate to the base
 * fields. The three constructors chain down to the five-argument one: the shortest uses an empty
 * play id, and each shorter form passes an empty error code. The six string constants name the
 * events this record can carry.
 */
package com.easefun.polyvsdk.vo.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsVideoPlay extends PolyvStatisticsBase {

    /**
     * Kept in this class rather than the base, and it can be changed after construction through
     * setBitrate.
     */
    private int bitrate = 0;//视频码率

    public static final String BUFFER_TIMEOUT = "bufferTimeout";//Buffer时间过长
    public static final String LOAD_TIMEOUT = "loadTimeout";//Load时间过长
    public static final String PLAY_ERROR = "playError";//播放出现错误
    public static final String SEEK = "seek";//拖动进度
    public static final String MP4_HOST_IP_ANALYSIS = "mp4HostIPAnalysis";//分析mp4的ip host
    public static final String VIDEOJSON_LOAD_TOOLONG = "loadVideoJsonTooLong";//获取视频信息耗时过长

    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoPlayEvent {

    }

    public PolyvStatisticsVideoPlay(String videoId, int bitrate, @VideoPlayEvent String event) {
        // Example: ("v1", 2, SEEK) ends up as ("", "v1", 2, SEEK, ""), so both play id and error
        // code are empty.
        this("", videoId, bitrate, event);
    }

    public PolyvStatisticsVideoPlay(String playId, String videoId, int bitrate, @VideoPlayEvent String event) {
        this(playId, videoId, bitrate, event, "");
    }

    public PolyvStatisticsVideoPlay(String playId, String videoId, int bitrate, @VideoPlayEvent String event, String errorCode) {
        super("play");
        // Assigned before the base setters run; the order does not matter here because the base
        // setters do not use the bitrate.
        this.bitrate = bitrate;
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
        setErrorCode(errorCode);
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

}
