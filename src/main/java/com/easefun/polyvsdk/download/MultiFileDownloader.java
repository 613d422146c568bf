/*
 * Downloads a list of files one after another through DownloadHelper.fetch, reporting progress as
 * finished-file counts rather than bytes. Files already on disk are skipped, so a restarted task
 * resumes at the first missing file. The first cancelled fetch or exception ends the task, and
 * onSuccess follows only when the loop runs through without a stop.
 */
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.download.listener.internal.DownloadTaskListener;
import com.easefun.polyvsdk.download.util.DownloadHelper;

import java.util.List;

/**
 * 按顺序下载多个文件（播放列表的ts），已存在的文件跳过；进度为已完成的文件数
 */
public class MultiFileDownloader extends FileDownloadTask {
    private final String pid;
    private final String vid;
    private final int bitRate;
    private final List<DownloadFileInfo> files;
    /**
     * Only affects files that already exist; downloaded files always report progress.
     */
    private boolean callbackProgress = true;

    public MultiFileDownloader(String pid, String vid, int bitRate, List<DownloadFileInfo> files) {
        this.pid = pid;
        this.vid = vid;
        this.bitRate = bitRate;
        this.files = files;
    }

    /**
     * @param callbackProgress 文件已存在时是否回调进度
     */
    public void setCallbackProgress(boolean callbackProgress) {
        this.callbackProgress = callbackProgress;
    }

    @Override
    public void start() {
        int total = files.size();
        for (int i = 0; i < total && !stopped; i++) {
            DownloadFileInfo file = files.get(i);
            if (file.getFile().exists()) {
                if (callbackProgress) {
                    // For example, with 10 files and the third already present, this reports
                    // onProgress(3, 10).
                    progress(i + 1, total);
                }
                continue;
            }
            try {
                boolean done = DownloadHelper.fetch(file.getUrl(), file.getFile(), fetchListener(false));
                // A false result means stop() cancelled the fetch, so return without any callback.
                if (!done) {
                    return;
                }
            } catch (Exception e) {
                // A failure ends the whole task and later files are not attempted; nothing is
                // reported if the task is already stopped.
                DownloadHelper.notifyFailure(listener, stopped, pid + " " + vid + " " + bitRate + " " + file.getUrl(),
                        PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
                return;
            }
            progress(i + 1, total);
        }
        DownloadTaskListener l = listener;
        // An empty list reaches here at once and reports success.
        if (!stopped && l != null) {
            l.onSuccess();
        }
    }

    private void progress(int done, int total) {
        DownloadTaskListener l = listener;
        if (l != null) {
            l.onProgress(done, total);
        }
    }
}
