/*
 * Shared static helpers for the download tasks. They find absolute .ts URLs in a playlist and turn
 * them into target files or names. They stream a URL into a file through a temporary file, with a
 * per-chunk listener that can cancel. They also turn exceptions into failure callbacks or uploaded
 * failure logs. No state is held besides the compiled pattern.
 */
package com.easefun.polyvsdk.download.util;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.download.DownloadFileInfo;
import com.easefun.polyvsdk.download.listener.internal.DownloadTaskListener;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.util.PolyvUtils;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsVideoPlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载的辅助方法：解析播放列表、下载文件、上报失败
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    // 播放列表中绝对地址的ts行
    private static final Pattern TS_URL = Pattern.compile("https?://[^\\s]*\\.ts[^\\s]*");

    /**
     * 下载数据的监听
     */
    public interface FetchListener {
        /**
         * @param bytes 新写入的字节数
         * @param done  已写入的字节数
         * @param total 文件大小，未知时为-1
         * @return false时取消下载
         */
        boolean onBytes(int bytes, long done, long total);
    }

    /**
     * 上报删除失败
     */
    public static void reportDeleteFail(String pid, String vid, int bitRate, List<String> logs, List<String> extras) {
        reportFail("deleteFail", "", pid, vid, bitRate, logs, extras);
    }

    /**
     * 把失败和它的日志上传
     */
    public static void reportFail(String event, String errorCode, String pid, String vid, int bitRate, List<String> logs, List<String> extras) {
        // Writes the failure to the local log, then hands a statistics record with logs and extras
        // to PolyvLogFile.launcher.
        PolyvCommonLog.e(TAG, event + " " + errorCode + " " + vid + " " + logs + " " + extras);
        PolyvLogFile.launcher(new PolyvStatisticsVideoPlay(pid, vid, bitRate, event, errorCode), logs, extras);
    }

    /**
     * 通知下载子任务失败，已停止时不通知
     *
     * @param what 失败的是什么，写入日志
     */
    public static void notifyFailure(DownloadTaskListener listener, boolean stopped, String what, PolyvDownloaderErrorReason.ErrorType type, Exception e) {
        // Suppressed once stopped, so a failure caused by stopping is not reported; the
        // exception's full text goes into logs and what goes into extras.
        if (!stopped && listener != null) {
            ArrayList<String> logs = new ArrayList<>();
            logs.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
            ArrayList<String> extras = new ArrayList<>();
            extras.add(what);
            listener.onFailure(e.getMessage(), new PolyvDownloaderErrorReason(type, e), logs, extras);
        }
    }

    /**
     * 播放列表中的ts文件，保存到 下载目录/[倍速_]vid_码率/ts文件名
     */
    public static List<DownloadFileInfo> parseTsFiles(String m3u8, String vid, int bitRate, Video.HlsSpeedType hlsSpeedType, String downloadDir) {
        StringBuilder dir = new StringBuilder(downloadDir).append(File.separator);
        // Only 1.5x speed gets a name prefix; any other speed uses the plain vid_bitRate
        // directory.
        if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
            dir.append(hlsSpeedType.getName()).append("_");
        }
        // Keeps vid up to its first underscore, and a vid without one makes substring throw. For
        // example, downloadDir /d, vid abc_x and bitRate 2 give /d/abc_2.
        dir.append(vid.substring(0, vid.indexOf("_"))).append("_").append(bitRate);
        List<DownloadFileInfo> list = new ArrayList<>();
        // Matches only absolute http or https URLs containing .ts, up to the next whitespace, so
        // relative playlist lines yield no files.
        Matcher matcher = TS_URL.matcher(m3u8);
        while (matcher.find()) {
            list.add(new DownloadFileInfo(matcher.group(), dir.toString(), getFileName(matcher.group())));
        }
        return list;
    }

    /**
     * @return 播放列表中ts的文件名
     */
    public static List<String> parseM3u8(String m3u8) {
        // Uses the same pattern as parseTsFiles, so both return entries in the same playlist
        // order.
        List<String> list = new ArrayList<>();
        Matcher matcher = TS_URL.matcher(m3u8);
        while (matcher.find()) {
            list.add(getFileName(matcher.group()));
        }
        return list;
    }

    /**
     * 地址最后一段，不含参数
     */
    public static String getFileName(String url) {
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 下载地址到文件：先写入临时文件，完成后改名
     *
     * @return 被取消时为false
     */
    public static boolean fetch(String url, File file, FetchListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.addRequestProperty("User-Agent", PolyvUtils.getUserAgent());
        // Any status other than 200 is thrown as an IOException carrying the code and URL.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " " + url);
        }
        File parent = file.getParentFile();
        // Creates missing parent directories; a parent that exists but is not a directory, or that
        // cannot be created, fails the fetch.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
        // Data goes to file.tmp and reaches the real name only by the rename after a full read, so
        // the target path appears only once a download is complete; a cancel or exception leaves
        // the .tmp file behind.
        File temp = new File(file.getPath() + ".tmp");
        // This is -1 when the server sends no length, which FileDownloadTask skips for progress.
        long total = connection.getContentLengthLong();
        long done = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // Returning false here exits through try-with-resources, closing both streams, and
                // skips the rename.
                if (!listener.onBytes(n, done, total)) {
                    return false;
                }
            }
        }
        if (!temp.renameTo(file)) {
            throw new IOException("can't rename " + temp);
        }
        return true;
    }
}
