/*
 * Builds a QoS error report as a URL query string and sends it through PolyvNetWorker to the
 * address that PolyvNetHelper builds from that query. The user id is read from the PolyvSDKClient
 * singleton each time a report is made.
 */
package com.easefun.polyvsdk;

import android.os.Build;

import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetWorker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务质量（QoS）统计，上报到QoS地址
 */
public class PolyvQOSAnalytics {

    /**
     * @return 设备参数
     */
    public static String getQOSAnalyticsParam() {
        return Build.MODEL + "," + Build.VERSION.RELEASE;
    }

    /**
     * 上报错误，需要在子线程中执行
     *
     * @param pid   播放或下载的pid
     * @param vid   视频id
     * @param error 错误事件
     * @param param 设备参数
     * @param value 错误的值
     */
    public static void error(String pid, String vid, String error, String param, String value) {
        String suffix = "?pid=" + encode(pid) + "&vid=" + encode(vid) + "&uid=" + encode(PolyvSDKClient.getInstance().getUserId())
                + "&type=error&error=" + encode(error) + "&param=" + encode(param) + "&value=" + encode(value);
        // The value returned by the request is not used here.
        PolyvNetWorker.getUrl2String(null, PolyvNetHelper.createQoSRequestUrl(suffix), null, null);
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns a null argument into the text null, so a missing pid or vid is
            // sent as that word instead of failing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this empty fallback is not
            // expected to run.
            return "";
        }
    }
}
