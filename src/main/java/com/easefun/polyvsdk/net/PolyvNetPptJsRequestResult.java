/*
 * Immutable outcome of one PPT js request: the result type, the parsed info, the raw body, and the
 * exception and log lists gathered on that attempt. In the shown requests the info is non-null
 * only on SUCCESS.
 */
package com.easefun.polyvsdk.net;

import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;

import java.util.ArrayList;

public class PolyvNetPptJsRequestResult {
    @PolyvNetRequestResult.ResultType
    private final int resultType;
    private final PolyvPptInfo pptInfo;
    private final String body;
    /**
     * These stay null when the three-argument constructor is used, so callers must null-check
     * getExceptionList and getLogList.
     */
    private ArrayList<String> exceptionList = null;
    private ArrayList<String> logList = null;

    /**
     * Used for the initial placeholder result in requestPptJs, which carries no lists.
     */
    public PolyvNetPptJsRequestResult(@PolyvNetRequestResult.ResultType int resultType, PolyvPptInfo pptInfo, String body) {
        this.resultType = resultType;
        this.pptInfo = pptInfo;
        this.body = body;
    }

    public PolyvNetPptJsRequestResult(@PolyvNetRequestResult.ResultType int resultType, PolyvPptInfo pptInfo, String body,
                                         ArrayList<String> exceptionList, ArrayList<String> logList) {
        this.resultType = resultType;
        this.pptInfo = pptInfo;
        this.body = body;
        this.exceptionList = exceptionList;
        this.logList = logList;
    }


    /**
     * 获取结果类型
     */
    @PolyvNetRequestResult.ResultType
    public int getResultType() {
        return resultType;
    }

    public PolyvPptInfo getPptInfo() {
        return pptInfo;
    }

    public String getBody() {
        return body;
    }

    public ArrayList<String> getExceptionList() {
        return exceptionList;
    }

    public ArrayList<String> getLogList() {
        return logList;
    }

    /**
     * Prints only the type and info; the body and the lists are left out.
     */
    @Override
    public String toString() {
        return "PolyvNetPptJsRequestResult{" +
                "resultType=" + resultType +
                ", pptInfo=" + pptInfo +
                '}';
    }
}
