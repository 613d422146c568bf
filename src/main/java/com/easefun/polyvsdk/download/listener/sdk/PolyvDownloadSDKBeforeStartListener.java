package com.easefun.polyvsdk.download.listener.sdk;

/**
 * SDK内部的开始下载前监听，下载队列用它决定是开始还是等待
 */
public interface PolyvDownloadSDKBeforeStartListener {
    /**
     * @return true开始下载，false进入等待
     */
    boolean onBeforeStart();
}
