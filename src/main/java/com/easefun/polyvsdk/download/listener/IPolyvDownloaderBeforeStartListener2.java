package com.easefun.polyvsdk.download.listener;

import com.easefun.polyvsdk.IPolyvDownloader;

/**
 * 外部的开始下载前监听，设置后代替SDK的下载队列决定是开始还是等待
 */
public interface IPolyvDownloaderBeforeStartListener2 {
    /**
     * @return true开始下载，false进入等待
     */
    boolean onBeforeStart(IPolyvDownloader downloader);
}
