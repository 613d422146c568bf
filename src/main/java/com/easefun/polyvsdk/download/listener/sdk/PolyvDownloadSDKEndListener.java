/*
 * SDK-internal notice that a download ended in success or failure.
 */
package com.easefun.polyvsdk.download.listener.sdk;

/**
 * SDK内部的下载结束监听
 */
public interface PolyvDownloadSDKEndListener {
    void onSuccess();

    void onFailure();
}
