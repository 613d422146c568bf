/*
 * Forwards cloud statistics events for a casting source (login, logout, connections, push and
 * mirror sessions, device relations, interactive ads, sub-ads, browse results and button clicks)
 * to the SourceDataReportImpl singleton. Most event methods read Session.isDelayToGetIMEI at call
 * time: when it is true they post a Runnable to a main-looper Handler that makes the same
 * implementation call 30 seconds later, otherwise they call straight through. The browse, button
 * and DLNA push reports skip that check and always forward immediately. The instance is created
 * lazily through a holder class, while initDataReport is static and hands initialization to the
 * implementation.
 */
package com.hpplay.sdk.source.common.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.common.store.Session;

import java.util.concurrent.TimeUnit;

public class SourceDataReport {
    public final static int SN_INTERACTION_SHOW = 100;
    public final static int SN_INTERACTION_CLOSED = 102;
    public static final String APP_ID = "2004";
    public static final double NO_NONE = 200d;
    public static final int STATUS_FAILURE = 0;//失败 0: 失败、1:成功
    public static final int STATUS_SUCCESS = 1;
    public static final int CONNECT_SN_LELINK = 1;
    public static final int CONNECT_SN_QRCODE = 3;
    public static final int CONNECT_SN_IM = 4;
    public static final int CONNECT_SN_DLNA = 5;
    /**
     * 30 seconds converts to 30000 ms; every deferred report in this class waits exactly this long
     * after its own call.
     */
    private static final long DELAY_TIME = TimeUnit.SECONDS.toMillis(30);//云端数据延时上报

    private static final String TAG = "SourceDataReport";
    private static SourceDataReport sInstance;
    /**
     * Assigned once when the singleton is built; the forwarding methods below call
     * SourceDataReportImpl.getInstance() directly rather than reading this field.
     */
    private static SourceDataReportImpl mSourceDataReportImpl;
    /**
     * Bound to the main looper, so deferred reports run on the UI thread whatever thread called
     * in. Equal delays keep posting order, so deferred events run in the order they were made, but
     * a direct call made after the flag turns false can run before events still queued. Nothing in
     * this class removes pending callbacks.
     */
    private Handler mDelayHandler = new Handler(Looper.getMainLooper());//延迟上报任务

    /**
     * Static, so it needs no instance; it delegates to the implementation's own static
     * initializer.
     */
    public static void initDataReport(Context context) {
        SourceDataReportImpl.initDataReport(context);
    }

    /**
     * The holder class is loaded on first access, which runs the private constructor once and
     * caches the result for every later call.
     */
    public static synchronized SourceDataReport getInstance() {
        return SingletonHolder.sInstance;
    }

    private SourceDataReport() {
        mSourceDataReportImpl = SourceDataReportImpl.getInstance();
    }

    /**
     * Session id and URI helpers return values synchronously, so unlike the void events they are
     * never deferred.
     */
    public String getSessionId() {
        return SourceDataReportImpl.getInstance().getSessionId();
    }

    public String createUri(String key) {
        return SourceDataReportImpl.getInstance().createUri(key);
    }

    public static String createMirrorUri() {
        return SourceDataReportImpl.getInstance().createMirrorUri();
    }

    /**
     * The delay flag is read once per call: if it is true at this moment, the posted Runnable runs
     * the login 30 s later even if the flag changes meanwhile. For example, a call at t=0 with the
     * flag true reaches the implementation at t=30000 ms on the main thread. Parameters are final
     * so the anonymous Runnable can capture them.
     */
    public void login(final String appVersionName) {
        LeLog.i(TAG, "login isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().login(appVersionName);
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().login(appVersionName);
        }
    }

    /**
     * Same deferral rule as login; a login and a logout both posted while the flag is true keep
     * their relative order when they run.
     */
    public void logout() {
        LeLog.i(TAG, "logout isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().logout();
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().logout();
        }
    }

    /**
     * Connection outcome report; serviceNum, keepTime, statusCode and errorType are captured
     * unchanged and passed through after the optional delay.
     */
    public void onConnect(final int serviceNum, final long keepTime, final int statusCode, final String errorType) {
        LeLog.i(TAG, "onConnect isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().onConnect(serviceNum, keepTime, statusCode, errorType);
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().onConnect(serviceNum, keepTime, statusCode, errorType);
        }
    }

    /**
     * Push-start report; the sessionId given here is the one sent, even when the send is deferred.
     */
    public void onPushStart(final String sessionId, final int linkType, final int mimeType) {
        LeLog.i(TAG, "onPushStart isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().onPushStart(sessionId, linkType, mimeType);
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().onPushStart(sessionId, linkType, mimeType);
        }
    }

    /**
     * Push result report with status and error details; deferral follows the same flag check as
     * the other events.
     */
    public void onPushSend(final String sessionId, final int pLinkType, final int pStatusCode, final String pErrorType, final String pErrorCode) {
        LeLog.i(TAG, "onPushSend isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().onPushSend(sessionId, pLinkType, pStatusCode, pErrorType, pErrorCode);
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().onPushSend(sessionId, pLinkType, pStatusCode, pErrorType, pErrorCode);
        }
    }

