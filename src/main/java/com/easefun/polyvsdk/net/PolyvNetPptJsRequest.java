/*
 * Fetches a video's PPT js document and parses it into a PolyvPptInfo, trying each address from
 * PolyvNetHelper's list in order until one succeeds. getPptJs makes a single attempt: it fetches
 * the body through PolyvNetWorker and rejects an empty body as a client error. It then parses the
 * JSON, treats a parse failure as a server error, and converts the result. Both methods block on
 * the network and must run off the main thread.
 */
package com.easefun.polyvsdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyvNetPptJsRequest {
    private static final String TAG = "PolyvNetPptJsRequest";

    /**
     * 依次获取各个地址的ppt js，直至获取成功
     * <p>
     * 需要在子线程中执行
     */
    public static PolyvNetPptJsRequestResult requestPptJs(Context context, String vid) {
        // The vid is passed as the parameter of the js address list.
        ArrayList<PolyvNetUrlVO> urlVOS = PolyvNetHelper.createPptJsRequestUrl(vid);
        // Starts as SERVER_ERROR so that an empty address list still returns a failure instead of
        // null.
        PolyvNetPptJsRequestResult requestResult = new PolyvNetPptJsRequestResult(PolyvNetRequestResult.SERVER_ERROR, null, "");
        for (PolyvNetUrlVO netUrlVO : urlVOS) {
            // Each attempt replaces the previous result, so when every address fails the caller
            // sees only the last attempt's outcome, with that attempt's exception and log lists.
            requestResult = getPptJs(context, vid, netUrlVO);
            if (requestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                break;
            }
        }
        return requestResult;
    }

    /**
     * 获取ppt js
     * <p>
     * 需要在子线程中执行
     */
    public static PolyvNetPptJsRequestResult getPptJs(Context context, String vid, PolyvNetUrlVO netUrlVO) {
        // Each call gets fresh lists that collect this attempt's exception text and log lines;
        // they are handed into the result so the caller can read them.
        final ArrayList<String> exceptionList = new ArrayList<>();
        final ArrayList<String> logList = new ArrayList<>();
        PolyvNetRequestResult result = PolyvNetWorker.getUrl2String(context, netUrlVO, exceptionList, logList);
        if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
            // A failure from the worker (network denied, client error, server error or stop) is
            // passed through with its type and raw body.
            return new PolyvNetPptJsRequestResult(result.getResultType(), null, result.getBody(), exceptionList, logList);
        }
        if (TextUtils.isEmpty(result.getBody())) {
            String error = "get ppt js null";
            PolyvCommonLog.e(TAG, error);
            logList.add(error);
            // An empty body after a successful fetch counts as CLIENT_ERROR.
            return new PolyvNetPptJsRequestResult(PolyvNetRequestResult.CLIENT_ERROR, null, result.getBody(), exceptionList, logList);
        }
        JSONObject pptJsJO;
        try {
            pptJsJO = new JSONObject(result.getBody());
        } catch (JSONException e) {
            String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, error);
            exceptionList.add(error);
            // Malformed JSON is reported as SERVER_ERROR, and the raw body is kept so it can be
            // inspected.
            return new PolyvNetPptJsRequestResult(PolyvNetRequestResult.SERVER_ERROR, null, result.getBody(), exceptionList, logList);
        }
        PolyvPptInfo pptInfo = PolyvPptInfo.format2PptInfo(vid, pptJsJO);
        return new PolyvNetPptJsRequestResult(PolyvNetRequestResult.SUCCESS, pptInfo, result.getBody(), exceptionList, logList);
    }
}
