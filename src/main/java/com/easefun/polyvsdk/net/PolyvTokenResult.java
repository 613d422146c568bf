/*
 * Holds a result code limited by the ResultType annotation together with the token that goes with
 * it; both are set once in the constructor and never change afterwards.
 */
package com.easefun.polyvsdk.net;

import com.easefun.polyvsdk.vo.PolyvTokenVO;

public class PolyvTokenResult {
    @PolyvNetRequestResult.ResultType
    private final int resultType;
    private final PolyvTokenVO token;

    public PolyvTokenResult(@PolyvNetRequestResult.ResultType int resultType, PolyvTokenVO token) {
        this.resultType = resultType;
        this.token = token;
    }

    @PolyvNetRequestResult.ResultType
    public int getResultType() {
        return resultType;
    }

    public PolyvTokenVO getToken() {
        return token;
    }

}
