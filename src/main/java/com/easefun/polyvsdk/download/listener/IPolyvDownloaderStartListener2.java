/*
 * Callback fired when a download task leaves waiting and begins running.
 */
package com.easefun.polyvsdk.download.listener;

/**
 * 开始下载监听，下载任务离开等待开始执行时回调
 */
public interface IPolyvDownloaderStartListener2 {
    void onStart();
}
