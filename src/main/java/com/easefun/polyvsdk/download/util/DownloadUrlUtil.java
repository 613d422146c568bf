/*
 * Builds the signed playlist URL for downloading by appending the current millis as ts, plus a
 * sign computed from ts and vid.
 */
package com.easefun.polyvsdk.download.util;

import com.easefun.polyvsdk.PolyvSDKClient;

/**
 * 下载地址
 */
public class DownloadUrlUtil {

    /**
     * 下载用的播放列表地址，带时间和签名
     */
    public static String createM3u8Url(String vid, int bitRate, String hlsUrl) {
        String ts = String.valueOf(System.currentTimeMillis());
        // Uses & when hlsUrl already has a query, otherwise ?.
        return hlsUrl + (hlsUrl.contains("?") ? "&" : "?") + "ts=" + ts + "&sign=" + PolyvSDKClient.getInstance().getWebSignToString(ts, vid);
    }
}
