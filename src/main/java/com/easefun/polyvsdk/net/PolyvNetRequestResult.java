/*
 * Mutable result of a raw network call: one of five result codes plus the response body,
 * defaulting to SUCCESS and an empty string until a setter changes them.
 */
package com.easefun.polyvsdk.net;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvNetRequestResult {
    public static final int SUCCESS = 1;
    public static final int NETWORK_DENIED = 2;
    public static final int CLIENT_ERROR = 3;
    public static final int SERVER_ERROR = 4;
    public static final int STOP = 5;
    @ResultType
    private int resultType = SUCCESS;
    private String body = "";


    /**
     * 获取结果类型
     */
    @ResultType
    public int getResultType() {
        return resultType;
    }

    public void setResultType(@ResultType int resultType) {
        this.resultType = resultType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }


    /**
     * Lint limits ints annotated with ResultType to these five constants; runtime retention keeps
     * the annotation readable through reflection.
     */
    @IntDef({SUCCESS, NETWORK_DENIED, CLIENT_ERROR, SERVER_ERROR, STOP})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ResultType {
    }
}
