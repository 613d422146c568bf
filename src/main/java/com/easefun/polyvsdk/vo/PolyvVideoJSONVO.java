/*
 * Immutable holder pairing a parsed video info object with a JSON body string, so both can be read
 * from one object.
 */
package com.easefun.polyvsdk.vo;

/**
 * 视频播放信息的vo对象
 */
public class PolyvVideoJSONVO {

    private final PolyvVideoVO videoVO;
    private final String body;

    public PolyvVideoJSONVO(PolyvVideoVO videoVO, String body) {
        this.videoVO = videoVO;
        this.body = body;
    }

    /**
     * @return 视频的详细信息
     */
    public PolyvVideoVO getVideoVO() {
        return videoVO;
    }

    /**
     * @return 原始的json字符串
     */
    public String getBody() {
        return body;
    }
}
