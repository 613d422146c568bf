/*
 * Receives PptDownloader progress counts, success, and failure codes from the
 * PptDownloader.ERROR_* constants.
 */
package com.easefun.polyvsdk.download.ppt;

/**
 * PPT下载监听
 */
public interface IPolyvDownloaderPptListener {
    void onProgress(int current, int total);

    void onSuccess();

    /**
     * @param errorReason PptDownloader.ERROR_*
     */
    void onFailure(int errorReason);
}
