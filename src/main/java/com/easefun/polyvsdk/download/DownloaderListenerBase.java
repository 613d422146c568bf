/*
 * Stores the callbacks a downloader reports to, turns download events into calls on them, and
 * keeps a volatile flag for whether a download is running. There are two groups of listeners,
 * those set by the app and the SDK ones, and clearListener drops only the app group. Start sets
 * the flag, while success, failure and the end of a ppt download clear it. Failure also reports
 * the error through DownloadHelper before it notifies anyone. A subclass must implement
 * IPolyvDownloader, because the before-start call casts this to it.
 */
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.IPolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderVideoInfoListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderWaitingListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvDownloadSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvDownloadSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvDownloadSDKStopListener;
import com.easefun.polyvsdk.download.ppt.IPolyvDownloaderPptListener;
import com.easefun.polyvsdk.download.util.DownloadHelper;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.List;

/**
 * 下载器的监听：外部设置的监听和SDK内部（下载队列）的监听，以及下载状态
 */
public abstract class DownloaderListenerBase {
    /**
     * Protected, unlike the other listeners, so subclasses can test it for null.
     * callBeforeStartListenerExternal uses it without a check.
     */
    protected IPolyvDownloaderBeforeStartListener2 beforeStartListener2;
    private IPolyvDownloaderProgressListener progressListener;
    private IPolyvDownloaderStartListener2 startListener2;
    private IPolyvDownloaderStopListener stopListener;
    private IPolyvDownloaderWaitingListener waitingListener;
    private IPolyvDownloaderVideoInfoListener videoInfoListener;
    private IPolyvDownloaderPptListener pptListener;
    private PolyvDownloadSDKBeforeStartListener sdkBeforeStartListener;
    private PolyvDownloadSDKStopListener sdkStopListener;
    private PolyvDownloadSDKEndListener sdkEndListener;
    /**
     * volatile, so a write on one thread is seen by reads on another without locking.
     */
    private volatile boolean downloading = false;

    public void setPolyvDownloadProgressListener(IPolyvDownloaderProgressListener listener) {
        progressListener = listener;
    }

