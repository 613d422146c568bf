/*
 * Reports a download's progress as current and total amounts, then its success, or its failure
 * with an error reason.
 */
package com.easefun.polyvsdk.download.listener;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * 下载进度监听
 */
public interface IPolyvDownloaderProgressListener {
    /**
     * @param current 已下载的量
     * @param total   总量
     */
    void onDownload(long current, long total);

    void onDownloadSuccess();

    void onDownloadFail(PolyvDownloaderErrorReason errorReason);
}
