/*
 * Callbacks from a download sub-task to its owner: onDownloadBytes for each written chunk,
 * onProgress in bytes or in file counts depending on the task, then at most one of onSuccess or
 * onFailure with logs and extras.
 */
package com.easefun.polyvsdk.download.listener.internal;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

import java.util.ArrayList;

/**
 * 下载子任务（文件、zip）的监听
 */
public interface DownloadTaskListener {
    void onSuccess();

    /**
     * @param current 已完成的量
     * @param total   总量
     */
    void onProgress(long current, long total);

    void onFailure(String errorMsg, PolyvDownloaderErrorReason errorReason, ArrayList<String> logs, ArrayList<String> extras);

    /**
     * @param bytes 新下载的字节数，用于统计速度
     */
    void onDownloadBytes(int bytes);
}
