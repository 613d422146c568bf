/*
 * Resolves the host of a URL to an IP address string; both methods catch every exception and
 * return an empty string instead.
 */
package com.easefun.polyvsdk.util;

import com.easefun.polyvsdk.log.PolyvCommonLog;

import java.net.InetAddress;
import java.net.URL;

/**
 * 域名解析
 */
public class PolyvDnsUtil {
    private static final String TAG = "PolyvDnsUtil";

    /**
     * @return 地址中主机的ip，解析失败时为空串
     */
    public static String getIP(String url) {
        try {
            // The DNS lookup may block the calling thread while it resolves.
            return InetAddress.getByName(getUrlHost(url)).getHostAddress();
        } catch (Exception e) {
            PolyvCommonLog.e(TAG, e.toString());
            return "";
        }
    }

    /**
     * @return 地址的主机，地址不合法时为空串
     */
    public static String getUrlHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }
}
