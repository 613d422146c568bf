/*
 * A token and its expiry time, parsed from the data of a token response.
 */
package com.easefun.polyvsdk.vo;

import org.json.JSONObject;

/**
 * Token接口返回的data
 */
public class PolyvTokenDataVO {
    private final String token;
    private final long expiredTime;// 过期时间，毫秒时间戳

    public PolyvTokenDataVO(String token, long expiredTime) {
        this.token = token;
        this.expiredTime = expiredTime;
    }

    public static PolyvTokenDataVO formatJSONObject(JSONObject jsonObject) {
        // Missing keys give an empty token and an expiry of 0. As a millisecond timestamp, 0 is
        // already in the past.
        return new PolyvTokenDataVO(jsonObject.optString("token", ""), jsonObject.optLong("expiredTime", 0));
    }

    public String getToken() {
        return token;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    @Override
    public String toString() {
        return "PolyvTokenDataVO{token='" + token + "', expiredTime=" + expiredTime + '}';
    }
}
