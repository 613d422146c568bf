/*
 * Gathers the fields of one log record through setters and turns them into JSON. Only module is
 * fixed at construction; every other field starts null until it is set.
 */
package com.easefun.polyvsdk.vo.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志记录，由PolyvLogFile写成日志文本上传
 */
public class PolyvLogBase {
    private final String module;
    private String viewerId;
    private String userId2;
    private String version2;
    private String userAgent;
    private String time;
    private String playId;
    private String event;
    private String errorCode;

    public PolyvLogBase(String module) {
        this.module = module;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public void setUserId2(String userId2) {
        this.userId2 = userId2;
    }

    public void setVersion2(String version2) {
        this.version2 = version2;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getVersion2() {
        return version2;
    }

    /**
     * 日志文本中的记录字段，空值不写
     */
    public JSONObject toJSONObject() throws JSONException {
        // putOpt leaves out every field that is still null. The JSON keys drop the "2" suffix, so
        // userId2 is written as "userId" and version2 as "version". For example, a record with
        // only event set gives {"module":…,"event":…}.
        return new JSONObject().put("module", module).putOpt("viewerId", viewerId).putOpt("userId", userId2)
                .putOpt("version", version2).putOpt("userAgent", userAgent).putOpt("time", time)
                .putOpt("playId", playId).putOpt("event", event).putOpt("errorCode", errorCode);
    }
}
