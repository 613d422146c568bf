package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.download.listener.internal.DownloadTaskListener;
import com.easefun.polyvsdk.download.util.DownloadHelper;


/**
 * 下载一个文件（mp4、音频、源文件）；进度为已下载和总的字节数
 */
public class SingleFileDownloader {
    private final String pid;
    private final String vid;
    private final int bitRate;
    private final DownloadFileInfo file;
    private volatile boolean stopped = false;
    private DownloadTaskListener listener;

    public SingleFileDownloader(String pid, String vid, int bitRate, DownloadFileInfo file) {
        this.pid = pid;
        this.vid = vid;
        this.bitRate = bitRate;
        this.file = file;
    }

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    /**
     * 在当前线程下载，完成、失败或停止后返回
     */
    public void start() {
        try {
            boolean done = DownloadHelper.fetch(file.getUrl(), file.getFile(), new DownloadHelper.FetchListener() {
                @Override
                public boolean onBytes(int bytes, long done, long total) {
                    DownloadTaskListener l = listener;
                    if (l != null) {
                        l.onDownloadBytes(bytes);
                        if (total > 0) {
                            l.onProgress(done, total);
                        }
                    }
                    return !stopped;
                }
            });
            DownloadTaskListener l = listener;
            if (done && !stopped && l != null) {
                l.onSuccess();
            }
        } catch (Exception e) {
            DownloadHelper.notifyFailure(listener, stopped, pid + " " + vid + " " + bitRate + " " + file.getUrl(),
                    PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
        }
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        listener = null;
    }
}
