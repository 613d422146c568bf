/*
 * Statistics record under the "play" module for an HTTPDNS event, filling play id, video id and
 * event name; HTTPDNS_CHANGE_CDN is the only event constant defined here.
 */
package com.easefun.polyvsdk.vo.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsHttpdns extends PolyvStatisticsBase {

    public static final String HTTPDNS_CHANGE_CDN = "httpdnsChangeCDN";//httpdns更改请求的CDN域名

    /**
     * Has no members and is kept only in source, so it marks the event argument but checks nothing
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HttpdnsEvent {

    }

    public PolyvStatisticsHttpdns(String playId, String videoId, @HttpdnsEvent String event) {
        super("play");
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
    }

}
