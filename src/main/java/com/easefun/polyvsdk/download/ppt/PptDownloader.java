/*
 * Downloads a video's PPT on the calling thread. It requests the PPT json, fetches each page's
 * image and thumbnail into the directory PolyvVideoUtil gives, rewrites their URLs in the json to
 * local file names, and writes the json last. Progress counts files, failures map to the ERROR_*
 * codes, and stop() ends the work at the next check without any further callback.
 */
package com.easefun.polyvsdk.download.ppt;

import android.content.Context;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.download.util.DownloadHelper;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetPptJsRequest;
import com.easefun.polyvsdk.net.PolyvNetPptJsRequestResult;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.po.ppt.PolyvPptPageInfo;
import com.easefun.polyvsdk.video.PolyvVideoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载视频的PPT：ppt json和每页的图片，保存到PolyvVideoUtil读取的目录，json中的图片地址换成文件名
 */
public class PptDownloader {
    private static final String TAG = "PptDownloader";
    public static final int ERROR_DOWNLOAD_DIR_IS_NULL = 1;
    public static final int ERROR_PPT_JSON = 2;
    public static final int ERROR_PPT_IMAGE = 3;
    public static final int ERROR_WRITE_PPT_JSON = 4;

    private final Context context;
    private final String pid;
    private final String vid;
    private final int bitRate;
    private volatile boolean stopped = false;
    private IPolyvDownloaderPptListener listener;

    public PptDownloader(Context context, String pid, String vid, int bitRate) {
        this.context = context;
        this.pid = pid;
        this.vid = vid;
        this.bitRate = bitRate;
    }

    public void setListener(IPolyvDownloaderPptListener listener) {
        this.listener = listener;
    }

    /**
     * 在当前线程下载，完成、失败或停止后返回
     */
    public void start() {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            fail(ERROR_DOWNLOAD_DIR_IS_NULL, "download dir is null");
            return;
        }
        PolyvNetPptJsRequestResult result = PolyvNetPptJsRequest.requestPptJs(context, vid);
        // A stop during the network request ends here with no callback.
        if (stopped) {
            return;
        }
        if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
            fail(ERROR_PPT_JSON, result.toString());
            return;
        }
        List<String> urls = new ArrayList<>();
        // Each page adds two URLs, image then thumbnail, so 3 pages give 6 downloads.
        for (PolyvPptPageInfo page : result.getPptInfo().getPages()) {
            urls.add(page.getImg());
            urls.add(page.getT_img());
        }
        // One extra step covers writing the json: with 6 images the total is 7, so the images
        // report 1 to 6 and the written json reports 7.
        int total = urls.size() + 1;
        String js = result.getBody();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            String name = DownloadHelper.getFileName(url);
            File file = PolyvVideoUtil.getPptImagePath(downloadDir, vid, name);
            try {
                // Existing images are skipped without a fetch; this fetch listener only checks
                // stopped and sends no byte progress.
                if (!file.exists() && !DownloadHelper.fetch(url, file, new DownloadHelper.FetchListener() {
                    @Override
                    public boolean onBytes(int bytes, long done, long total) {
                        return !stopped;
                    }
                })) {
                    // False means stop() cancelled the fetch, so return without a callback.
                    return;
                }
            } catch (Exception e) {
                fail(ERROR_PPT_IMAGE, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                return;
            }
            // Runs for skipped images too, so the saved json names each local file instead of its
            // URL.
            js = js.replace(url, name);
            progress(i + 1, total);
        }
        // Written only after every image has been fetched or found on disk.
        if (!PolyvSDKUtil.writeFile(PolyvVideoUtil.getPptJsPath(downloadDir, vid), js)) {
            fail(ERROR_WRITE_PPT_JSON, "write ppt json failure");
            return;
        }
        progress(total, total);
        IPolyvDownloaderPptListener l = listener;
        if (!stopped && l != null) {
            l.onSuccess();
        }
    }

    /**
     * Dropped once stopped, so a stopped download reports no further progress.
     */
    private void progress(int current, int total) {
        IPolyvDownloaderPptListener l = listener;
        if (!stopped && l != null) {
            l.onProgress(current, total);
        }
    }

    /**
     * Logs the failure with pid, vid and bitRate even when stopped, but calls onFailure only if
     * not stopped.
     */
    private void fail(int reason, String message) {
        PolyvCommonLog.e(TAG, pid + " " + vid + " " + bitRate + " " + message);
        IPolyvDownloaderPptListener l = listener;
        if (!stopped && l != null) {
            l.onFailure(reason);
        }
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        listener = null;
    }
}
