/*
 * Fetches signed playback tokens and builds playable video URLs from cached video metadata, with
 * CDN host and route rewriting. requestToken tries each candidate token URL in turn and hands one
 * attempt to requestTokenFromUrl, which signs and posts form data and checks the JSON reply.
 * loadVideoVO reads a saved JSON file, decrypting its body when the file is wrapped in a code/body
 * envelope, and buildPlayUrl turns the resulting PolyvVideoVO plus bitrate, speed and CDN settings
 * into the final URL. Native library names are chosen from the device's primary CPU ABI.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.net.PolyvTokenResult;
import com.easefun.polyvsdk.util.PolyvDnsUtil;
import com.easefun.polyvsdk.vo.PolyvTokenVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyvVideoUrlUtil {
    private static final String TAG = "PolyvVideoInnerUtil";

    //region token 相关
    static PolyvTokenResult requestToken(Context context, String vid, String viewerId,
                                         String viewerName, String viewerExtra, long requestTime,
                                         ArrayList<String> errorActionList, ArrayList<String> logActionList) {
        //是否是子账号
        boolean isChildAccount = PolyvSDKClient.getInstance().isChildAccount();
        //用户id
        String userId = isChildAccount ? PolyvSDKClient.getInstance().getChildAppId() : PolyvSDKClient.getInstance().getUserId();
        //保存的error列表
        ArrayList<String> errorActionListTemp = new ArrayList<String>();
        //保存的log列表
        ArrayList<String> logActionListTemp = new ArrayList<String>();
        //请求token所用地址列表
        ArrayList<PolyvNetUrlVO> tokenRequestUrlList = isChildAccount
                ? PolyvNetHelper.createChildTokenRequestUrl()
                : PolyvNetHelper.createTokenRequestUrls();
        // Returned unchanged (SERVER_ERROR) when the URL list is empty.
        PolyvTokenResult requestResult = new PolyvTokenResult(PolyvNetRequestResult.SERVER_ERROR, null);
        //请求地址开始请求
        for (PolyvNetUrlVO netUrlVO : tokenRequestUrlList) {
            // The temp lists are cleared before each attempt, so only the entries from the last
            // attempt, or from the successful one, ever reach the caller's lists.
            errorActionListTemp.clear();
            logActionListTemp.clear();
            requestResult = requestTokenFromUrl(context, netUrlVO, userId, vid, viewerId, viewerName, viewerExtra, requestTime, errorActionListTemp, logActionListTemp, isChildAccount);
            if (requestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                //只保存能成功请求的的errors
                errorActionList.addAll(errorActionListTemp);
                logActionList.addAll(logActionListTemp);
                // The host that actually served the token is stored on the token itself, so later
                // URL choices can compare against it.
                requestResult.getToken().setTokenHost(netUrlVO.getUrlHost());
                return requestResult;
            }
        }
        // When every URL fails, the caller receives only the last attempt's errors and logs; with
        // an empty URL list nothing is added and the initial SERVER_ERROR result is returned.
        errorActionList.addAll(errorActionListTemp);
        logActionList.addAll(logActionListTemp);
        return requestResult;
    }

    /**
     * 从url中请求token
     *
     * @param context          上下文
     * @param netUrlVO         包含host,file
     * @param userId           用户id
     * @param requestTime      请求token的时间戳
     * @param isChildAccount 是否是子账号，子账户：true，父账号：false
     */
    private static PolyvTokenResult requestTokenFromUrl(Context context, PolyvNetUrlVO netUrlVO,
                                                        String userId, String vid,
                                                        String viewerId, String viewerName, String viewerExtra,
                                                        long requestTime, ArrayList<String> errorActionList,
                                                        ArrayList<String> logActionList, boolean isChildAccount) {
        // Child accounts are identified by an appId parameter and parent accounts by userId, and
        // this key name appears in both the signed string and the form body.
        String userIdName = isChildAccount ? "appId" : "userId";
        //用于加密生成sign
        StringBuilder signData = new StringBuilder();
        //数据
        StringBuilder data = new StringBuilder();

        // The signed string joins each key directly to its value with no separators, and keys
        // follow alphabetical order; for example, a parent account with ts=1000, userId=u1, vid=v1
        // and no viewer fields yields "ts1000userIdu1videoIdv1", and reordering these appends
        // changes the sign.
        if (!TextUtils.isEmpty(viewerExtra)) {
            signData.append("extraParams").append(PolyvVideoUtil.base64Encoder(viewerExtra));
        }
        // The two branches differ only in order, because "appId" sorts before "ts" while "userId"
        // sorts after it.
        if (isChildAccount) {
            signData.append(userIdName).append(userId);
            signData.append("ts").append(requestTime);
        } else {
            signData.append("ts").append(requestTime);
            signData.append(userIdName).append(userId);
        }
        signData.append("videoId").append(vid);
        if (!TextUtils.isEmpty(viewerId)) {
            signData.append("viewerId").append(PolyvVideoUtil.base64Encoder(viewerId));
        }
        if (!TextUtils.isEmpty(viewerName)) {
            signData.append("viewerName").append(PolyvVideoUtil.base64Encoder(viewerName));
        }

        // The form body uses its own field order, which does not affect the sign; viewer fields
        // are base64-encoded here exactly as in the signed string.
        data.append(userIdName).append("=").append(userId);
        data.append("&videoId=").append(vid);
        data.append("&ts=").append(requestTime);
        if (!TextUtils.isEmpty(viewerName)) {
            data.append("&viewerName=").append(PolyvVideoUtil.base64Encoder(viewerName));
        }
        if (!TextUtils.isEmpty(viewerExtra)) {
            data.append("&extraParams=").append(PolyvVideoUtil.base64Encoder(viewerExtra));
        }
        if (!TextUtils.isEmpty(viewerId)) {
            data.append("&viewerId=").append(PolyvVideoUtil.base64Encoder(viewerId));
        }

        String sign;
        sign = PolyvSDKClient.getInstance().getTokenSignToString(signData.toString());
        // The sign is uppercased before being sent, so the request always carries the upper-case
        // form.
        sign = sign.toUpperCase();
        data.append("&").append("sign=").append(sign);
        // The logged entry holds the complete form body, sign included, before the request is
        // made.
        logActionList.add(data.toString());

        PolyvNetRequestResult requestResult = PolyvNetWorker.postUrl2String(context, netUrlVO, data.toString(), errorActionList, logActionList);
        // Non-success transport result types are passed through unchanged. CLIENT_ERROR means an
        // empty body, and SERVER_ERROR covers parse, code and missing-token failures.
        if (requestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
            PolyvCommonLog.e(TAG, "request token failure " + requestResult.getResultType());
            return new PolyvTokenResult(requestResult.getResultType(), null);
        }
        // A transport success with an empty body is reported as CLIENT_ERROR rather than
        // SERVER_ERROR.
        if (TextUtils.isEmpty(requestResult.getBody())) {
            PolyvCommonLog.e(TAG, "get token null");
            return new PolyvTokenResult(PolyvNetRequestResult.CLIENT_ERROR, null);
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(requestResult.getBody());
        } catch (JSONException e) {
            String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, errorMessage);
            errorActionList.add(errorMessage);
            return new PolyvTokenResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        // A reply with no code field defaults to 0 and is treated as a failure; that message goes
        // to the log list, not to the error list.
        int code = jsonObject.optInt("code", 0);
        if (code != 200) {
            String errorMessage = "error code is " + code + ", message is " + jsonObject.optString("message", "");
            PolyvCommonLog.e(TAG, errorMessage);
            logActionList.add(errorMessage);
            return new PolyvTokenResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        PolyvTokenVO tokenVO = PolyvTokenVO.formatJSONObject(jsonObject);
        // A 200 reply can still lack the data object or its token string, and both cases are
        // reported as SERVER_ERROR along with the raw reply for the logs.
        if (tokenVO.getTokenDataVO() == null) {
            PolyvCommonLog.e(TAG, "token data vo is null");
            logActionList.add("token data vo is null");
            logActionList.add(jsonObject.toString());
            return new PolyvTokenResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }
        if (TextUtils.isEmpty(tokenVO.getTokenDataVO().getToken())) {
            PolyvCommonLog.e(TAG, "token value is null");
            logActionList.add("token value is null");
            logActionList.add(tokenVO.toString());
            return new PolyvTokenResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }
        return new PolyvTokenResult(PolyvNetRequestResult.SUCCESS, tokenVO);
    }
    //endregion

    //region PolyvVideoVO 信息
    static PolyvVideoVO loadVideoVO(String vid, String jsonPath) {
        // Returns null when the file is empty or unreadable as JSON, when an envelope's code is
        // not 200, when its body is empty, or when the decrypted text is not valid JSON.
        String content = PolyvSDKUtil.getFile2String(jsonPath);
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return null;
        }
        //未加密的json
        if (!jsonObject.has("code")) {
            // JSON without a code field is taken to be unencrypted metadata and parsed directly.
            return PolyvVideoVO.fromJSONObject(vid, jsonObject);
        }

        int code = jsonObject.optInt("code", 0);
        if (code != 200) {
            return null;
        }
        String body = jsonObject.optString("body", "");
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        // The envelope body is decrypted using the vid, and the result must itself be a JSON
        // object of video metadata.
        String dencryptData = PolyvSDKClient.getInstance().getDataToString(vid, body);
        try {
            jsonObject = new JSONObject(dencryptData);
        } catch (JSONException e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return null;
        }
        return PolyvVideoVO.fromJSONObject(vid, jsonObject);
    }

    /**
     * 当前视频地址
     */
    static String buildPlayUrl(String pid, PolyvBitRate bitRate,
                               Video.HlsSpeedType hlsSpeedType,
                               int cdnType, boolean isEnableCdn, boolean disableDomain,
                               PolyvVideoVO videoVO) {
        // Video types 1 to 4 each pick a URL differently; any other type leaves url empty, so the
        // result is just "?pid=" plus the pid.
        int videoType = videoVO.getVideoType();
        String url = "";
        switch (videoType) {
            case 1:
                // The bitrate maps to an index into the MP4 list, so that list must have an entry
                // at that index.
                url = videoVO.getMp4().get(bitRate.getIndexByVideoUrlList());
                //切换地址的cdn域名
                url = switchCdnHost(isEnableCdn, disableDomain, url, cdnType);
                break;
            case 2:
                StringBuilder builder = new StringBuilder();
                // The ziDong bitrate uses the index playlist for the chosen speed instead of one
                // fixed-bitrate entry.
                if (bitRate == PolyvBitRate.ziDong) {
                    switch (hlsSpeedType) {
                        case SPEED_1X:
                            builder.append(videoVO.getHlsIndex());
                            break;
                        case SPEED_1_5X:
                            builder.append(videoVO.getHls15XIndex());
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (hlsSpeedType) {
                        case SPEED_1X:
                            builder.append(videoVO.getHls().get(bitRate.getIndexByVideoUrlList()));
                            break;
                        case SPEED_1_5X:
                            builder.append(videoVO.getHls15X().get(bitRate.getIndexByVideoUrlList()));
                            break;
                        default:
                            break;
                    }
                }
                // The timestamp and a sign computed from it and the vid are appended as query
                // parameters, so each call produces a fresh URL.
                long millis = System.currentTimeMillis();
                String sign = PolyvSDKClient.getInstance().getWebSignToString(String.valueOf(millis), videoVO.getVid());
                url = builder.append("?ts=").append(millis).append("&sign=").append(sign).toString();
                //cdntype路由处理
                url = appendCdnRoute(isEnableCdn, disableDomain, url, cdnType, videoVO);
                break;
            case 3:
                if (hlsSpeedType == Video.HlsSpeedType.SPEED_1X) {
                    if (bitRate == PolyvBitRate.ziDong) {
                        url = videoVO.getHlsIndex();
                    } else {
                        // For fixed bitrates at 1x speed, the stream URL's host is compared with
                        // the token host, when both are known.
                        String tempUrl = videoVO.getHls().get(bitRate.getIndexByVideoUrlList());
                        String tokenHost = videoVO.getTokenHost(false);
                        String urlHost = PolyvDnsUtil.getUrlHost(tempUrl);
                        //当tokenHost与urlHost不相同，则使用备用地址
                        if (!TextUtils.isEmpty(tokenHost) && !TextUtils.isEmpty(urlHost)
                                && !tokenHost.equals(urlHost) && videoVO.getHls_backup() != null) {
                            // The backup list is read at the same bitrate index, so it must line
                            // up with the primary HLS list.
                            tempUrl = videoVO.getHls_backup().get(bitRate.getIndexByVideoUrlList());
                        }
                        url = tempUrl;
                    }
                } else {
                    if (bitRate == PolyvBitRate.ziDong) {
                        url = videoVO.getHls15XIndex();
                    } else {
                        url = videoVO.getHls15X().get(bitRate.getIndexByVideoUrlList());
                    }
                }
                // Type 3 URLs receive a route parameter but not the host swap that type 1 gets.
                url = appendCdnRoute(isEnableCdn, disableDomain, url, cdnType, videoVO);
                break;
            case 4:
                url = videoVO.getPlaySourceUrl();
                break;
        }
        // The pid is added with "&" or "?" depending on whether a query string already exists; for
        // example, "a.m3u8?ts=5&sign=S" becomes "a.m3u8?ts=5&sign=S&pid=P", and "a.mp4" becomes
        // "a.mp4?pid=P".
        if (url.contains("?")) {
            url += "&pid=" + pid;
        } else {
            url += "?pid=" + pid;
        }
        return url;
    }

    /**
     * Rewrites only when CDN use is on and domains are not disabled; cdnType 1 swaps
     * freeovp.videocc.net to mpv.videocc.net, 2 swaps the reverse, and any other value leaves the
     * URL as is.
     */
    static String switchCdnHost(boolean isEnableCdn, boolean disableDomain, String url, int cdnType) {
        if (!isEnableCdn || disableDomain) {
            return url;
        }
        if (cdnType == 1) {
            if (url.contains("freeovp.videocc.net")) {
                url = url.replace("freeovp.videocc.net", "mpv.videocc.net");
            }
        } else if (cdnType == 2) {
            url = url.replace("mpv.videocc.net", "freeovp.videocc.net");
        }
        return url;
    }

    /**
     * Adds or replaces a route parameter chosen from the video's cdnTypes list, and leaves the URL
     * unchanged when CDN use is off, domains are disabled or the list is missing or empty.
     */
    private static String appendCdnRoute(boolean isEnableCdn, boolean disableDomain, String url, int cdnType, PolyvVideoVO videoVO) {
        if (!isEnableCdn || disableDomain) {
            return url;
        }
        if (videoVO == null || videoVO.getCdnTypes() == null || videoVO.getCdnTypes().isEmpty()) {
            return url;
        }
        // cdnType is clamped to the range 1 to list size and then used one-based; for example, 0
        // selects the first entry, and 5 with three entries selects the third.
        cdnType = Math.max(cdnType, 1);
        cdnType = Math.min(cdnType, videoVO.getCdnTypes().size());
        if (url.contains("route")) {
            // The old route text runs from the first "route" up to the next "&" or the end; for
            // example, "x.m3u8?route=a&ts=1" gives "route=a", which is replaced with the new
            // value.
            String substring = url.substring(url.indexOf("route"));
            String oldRoute = substring.contains("&") ? substring.substring(0, substring.indexOf("&")) : substring;
            url = url.replace(oldRoute, "route=" + videoVO.getCdnTypes().get(cdnType - 1));
        } else {
            // Without an existing route, the parameter is appended with "&" or "?", matching how
            // pid is added later.
            String symbol = url.contains("?") ? "&" : "?";
            url += symbol + "route=" + videoVO.getCdnTypes().get(cdnType - 1);
        }
        return url;
    }

    /**
     * Replaces the host of a segment URL with an entry from tsCdns, under the same enable checks
     * as appendCdnRoute plus a non-null tsCdns list.
     */
    static String replaceTsCdnHost(boolean isEnableCdn, boolean disableDomain, String url, int cdnType, PolyvVideoVO videoVO) {
        if (!isEnableCdn || disableDomain) {
            return url;
        }
        if (videoVO == null || videoVO.getCdnTypes() == null || videoVO.getCdnTypes().isEmpty() || videoVO.getTsCdns() == null) {
            return url;
        }
        // The index is clamped by the size of cdnTypes, not tsCdns, so tsCdns needs an entry at
        // the same position.
        cdnType = Math.max(cdnType, 1);
        cdnType = Math.min(cdnType, videoVO.getCdnTypes().size());
        String host = PolyvDnsUtil.getUrlHost(url);
        return url.replace(host, videoVO.getTsCdns().get(cdnType - 1));
    }
    //endregion

    /**
     * 按CPU架构为库名追加_v7a后缀
     */
    static String appendV7aSuffix(String libName) {
        // Each of the four listed ABIs gets the "_v7a" suffix; any other ABI, such as "armeabi",
        // keeps the plain name.
        String cpuAbi = getCpuAbi();
        if ("arm64-v8a".equals(cpuAbi) ||
                "armeabi-v7a".equals(cpuAbi) ||
                "x86_64".equals(cpuAbi) ||
                "x86".equals(cpuAbi)) {
            return libName + "_v7a";
        }
        return libName;
    }

    static String getIjkPlayerLibName() {
        // Uses the same ABI set as appendV7aSuffix, so the player library name and other library
        // names stay in step.
        String cpuAbi = getCpuAbi();
        if ("arm64-v8a".equals(cpuAbi) ||
                "armeabi-v7a".equals(cpuAbi) ||
                "x86_64".equals(cpuAbi) ||
                "x86".equals(cpuAbi)) {
            return "libijkplayer_v7a.so";
        }
        return "libijkplayer.so";
    }

    private static String getCpuAbi() {
        String abi;
        // From Lollipop onward the first SUPPORTED_ABIS entry is the device's preferred ABI, with
        // "armeabi" as the fallback when the array is empty; older releases use the deprecated
        // CPU_ABI field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            abi = abis != null && abis.length > 0 ? abis[0] : "armeabi";
        } else {
            abi = Build.CPU_ABI;
        }
        return abi;
    }
}
