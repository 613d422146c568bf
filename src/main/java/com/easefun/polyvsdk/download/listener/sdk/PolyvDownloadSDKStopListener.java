/*
 * SDK-internal callback told when a download has stopped.
 */
package com.easefun.polyvsdk.download.listener.sdk;

/**
 * SDK内部的下载停止监听
 */
public interface PolyvDownloadSDKStopListener {
    void onStop();
}
