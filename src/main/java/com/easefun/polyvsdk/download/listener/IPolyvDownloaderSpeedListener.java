package com.easefun.polyvsdk.download.listener;

/**
 * 下载速度监听
 */
public interface IPolyvDownloaderSpeedListener {
    /**
     * @param speed 下载速度，字节/秒
     */
    void onSpeed(int speed);
}
