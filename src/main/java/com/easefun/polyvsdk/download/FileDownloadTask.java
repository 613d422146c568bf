/*
 * Base for the download sub-tasks: a subclass runs start() on the calling thread, another thread
 * may call stop() to set the volatile flag, and release() drops the listener. fetchListener builds
 * the DownloadHelper callback that forwards chunk sizes, and optionally byte progress, to the
 * listener and cancels the fetch once stopped is set.
 */
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.download.listener.internal.DownloadTaskListener;
import com.easefun.polyvsdk.download.util.DownloadHelper;

/**
 * 下载子任务（多文件、单文件、zip）的共同部分：监听、停止，以及把下载的数据交给监听
 */
public abstract class FileDownloadTask {
    protected volatile boolean stopped = false;
    protected DownloadTaskListener listener;

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    /**
     * 在当前线程下载，完成、失败或停止后返回
     */
    public abstract void start();

    public void stop() {
        stopped = true;
    }

    public void release() {
        listener = null;
    }

    /**
     * 把新下载的字节数交给监听，停止后取消下载
     *
     * @param withProgress 是否也把已下载和总的字节数作为进度交给监听
     */
    protected DownloadHelper.FetchListener fetchListener(final boolean withProgress) {
        return new DownloadHelper.FetchListener() {
            @Override
            public boolean onBytes(int bytes, long done, long total) {
                // Read into a local once, so a concurrent release() between the null check and the
                // calls cannot cause a NullPointerException.
                DownloadTaskListener l = listener;
                if (l != null) {
                    l.onDownloadBytes(bytes);
                    // Progress is skipped when the length is unknown (-1) or zero.
                    if (withProgress && total > 0) {
                        l.onProgress(done, total);
                    }
                }
                return !stopped;
            }
        };
    }
}
