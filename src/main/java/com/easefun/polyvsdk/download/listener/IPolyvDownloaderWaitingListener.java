/*
 * Callback fired when a download enters waiting because the queue is full.
 */
package com.easefun.polyvsdk.download.listener;

/**
 * 下载等待监听，下载队列已满时回调
 */
public interface IPolyvDownloaderWaitingListener {
    void onEnterWaiting();
}