    /**
     * Mirror-start report. The caller supplies the uri, which can come from createMirrorUri.
     */
    public void onMirrorStart(final String sessionId, final String uri, final int linkType) {
        LeLog.i(TAG, "onMirrorStart isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().onMirrorStart(sessionId, uri, linkType);
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().onMirrorStart(sessionId, uri, linkType);
        }
    }

    /**
     * Mirror result report; all six arguments are captured at call time and forwarded unchanged,
     * immediately or after 30 s.
     */
    public void onMirrorSend(final String sessionId, final String uri, final int linkType, final int statusCode, final String pErrorType, final String pErrorCode) {
        LeLog.i(TAG, "onMirrorSend isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().onMirrorSend(sessionId, uri, linkType, statusCode, pErrorType, pErrorCode);
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().onMirrorSend(sessionId, uri, linkType, statusCode, pErrorType, pErrorCode);
        }
    }

    /**
     * Relation report of the two list strings plus coordinates; primitive doubles are captured by
     * value, so later changes by the caller cannot alter a deferred report.
     */
    public void relation(final String list, final String dlst, final double longitude, final double latitude) {
        LeLog.i(TAG, "relation isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().relation(list, dlst, longitude, latitude);
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().relation(list, dlst, longitude, latitude);
        }
    }

    /**
     * Push start for an interactive ad session, deferred under the same rule.
     */
    public void onPushStartForInteractiveAd(final String sessionId) {
        LeLog.i(TAG, "onPushStartForInteractiveAd isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().onPushStartForInteractiveAd(sessionId);
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().onPushStartForInteractiveAd(sessionId);
        }
    }

    /**
     * Ad request success report; the creative ids and ad session fields are forwarded unchanged
     * after the optional delay.
     */
    public void onInteractiveAdRequestSuccess(final int creativeId, final int subCreativeId, final String adSessionId, final String adPosition) {
        LeLog.i(TAG, "onInteractiveAdRequestSuccess isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().onInteractiveAdRequestSuccess(creativeId, subCreativeId, adSessionId, adPosition);
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().onInteractiveAdRequestSuccess(creativeId, subCreativeId, adSessionId, adPosition);
        }
    }

    /**
     * General interactive ad event carrying duration and status alongside the creative and
     * position ids; deferral follows the shared flag check.
     */
    public void onInteractiveAdEvent(final int serviceNumber, final int creativeId, final int subCreativeId,
                                     final String adSessionId, final int duration, final int status,
                                     final String adPositionId) {
        LeLog.i(TAG, "onInteractiveAdEvent isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().onInteractiveAdEvent(serviceNumber, creativeId, subCreativeId,
                            adSessionId, duration, status, adPositionId);
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().onInteractiveAdEvent(serviceNumber, creativeId, subCreativeId,
                    adSessionId, duration, status, adPositionId);
        }
    }

    /**
     * Sub-ad event report; unlike onInteractiveAdEvent every identifier here is a String.
     */
    public void onSubAdEvent(final String serviceNumber, final String creativeId, final String subCreativeId,
                             final String adSessionId, final String adPositionId) {
        LeLog.i(TAG, "onSubAdEvent isDelayToGetIMEI:" + Session.getInstance().isDelayToGetIMEI);
        if (Session.getInstance().isDelayToGetIMEI) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SourceDataReportImpl.getInstance().onSubAdEvent(serviceNumber, creativeId, subCreativeId,
                            adSessionId, adPositionId);
                }
            }, DELAY_TIME);
        } else {
            SourceDataReportImpl.getInstance().onSubAdEvent(serviceNumber, creativeId, subCreativeId,
                    adSessionId, adPositionId);
        }
    }

    /**
     * No delay check: the report goes to userBehaviorSend at once under behaviour code "609", even
     * while isDelayToGetIMEI is true.
     */
    public void onBrowseResultSend(String sessionId, String errorCode, String errorType) {
        SourceDataReportImpl.getInstance().userBehaviorSend(sessionId, "609", errorType, errorCode);
    }

    /**
     * Immediate report under behaviour code "608", with the button id and a fixed "1" as the last
     * two arguments.
     */
    public void onPushButtonClick(String sessionId, String buttonId) {
        SourceDataReportImpl.getInstance().userBehaviorSend(sessionId, "608", buttonId, "1");
    }

    /**
     * DLNA push result, also sent immediately with no deferral.
     */
    public void onPushDlnaSend(String sessionId, int linkType, String uri, String pushType, int statusCode) {
        SourceDataReportImpl.getInstance().onDlnaPushSend(sessionId, linkType, uri, pushType, statusCode);
    }

    /**
     * Holder idiom: the JVM initializes this nested class on first use, which gives lazy,
     * thread-safe creation of the single instance.
     */
    private static class SingletonHolder {
        private static final SourceDataReport sInstance = new SourceDataReport();
    }
}
