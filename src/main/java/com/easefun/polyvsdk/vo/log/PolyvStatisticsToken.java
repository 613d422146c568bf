/*
 * Statistics record under the "play" module for a token event, filling play id, video id, event
 * name and an error code string. GET_TOKEN and TOKEN_TIME_CHASM are the events defined here, and
 * the shorter constructor sets an empty error code.
 */
package com.easefun.polyvsdk.vo.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsToken extends PolyvStatisticsBase {

    public static final String GET_TOKEN = "getToken";//请求得到token事件
    public static final String TOKEN_TIME_CHASM = "tokenTimeChasm";//请求得到token事件，token返回时间与本机时间的差距过大

    @Retention(RetentionPolicy.SOURCE)
    public @interface TokenEvent {

    }

    public PolyvStatisticsToken(String playId, String videoId, @TokenEvent String event) {
        // Equivalent to passing "" as the error code.
        this(playId, videoId, event, "");
    }

    public PolyvStatisticsToken(String playId, String videoId, @TokenEvent String event, String errorCode) {
        super("play");
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
        setErrorCode(errorCode);
    }

}
