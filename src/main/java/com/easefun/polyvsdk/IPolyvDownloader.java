/*
 * Declares what a downloader must offer: starting and stopping a job, reporting whether it is
 * running, tuning speed callbacks, progress callbacks for files that already exist, and adaptive
 * bitrate, and deleting what was downloaded. DownloaderListenerBase holds the event listeners. Its
 * callBeforeStartListenerExternal casts the object to this interface.
 */
package com.easefun.polyvsdk;

import android.content.Context;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;

/**
 * 下载器
 */
public interface IPolyvDownloader {
    boolean isDownloading();

    @Deprecated
    void start();

    void start(Context context);

    void stop();

    /**
     * @param destroy 是否同时销毁下载器
     */
    void stop(boolean destroy);

    void setPolyvDownloadSpeedListener(IPolyvDownloaderSpeedListener listener);

    /**
     * 文件已存在时是否回调进度
     */
    void isCallbackProgressWhereExists(boolean isCallback);

    boolean isCallbackProgressWhereExists();

    /**
     * @param interval 速度回调间隔，毫秒
     */
    void setSpeedCallbackInterval(int interval);

    int getSpeedCallbackInterval();

    void setAllowAdaptiveBitrate(boolean isAllowAdaptiveBitrate);

    boolean isAllowAdaptiveBitrate();

    Context getContext();

    boolean delete();

    @Deprecated
    boolean deleteVideo();

    @Deprecated
    boolean deleteVideo(String vid, int bitRate);

    @Deprecated
    boolean deleteVideo(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType);
}