    public void setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 listener) {
        startListener2 = listener;
    }

    public void setPolyvDownloadStopListener(IPolyvDownloaderStopListener listener) {
        stopListener = listener;
    }

    public void setPolyvDownloadWaitingListener(IPolyvDownloaderWaitingListener listener) {
        waitingListener = listener;
    }

    public void setPolyvDownloadVideoInfoListener(IPolyvDownloaderVideoInfoListener listener) {
        videoInfoListener = listener;
    }

    public void setPolyvDownloadPptListener(IPolyvDownloaderPptListener listener) {
        pptListener = listener;
    }

    /**
     * 设置后由它代替SDK的下载队列决定是否开始下载
     */
    public void setPolyvDownloadBeforeStartListener2(IPolyvDownloaderBeforeStartListener2 listener) {
        beforeStartListener2 = listener;
    }

    public void setPolyvDownloadSDKBeforeStartListener(PolyvDownloadSDKBeforeStartListener listener) {
        sdkBeforeStartListener = listener;
    }

    public void setPolyvDownloadSDKStopListener(PolyvDownloadSDKStopListener listener) {
        sdkStopListener = listener;
    }

    public void setPolyvDownloadSDKEndListener(PolyvDownloadSDKEndListener listener) {
        sdkEndListener = listener;
    }

    protected boolean getDownloading() {
        return downloading;
    }

    protected void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    protected boolean callSDKBeforeStartListenerInternal() {
        // With no SDK listener set, the download may start. Otherwise the listener's answer
        // decides.
        return sdkBeforeStartListener == null || sdkBeforeStartListener.onBeforeStart();
    }

    protected boolean callBeforeStartListenerExternal() {
        // Needs a non-null beforeStartListener2 and a subclass that implements IPolyvDownloader.
        // Otherwise it throws NullPointerException or ClassCastException.
        return beforeStartListener2.onBeforeStart((IPolyvDownloader) this);
    }

    protected void callWaitingListenerEnterWaiting() {
        if (waitingListener != null) {
            waitingListener.onEnterWaiting();
        }
    }

    protected void callStartListener2() {
        // The flag is set before the listener runs, so a listener that queries the downloader
        // already sees it running.
        setDownloading(true);
        if (startListener2 != null) {
            startListener2.onStart();
        }
    }

    /**
     * @param fileSize 下载文件的大小，字节
     * @param current  已完成的量
     * @param total    总量
     */
    protected void callProgressListenerDownload(long fileSize, long current, long total) {
        if (progressListener != null) {
            progressListener.onDownload(current, total);
        }
    }

    protected void callProgressListenerSuccess(int bitRate) {
        // Clears the flag, then notifies the app listener, and the SDK end listener last.
        setDownloading(false);
        if (progressListener != null) {
            progressListener.onDownloadSuccess();
        }
        callSDKEndListenerSuccess();
    }

    protected void callProgressListenerFail(PolyvDownloaderErrorReason errorReason, String pid, String vid, int bitRate) {
        // Passes null logs and extras to the full overload.
        callProgressListenerFail(errorReason, pid, vid, bitRate, null, null);
    }

    protected void callProgressListenerFail(PolyvDownloaderErrorReason errorReason, String pid, String vid, int bitRate,
                                            List<String> logs, List<String> extras) {
        // The cause's text becomes the message, so a null cause gives the text null. errorReason
        // itself must not be null.
        callProgressListenerFail(String.valueOf(errorReason.getCause()), errorReason, pid, vid, bitRate, logs, extras);
    }

    /**
     * 通知下载失败，并把失败的日志上传
     */
    protected void callProgressListenerFail(String errorMsg, PolyvDownloaderErrorReason errorReason, String pid, String vid, int bitRate,
                                            List<String> logs, List<String> extras) {
        setDownloading(false);
        // The report is made before any listener runs, so a listener that throws cannot stop it.
        // errorReason.getType() must not be null.
        DownloadHelper.reportFail("downloadFail", errorReason.getType().name(), pid, vid, bitRate, logs, extras);
        if (progressListener != null) {
            progressListener.onDownloadFail(errorReason);
        }
        // The SDK end listener is called after the app listener, the same order as on the success
        // path.
        callSDKEndListenerFail();
    }

    protected void callSDKEndListenerSuccess() {
        if (sdkEndListener != null) {
            sdkEndListener.onSuccess();
        }
    }

    protected void callSDKEndListenerFail() {
        if (sdkEndListener != null) {
            sdkEndListener.onFailure();
        }
    }

    protected void callVideoInfoListener(PolyvVideoVO videoVO) {
        if (videoInfoListener != null) {
            videoInfoListener.onVideoInfo(videoVO);
        }
    }

    protected void callPptListenerProgress(int current, int total) {
        if (pptListener != null) {
            pptListener.onProgress(current, total);
        }
    }

    protected void callPptListenerSuccess() {
        // Ends a ppt download by clearing the flag. The SDK end listener is not called on this
        // path.
        setDownloading(false);
        if (pptListener != null) {
            pptListener.onSuccess();
        }
    }

    protected void callPptListenerFailure(int errorReason) {
        // A ppt failure clears the flag the same way as ppt success and reaches only the ppt
        // listener.
        setDownloading(false);
        if (pptListener != null) {
            pptListener.onFailure(errorReason);
        }
    }

    /**
     * Leaves the downloading flag unchanged. The app stop listener is told first, then the SDK
     * one.
     */
    protected void callStopListener() {
        if (stopListener != null) {
            stopListener.onStop();
        }
        if (sdkStopListener != null) {
            sdkStopListener.onStop();
        }
    }

    /**
     * 清除外部设置的监听，下载队列的监听保留
     */
    protected void clearListener() {
        // The three SDK fields are not touched, so before-start, stop and end calls still reach
        // them after this.
        beforeStartListener2 = null;
        progressListener = null;
        startListener2 = null;
        stopListener = null;
        waitingListener = null;
        videoInfoListener = null;
        pptListener = null;
    }
}
