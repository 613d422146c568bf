/*
 * Result of one video JSON request: a result type, the parsed video, and a raw body. The video is
 * null on failure. The body starts empty and is filled only through setBody, which the network
 * path calls on success.
 */
package com.easefun.polyvsdk.net;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

public class PolyvNetVideoJSONRequestResult {
    @PolyvNetRequestResult.ResultType
    private final int resultType;
    private final PolyvVideoVO videoVO;
    private String body = "";

    public PolyvNetVideoJSONRequestResult(int resultType, PolyvVideoVO videoVO) {
        this.resultType = resultType;
        this.videoVO = videoVO;
    }

    /**
     * 获取结果类型
     */
    @PolyvNetRequestResult.ResultType
    public int getResultType() {
        return resultType;
    }

    public PolyvVideoVO getVideoVO() {
        return videoVO;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
