/*
 * Single callback telling a listener that a download has stopped.
 */
package com.easefun.polyvsdk.download.listener;

/**
 * 下载停止监听
 */
public interface IPolyvDownloaderStopListener {
    void onStop();
}
