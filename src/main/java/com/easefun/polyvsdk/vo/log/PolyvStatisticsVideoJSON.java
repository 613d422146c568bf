/*
 * Statistics record under the "play" module for a video JSON event, filling play id, video id,
 * event name and an error code string. Three event constants are defined here, and the shorter
 * constructor uses an empty error code.
 */
package com.easefun.polyvsdk.vo.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsVideoJSON extends PolyvStatisticsBase {

    public static final String GET_VIDEO_JSON = "getVideoJSON";//请求得到视频详情事件
    public static final String JNI_GET_VIDEO_JSON = "jniGetVideoJSON";//通过SO文件
    public static final String JNI_GET_URL = "jniGetUrl";//通过解析url获取

    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoJSONEvent {

    }

    public PolyvStatisticsVideoJSON(String playId, String videoId, @VideoJSONEvent String event) {
        // Equivalent to passing "" as the error code.
        this(playId, videoId, event, "");
    }

    public PolyvStatisticsVideoJSON(String playId, String videoId, @VideoJSONEvent String event, String errorCode) {
        super("play");
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
        setErrorCode(errorCode);
    }

}
