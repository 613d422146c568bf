/*
 * Downloads one file with DownloadHelper.fetch on the calling thread, passing byte-level progress
 * to the listener through fetchListener(true).
 */
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.download.listener.internal.DownloadTaskListener;
import com.easefun.polyvsdk.download.util.DownloadHelper;


/**
 * 下载一个文件（mp4、音频、源文件）；进度为已下载和总的字节数
 */
public class SingleFileDownloader extends FileDownloadTask {
    private final String pid;
    private final String vid;
    private final int bitRate;
    private final DownloadFileInfo file;

    public SingleFileDownloader(String pid, String vid, int bitRate, DownloadFileInfo file) {
        this.pid = pid;
        this.vid = vid;
        this.bitRate = bitRate;
        this.file = file;
    }

    @Override
    public void start() {
        try {
            boolean done = DownloadHelper.fetch(file.getUrl(), file.getFile(), fetchListener(true));
            DownloadTaskListener l = listener;
            // A cancelled fetch returns false and ends with no callback, as does a stop that lands
            // after the last chunk.
            if (done && !stopped && l != null) {
                l.onSuccess();
            }
        } catch (Exception e) {
            // Any exception, including a non-200 response or a failed rename, becomes one
            // onFailure call, which is suppressed when stopped.
            DownloadHelper.notifyFailure(listener, stopped, pid + " " + vid + " " + bitRate + " " + file.getUrl(),
                    PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
        }
    }
}
