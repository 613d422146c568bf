/*
 * Holds the parsed reply of a token request: code, status, message and an optional data object,
 * plus a host string and the time the instance was built. formatJSONObject reads each field with a
 * default and builds the data object only when the reply has a "data" object, so getTokenDataVO
 * can return null. CATCH_TIME_MILLIS is 5 × 60 × 1000 = 300000 ms, a span that can be set against
 * getSaveTimeMillis.
 */
package com.easefun.polyvsdk.vo;

import org.json.JSONObject;

/**
 * Token接口返回的数据对象
 */
public class PolyvTokenVO {

    /**
     * Token的缓存有效时间，5分钟
     */
    public static final int CATCH_TIME_MILLIS = 5 * 60 * 1000;

    /**
     * Starts as an empty string rather than null; it is the only field that can change after
     * construction, through setTokenHost.
     */
    private String tokenHost = "";
    private final int code;
    private final String status;
    private final String message;
    private final PolyvTokenDataVO tokenDataVO;
    /**
     * 保存缓存token的时间
     */
    private final long saveTimeMillis;

    public PolyvTokenVO(int code, String status, String message, PolyvTokenDataVO tokenDataVO) {
        this.code = code;
        this.status = status;
        this.message = message;
        this.tokenDataVO = tokenDataVO;
        // Taken from the device clock at construction, so it marks when this object was built, not
        // any time sent by the server.
        this.saveTimeMillis = System.currentTimeMillis();
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PolyvTokenDataVO getTokenDataVO() {
        return tokenDataVO;
    }

    @Override
    public String toString() {
        return "PolyvTokenVO{" +
                "code=" + code +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", tokenHost='" + tokenHost + '\'' +
                ", tokenDataVO=" + tokenDataVO +
                ", saveTimeMillis=" + saveTimeMillis +
                '}';
    }

    /**
     * 从json对象转换为此实例对象
     */
    public static PolyvTokenVO formatJSONObject(JSONObject jsonObject) {
        // Missing keys fall back to 0 and empty strings instead of throwing, so a reply without
        // "code" yields code 0.
        int code = jsonObject.optInt("code", 0);
        String status = jsonObject.optString("status", "");
        String message = jsonObject.optString("message", "");
        PolyvTokenDataVO tokenDataVO = null;
        // optJSONObject gives null when "data" is absent or not an object; tokenDataVO then stays
        // null.
        JSONObject dataJSONObject = jsonObject.optJSONObject("data");
        if (dataJSONObject != null) {
            tokenDataVO = PolyvTokenDataVO.formatJSONObject(dataJSONObject);
        }

        return new PolyvTokenVO(code, status, message, tokenDataVO);
    }

    /**
     * 获取tokenHost
     */
    public String getTokenHost() {
        return tokenHost;
    }

    /**
     * 设置tokenHost
     */
    public void setTokenHost(String tokenHost) {
        this.tokenHost = tokenHost;
    }

    /**
     * 获取保存缓存token的时间
     */
    public long getSaveTimeMillis() {
        return saveTimeMillis;
    }
}
