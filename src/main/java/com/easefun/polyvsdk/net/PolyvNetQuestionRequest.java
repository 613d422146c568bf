/*
 * Fetches the question list for a video from a single address and parses the JSON array into
 * PolyvQuestionVO objects. The caller supplies the exception and log lists, which receive this
 * request's details. Both lists must be non-null because they are written to directly. The network
 * call blocks, so this must run off the main thread.
 */
package com.easefun.polyvsdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PolyvNetQuestionRequest {
    private static final String TAG = "PolyvNetQuestionRequest";

    /**
     * 获取题目
     * <p>
     * 需要在子线程中执行
     */
    public static PolyvNetQuestionRequestResult getQuestion(Context context, String vid, ArrayList<String> exceptionList, ArrayList<String> logList) {
        PolyvNetRequestResult result = PolyvNetWorker.getUrl2String(context, PolyvNetHelper.createQuestionRequestUrl(vid), exceptionList, logList);
        if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
            PolyvCommonLog.e(TAG, "request question failure " + result.getResultType());
            // A failure from the worker keeps its result type, and no question list is returned.
            return new PolyvNetQuestionRequestResult(result.getResultType(), null);
        }

        if (TextUtils.isEmpty(result.getBody())) {
            String info = "body[" + result.getBody() + "] is empty";
            logList.add(info);
            PolyvCommonLog.e(TAG, info);
            // An empty body after a successful fetch counts as CLIENT_ERROR.
            return new PolyvNetQuestionRequestResult(PolyvNetRequestResult.CLIENT_ERROR, null);
        }

        JSONArray questionArray;
        try {
            questionArray = new JSONArray(result.getBody());
        } catch (JSONException e) {
            String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, error);
            exceptionList.add(error);
            // A body that is not a JSON array is reported as SERVER_ERROR.
            return new PolyvNetQuestionRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        List<PolyvQuestionVO> questionList = PolyvQuestionVO.formatJSONObject(questionArray, false);
        return new PolyvNetQuestionRequestResult(PolyvNetRequestResult.SUCCESS, questionList);
    }
}
