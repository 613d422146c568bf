/*
 * Statistics record under the "play" module for a question event, filling play id, video id, the
 * event name and an integer error code. GET_QUESTION and SKIP_QUESTION are the event constants
 * defined here.
 */
package com.easefun.polyvsdk.vo.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 在线互动答题统计数据
 */
public class PolyvStatisticsQuestion extends PolyvStatisticsBase {

    public static final String GET_QUESTION = "getQuestion";//获取提问
    public static final String SKIP_QUESTION = "skipQuestion";//跳过提问

    @Retention(RetentionPolicy.SOURCE)
    public @interface QuestionEvent {

    }

    public PolyvStatisticsQuestion(String playId, String videoId, @QuestionEvent String event, int errorCode) {
        super("play");
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
        // The int is stored as its decimal string, so 0 becomes "0"; unlike the token and video
        // JSON records, the error code is never empty here.
        setErrorCode(String.valueOf(errorCode));
    }

}
