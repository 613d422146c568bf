/*
 * Builds the cloud report events and sends them through one process-wide instance. initDataReport
 * gives Session its context before the instance is made, so the uid in each report comes from the
 * phone's Android id rather than a random fallback. Each public event method passes its name and
 * alternating parameter names and values to send. send puts the common fields first and the
 * event's own fields after them. Push events read their uri from Session, so setPushUri must be
 * called before onPushStart or onPushSend for that field to go out.
 */
package com.hpplay.sdk.source.common.cloud;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.common.utils.HapplayUtils;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends the cloud reports: each one a form post to {@link CloudAPI#sReportUrl} with the event's
 * name, the app's key, the phone's uid, the SDK session's id ("sid", unless the event names its own
 * session) and the values the event carries, under their parameter names. No answer is awaited.
 */
public class SourceDataReportImpl {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls share
     * one instance and therefore one sessionId.
     */
    private static SourceDataReportImpl sInstance;
    /**
     * Random per instance, so one id serves the whole life of the process; it is the default sid
     * of every report and part of the seed of createUri.
     */
    private final String sessionId = UUID.randomUUID().toString();

    public static void initDataReport(Context context) {
        Session.getInstance().init(context);
        getInstance();
    }

    public static synchronized SourceDataReportImpl getInstance() {
        if (sInstance == null) {
            sInstance = new SourceDataReportImpl();
        }
        return sInstance;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * A new id for one push of the named medium.
     */
    public String createUri(String key) {
        // A name-based (MD5) UUID of the session id, the key and the current nanoTime; the time
        // part makes two calls with the same key give different ids as the clock advances.
        return UUID.nameUUIDFromBytes((sessionId + key + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String createMirrorUri() {
        return UUID.randomUUID().toString();
    }

    public void login(String appVersionName) {
        send("login", "appVersionName", appVersionName);
    }

    public void logout() {
        send("logout");
    }

    public void onConnect(int serviceNum, long keepTime, int statusCode, String errorType) {
        send("connect", "serviceNum", serviceNum, "keepTime", keepTime, "statusCode", statusCode, "errorType", errorType);
    }

    public void onPushStart(String sid, int linkType, int mimeType) {
        // The uri is whatever push uri Session holds at this moment; when none is set it is null
        // and send leaves the field out.
        send("pushStart", "sid", sid, "uri", Session.getInstance().getPushUri(), "linkType", linkType, "mimeType", mimeType);
    }

    public void onPushSend(String sid, int linkType, int statusCode, String errorType, String errorCode) {
        send("pushSend", "sid", sid, "uri", Session.getInstance().getPushUri(), "linkType", linkType,
                "statusCode", statusCode, "errorType", errorType, "errorCode", errorCode);
    }

    public void onMirrorStart(String sid, String uri, int linkType) {
        send("mirrorStart", "sid", sid, "uri", uri, "linkType", linkType);
    }

    public void onMirrorSend(String sid, String uri, int linkType, int statusCode, String errorType, String errorCode) {
        send("mirrorSend", "sid", sid, "uri", uri, "linkType", linkType, "statusCode", statusCode,
                "errorType", errorType, "errorCode", errorCode);
    }

    public void relation(String list, String dlst, double longitude, double latitude) {
        send("relation", "list", list, "dlst", dlst, "longitude", longitude, "latitude", latitude);
    }

    public void onPushStartForInteractiveAd(String sid) {
        send("adPushStart", "sid", sid);
    }

    public void onInteractiveAdRequestSuccess(int creativeId, int subCreativeId, String adSessionId, String adPosition) {
        send("adRequest", "creativeId", creativeId, "subCreativeId", subCreativeId, "adSessionId", adSessionId,
                "adPosition", adPosition);
    }

    public void onInteractiveAdEvent(int serviceNumber, int creativeId, int subCreativeId, String adSessionId,
                                     int duration, int status, String adPositionId) {
        send("adEvent", "serviceNumber", serviceNumber, "creativeId", creativeId, "subCreativeId", subCreativeId,
                "adSessionId", adSessionId, "duration", duration, "status", status, "adPositionId", adPositionId);
    }

    public void onSubAdEvent(String serviceNumber, String creativeId, String subCreativeId, String adSessionId,
                             String adPositionId) {
        send("subAdEvent", "serviceNumber", serviceNumber, "creativeId", creativeId, "subCreativeId", subCreativeId,
                "adSessionId", adSessionId, "adPositionId", adPositionId);
    }

    /**
     * A user's action: its service number, what it was about (an error type, a button) and its code.
     */
    public void userBehaviorSend(String sid, String serviceNumber, String content, String code) {
        send("userBehavior", "sid", sid, "serviceNumber", serviceNumber, "content", content, "code", code);
    }

    public void onDlnaPushSend(String sid, int linkType, String uri, String pushType, int statusCode) {
        send("dlnaPushSend", "sid", sid, "linkType", linkType, "uri", uri, "pushType", pushType, "statusCode", statusCode);
    }

    /**
     * Pairs of names and values; a null value is left out.
     */
    private void send(String event, Object... pairs) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event", event);
        params.put("appid", Session.getInstance().appKey);
        params.put("uid", Session.getInstance().getUID64());
        // Put before the pairs so that an event's own non-null sid replaces this value while
        // keeping its place in the order; an event whose sid is null still reports the SDK
        // session's id.
        params.put("sid", sessionId);
        // Steps over name-value pairs; with an odd count the last name has no value and is
        // ignored, and names must be Strings or the cast fails. Example: onConnect(2, 1500, 200,
        // null) adds serviceNum=2, keepTime=1500 and statusCode=200, and no errorType.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                params.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        // With a null listener the answer is neither read nor retried; a null appKey goes out as
        // an empty appid.
        AsyncManager.getInstance().exeHttpTask(new AsyncHttpParameter(CloudAPI.sReportUrl, HapplayUtils.getMapParams(params)), null);
    }
}
