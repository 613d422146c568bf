/*
 * Base for statistics records: the constructor passes the module name up and fills viewer id, user
 * id and SDK name and version from the SDK client singleton. It also sets the HTTP user agent
 * system property and the current time, and the class adds a settable video id.
 */
package com.easefun.polyvsdk.vo.log;

import com.easefun.polyvsdk.PolyvSDKClient;

/**
 * 后台统计基类信息
 */
public class PolyvStatisticsBase extends PolyvLogBase {

    private String videoId;

    public PolyvStatisticsBase(String module) {
        super(module);
        setViewerId(PolyvSDKClient.getInstance().getViewerId());
        setUserId2(PolyvSDKClient.getInstance().getUserId());
        setVersion2(PolyvSDKClient.getSdkNameVersion());
        // System.getProperty returns null when "http.agent" is not set, so the user agent can be
        // null.
        setUserAgent(System.getProperty("http.agent"));
        // Time is captured at construction, as milliseconds since the epoch written as a decimal
        // string.
        setTime(String.valueOf(System.currentTimeMillis()));
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

}
