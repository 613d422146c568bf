/*
 * Loads a video's metadata object either from the local video database or from the network, using
 * either the normal or the secure address list. requestVideoVO first prunes overdue cache entries.
 * It returns a cached video when the caller does not need the raw body, and otherwise tries each
 * address through getVideoVO until one succeeds. The last attempt's exceptions and logs are copied
 * to the caller. A fetched video is cached only when its status and flow flags allow it.
 * getVideoVO checks the envelope code, decodes the inner body through PolyvSDKClient and parses
 * it. All calls block and must run off the main thread.
 */
package com.easefun.polyvsdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.util.PolyvUtils;
import com.easefun.polyvsdk.video.PolyvVideoTokenRequestListener;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyvNetVideoJSONRequest {
    private static final String TAG = "VideoJSONRequest";

    /**
     * 从安全地址请求视频对象
     * <p>
     * 需要在子线程中执行
     */
    public static PolyvNetVideoJSONRequestResult requestVideoJSONFromSecure(Context context, String vid, List<String> exceptionList, List<String> logList) {
        // Passes false for isReturnBody, so a cached video can be returned without any network
        // call.
        return requestVideoJSONFromSecure(context, vid, false, exceptionList, logList);
    }

    public static PolyvNetVideoJSONRequestResult requestVideoJSONFromSecure(Context context, String vid, boolean isReturnBody,
                                                                               List<String> exceptionList, List<String> logList) {
        // Passing true for isSecure selects the secure address list and the secure cache lookup,
        // and marks the fetched object as secure.
        return requestVideoVO(context, vid, true, isReturnBody, PolyvNetHelper.createSecureVideoJosnRequestUrls(vid), exceptionList, logList);
    }

    /**
     * 请求视频对象
     * <p>
     * 需要在子线程中执行
     */
    public static PolyvNetVideoJSONRequestResult requestVideoJSON(Context context, String vid, List<String> exceptionList, List<String> logList) {
        return requestVideoJSON(context, vid, false, exceptionList, logList);
    }

    public static PolyvNetVideoJSONRequestResult requestVideoJSON(Context context, String vid, boolean isReturnBody, List<String> exceptionList, List<String> logList) {
        return requestVideoVO(context, vid, false, isReturnBody, PolyvNetHelper.createVideoJosnRequestUrls(vid), exceptionList, logList);
    }

    private static PolyvNetVideoJSONRequestResult requestVideoVO(Context context, String vid, boolean isSecure, boolean isReturnBody, ArrayList<PolyvNetUrlVO> urlVOS,
                                                                    List<String> exceptionList, List<String> logList) {
        VideoDatabaseService videoDbService = PolyvSDKClient.getInstance().getVideoDBService();
        // Runs before getVideo, so the cache lookup below sees the database after pruning.
        videoDbService.deleteOverdueVideo(0, 5, 0);

        // These lists are cleared before each attempt, so only the last attempt's exceptions and
        // logs reach the caller's lists.
        ArrayList<String> attemptExceptions = new ArrayList<>();
        ArrayList<String> attemptLogs = new ArrayList<>();
        PolyvVideoVO videoVO = videoDbService.getVideo(vid, isSecure);
        PolyvNetVideoJSONRequestResult result;
        // A cached video is used only when the raw body is not wanted, because a result built from
        // the cache has an empty body.
        if (!isReturnBody && videoVO != null) {
            result = new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SUCCESS, videoVO);
        } else {
            // Placeholder result, so an empty address list yields SERVER_ERROR.
            result = new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
            for (PolyvNetUrlVO netUrlVO : urlVOS) {
                attemptExceptions.clear();
                attemptLogs.clear();
                result = getVideoVO(context, vid, netUrlVO, attemptExceptions, attemptLogs);
                if (result.getResultType() == PolyvNetRequestResult.SUCCESS) {
                    break;
                }
            }
            // The caller's lists may be null; they receive the details only when provided.
            if (exceptionList != null)
                exceptionList.addAll(attemptExceptions);
            if (logList != null)
                logList.addAll(attemptLogs);

            // On failure the cache is left untouched and no token listener is set.
            if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
                return result;
            }

            videoVO = result.getVideoVO();
            // Records which address list the object came from before it is stored.
            videoVO.setSecure(isSecure);
            // Cached only when the status is at least 60 and neither flow flag is set. For
            // example, status 60 with both flags false is stored, while status 50 is not.
            if (videoVO.getStatus() >= 60 && !videoVO.isOutflow() && !videoVO.isTimeoutFlow()) {
                if (logList != null)
                    logList.add("保存到数据库 " + PolyvUtils.parseTimeMillis(System.currentTimeMillis()));
                videoDbService.insertVideo(videoVO);
            }
        }
        // 播放加密视频时由视频对象请求token
        videoVO.setTokenRequestListener(new PolyvVideoTokenRequestListener(context, PolyvSDKClient.getInstance().getViewerId(), null, null));

        // The listener was set on the same object this result holds, on both the cached path and
        // the network path.
        return result;
    }


    /**
     * Makes one attempt against one address. Worker failures pass through, and an empty body is
     * CLIENT_ERROR. Bad outer JSON, a code other than 200, an empty inner body or inner text that
     * does not parse as JSON are all SERVER_ERROR.
     */
    private static PolyvNetVideoJSONRequestResult getVideoVO(Context context, String vid, PolyvNetUrlVO netUrlVO, List<String> exceptionList, List<String> logList) {
        // The vid is logged first, so each attempt's log lines start with it.
        if (logList != null)
            logList.add(vid);
        PolyvNetRequestResult result = PolyvNetWorker.getUrl2String(context, netUrlVO, exceptionList, logList);
        if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
            PolyvCommonLog.e(TAG, "request videojson failure " + result.getResultType());
            return new PolyvNetVideoJSONRequestResult(result.getResultType(), null);
        }
        if (TextUtils.isEmpty(result.getBody())) {
            String info = "body[" + result.getBody() + "] is empty";
            if (logList != null)
                logList.add(info);
            PolyvCommonLog.e(TAG, info);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.CLIENT_ERROR, null);
        }
        JSONObject videoDocument;
        try {
            videoDocument = new JSONObject(result.getBody());
        } catch (JSONException e) {
            String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, error);
            if (exceptionList != null)
                exceptionList.add(error);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }
        // A missing code reads as 0 and so fails the 200 check.
        int code = videoDocument.optInt("code", 0);
        if (code != 200) {
            String info = "code[" + code + "] is error";
            if (exceptionList != null)
                exceptionList.add(info);
            PolyvCommonLog.e(TAG, info);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }
        String bodyContent = videoDocument.optString("body", "");
        if (TextUtils.isEmpty(bodyContent)) {
            String error = "body[" + code + "] is empty in json";
            if (exceptionList != null)
                exceptionList.add(error);
            PolyvCommonLog.e(TAG, error);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }
        // The inner body is passed through getDataToString with the vid, and its output must be
        // JSON text to parse below.
        bodyContent = PolyvSDKClient.getInstance().getDataToString(vid, bodyContent);
        JSONObject bodyJsonObject;
        try {
            bodyJsonObject = new JSONObject(bodyContent);
        } catch (JSONException e) {
            String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, error);
            if (exceptionList != null)
                exceptionList.add(error);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }
        PolyvVideoVO videoVO = PolyvVideoVO.fromJSONObject(vid, bodyJsonObject);
        PolyvNetVideoJSONRequestResult jsonRequestResult = new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SUCCESS, videoVO);
        // The result body keeps the full outer response, not the decoded inner body.
        jsonRequestResult.setBody(result.getBody());
        return jsonRequestResult;
    }
}
