/*
 * Keeps one download task per video, bitrate, file type and speed in static maps, and caps how
 * many of them run at once. getPolyvDownloader builds a task the first time its key is asked for
 * and gives it the shared single-thread executor. It also attaches callbacks. The before-start
 * callback either admits the task to the downloading list or parks its key in the waiting list.
 * The stop, success and failure callbacks call updateDownloadQueue, which frees the slot and
 * starts the earliest waiting task that is still registered. PPT tasks sit in a separate map
 * without these callbacks, so the queue count does not apply to them.
 */
package com.easefun.polyvsdk;

import android.content.Context;

import com.easefun.polyvsdk.download.listener.sdk.PolyvDownloadSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvDownloadSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvDownloadSDKStopListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PolyvDownloaderManager {
    /**
     * Video tasks keyed by getKey. Insertion order is kept, so startAll, startUnfinished and
     * stopAll visit tasks in the order they were created.
     */
    private static final LinkedHashMap<String, PolyvDownloader> polyvDownloaderMap = new LinkedHashMap<>();
    /**
     * PPT tasks, keyed with the PPT file type and the ziDong bitrate. Nothing here puts them on
     * the downloading or waiting lists.
     */
    private static final LinkedHashMap<String, PolyvDownloader> polyvPptDownloaderMap = new LinkedHashMap<>();
    /**
     * Keys of the tasks admitted by the before-start callback. Its size is compared with
     * downloadQueueCount to decide whether another task may start.
     */
    private static final ArrayList<String> downloadingList = new ArrayList<>();
    /**
     * Keys refused a slot, in the order they were refused. updateDownloadQueue scans from the
     * front, so the earliest refused task that is still in the map starts first.
     */
    private static final ArrayList<String> waitingList = new ArrayList<>();
    /**
     * One worker thread passed to every video task, so work submitted to it runs one job at a
     * time.
     */
    private static final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * 下载队列数量，0是不限制，默认值是1
     */
    private static int downloadQueueCount = 1;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private PolyvDownloaderManager() {
    }

    /**
     * 获取下载任务，该方法相当于{@link #getPolyvDownloader(String, int, Video.HlsSpeedType)}
     * 倍速参数传{@link Video.HlsSpeedType#SPEED_1X}
     */
    public static PolyvDownloader getPolyvDownloader(String vid, int bitRate) {
        return getPolyvDownloader(vid, bitRate, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 获取下载任务
     * 该方法内部会调用 {@link #getPolyvDownloader(String, int, int, Video.HlsSpeedType)}
     *
     * @param vid 视频的id
     * @param bitRate 码率，请用{@link PolyvBitRate}枚举
     * @param hlsSpeedType 倍速
     */
    @Deprecated
    public static PolyvDownloader getPolyvDownloader(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType) {
        return getPolyvDownloader(vid, bitRate, PolyvDownloader.FILE_VIDEO, hlsSpeedType);
    }

    /**
     * 获取下载任务，该方法相当于{@link #getPolyvDownloader(String, int, int, Video.HlsSpeedType)}
     * 倍速参数传{@link Video.HlsSpeedType#SPEED_1X}
     */
    public static PolyvDownloader getPolyvDownloader(String vid, int bitRate, @PolyvDownloader.FileType int fileType) {
        return getPolyvDownloader(vid, bitRate, fileType, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 获取下载任务。
     * 内部用静态的HashMap来自动管理下载实例的创建，该方法多次被调用传入相同的参数就会得到相同的下载实例
     *
     * @param vid 视频的id
     * @param bitRate 码率，请用{@link PolyvBitRate}枚举
     * @param fileType 文件类型，请用{@link PolyvDownloader.FileType}
     * @param hlsSpeedType 倍速
     */
    @Deprecated
    public static PolyvDownloader getPolyvDownloader(String vid, final int bitRate, @PolyvDownloader.FileType final int fileType, Video.HlsSpeedType hlsSpeedType) {
        // PPT requests skip the keyed video map and the queue callbacks.
        if (fileType == PolyvDownloader.FILE_PPT) {
            return getPolyvPptDownloader(vid);
        }

        // For example, vid abc at bitrate 2 as a video gives abc_2_ followed by the speed's name.
        final String key = getKey(vid, bitRate, fileType, hlsSpeedType);

        PolyvDownloader polyvDownloader;

        // Lookup and insert share one lock, so two threads asking for the same key get the same
        // instance. The callbacks are set before the put, so any instance in the map already has
        // them.
        synchronized (PolyvDownloaderManager.class) {
            polyvDownloader = polyvDownloaderMap.get(key);
            if (polyvDownloader == null) {
                polyvDownloader = new PolyvDownloader(fileType, vid, bitRate, downloadExecutor);

                // SDK开始下载前会回调
                polyvDownloader.setPolyvDownloadSDKBeforeStartListener(new PolyvDownloadSDKBeforeStartListener() {
                    @Override
                    public boolean onBeforeStart() {
                        // Holding the class lock makes the size check and the add one step, so two
                        // tasks starting together cannot both take the last slot. Example: with a
                        // count of 1 and downloading [A], B finds size 1 >= 1, is recorded as
                        // waiting, and gets false.
                        synchronized (PolyvDownloaderManager.class) {
                            // The queue key is the map key, so a waiting entry finds its downloader.
                            // A queue count of 0 means no limit. Otherwise a task that would
                            // exceed the count is recorded once in the waiting list, and false is
                            // returned so it does not start.
                            if (downloadQueueCount != 0 && downloadingList.size() >= downloadQueueCount) {
                                if (!waitingList.contains(key)) {
                                    waitingList.add(key);
                                }

                                return false;
                            } else {
                                // The key leaves the waiting list at the moment it is admitted.
                                downloadingList.add(key);
                                waitingList.remove(key);

                                return true;
                            }
                        }
                    }
                });

                // 下载暂停时会回调
                polyvDownloader.setPolyvDownloadSDKStopListener(new PolyvDownloadSDKStopListener() {
                    @Override
                    public void onStop() {
                        // 下载暂停了，更新队列
                        updateDownloadQueue(key);
                    }
                });
                // 下载结束时会回调
                polyvDownloader.setPolyvDownloadSDKEndListener(new PolyvDownloadSDKEndListener() {
                    @Override
                    public void onSuccess() {
                        // 下载完成了，更新队列
                        updateDownloadQueue(key);
                    }

                    @Override
                    public void onFailure() {
                        // 下载失败了，更新队列
                        updateDownloadQueue(key);
                    }
                });
                polyvDownloaderMap.put(key, polyvDownloader);
            }
        }

        return polyvDownloader;
    }

    /**
     * Runs when a task stops, succeeds or fails. If the key held a slot, the slot is freed and at
     * most one waiting task is started. If the key was only waiting, it is dropped so it is not
     * started later.
     */
    private static void updateDownloadQueue(String key) {
        synchronized (PolyvDownloaderManager.class) {
            if (downloadingList.contains(key)) {
                // The key is a String, so this removes the first matching element, not an index.
                downloadingList.remove(key);

                // Example: with a count of 2 and downloading [A, B], A ends and leaves [B]. Since
                // 1 < 2, one waiting task may start.
                if (downloadQueueCount == 0 || downloadingList.size() < downloadQueueCount) {
                    if (!waitingList.isEmpty()) {
                        PolyvDownloader polyvDownloader = null;
                        for (String s : waitingList) {
                            if (polyvDownloaderMap.containsKey(s)) {
                                polyvDownloader = polyvDownloaderMap.get(s);
                                break;
                            }
                        }
                        // None of the waiting keys has a downloader in the map any more, for
                        // example after clearDownloading, so the whole waiting list is discarded.
                        if (polyvDownloader == null) {
                            waitingList.clear();
                        } else {
                            // The chosen key is not removed from the waiting list here. The task
                            // is started with the context that the downloader itself holds.
                            polyvDownloader.start(polyvDownloader.getContext());
                        }
                    }
                }
            } else {
                if (waitingList.contains(key)) {
                    waitingList.remove(key);
                }
            }
        }
    }

    public static boolean isWaitingDownload(String vid, int bitRate) {
        return isWaitingDownload(vid, bitRate, PolyvDownloader.FILE_VIDEO);
    }

    public static boolean isWaitingDownload(String vid, int bitRate, @PolyvDownloader.FileType int fileType) {
        // Only a downloader keyed at 1X is found here.
        String key = getKey(vid, bitRate, fileType);
        synchronized (PolyvDownloaderManager.class) {
            return waitingList.contains(key);
        }
    }

    /**
     * 清除某个下载任务，该方法相当于{@link #clearPolyvDownload(String, int, Video.HlsSpeedType)}
     * 倍速参数传{@link Video.HlsSpeedType#SPEED_1X}
     */
    public static PolyvDownloader clearPolyvDownload(String vid, int bitRate) {
        // Same as the three-argument form with 1X speed.
        return clearPolyvDownload(vid, bitRate, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 清除某个下载任务
     * 该方法内部会调用 {@link #clearPolyvDownload(String, int, int, Video.HlsSpeedType)}
     *
     * @param vid 视频的id
     * @param bitRate 码率，请用{@link PolyvBitRate}枚举
     * @param hlsSpeedType 倍速
     */
    @Deprecated
    public static PolyvDownloader clearPolyvDownload(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType) {
        return clearPolyvDownload(vid, bitRate, PolyvDownloader.FILE_VIDEO, hlsSpeedType);
    }

    /**
     * 清除某个下载任务，该方法相当于{@link #clearPolyvDownload(String, int, int, Video.HlsSpeedType)}
     * 倍速参数传{@link Video.HlsSpeedType#SPEED_1X}
     */
    public static PolyvDownloader clearPolyvDownload(String vid, int bitRate, @PolyvDownloader.FileType int fileType) {
        return clearPolyvDownload(vid, bitRate, fileType, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 清除某个下载任务
     *
     * @param vid 视频的id
     * @param bitRate 码率，请用{@link PolyvBitRate}枚举
     * @param fileType 文件类型，请用{@link PolyvDownloader.FileType}
     * @param hlsSpeedType 倍速
     */
    @Deprecated
    public static PolyvDownloader clearPolyvDownload(String vid, int bitRate, @PolyvDownloader.FileType int fileType, Video.HlsSpeedType hlsSpeedType) {
        if (fileType == PolyvDownloader.FILE_PPT) {
            return clearPolyvPptDownload(vid);
        }

        // If no task exists for the key, one is created and then stopped, so this always returns a
        // non-null downloader.
        PolyvDownloader polyvDownloader = getPolyvDownloader(vid, bitRate, fileType, hlsSpeedType);
        polyvDownloader.stop(true);

        synchronized (PolyvDownloaderManager.class) {
            // Only the map entry is removed here. The downloading and waiting lists are not
            // changed by this method.
            polyvDownloaderMap.remove(getKey(vid, bitRate, fileType, hlsSpeedType));
        }
        return polyvDownloader;
    }

    /**
     * 开始所有下载任务
     */
    @Deprecated
    public static void startAll() {
        // Passes a null context to every task's start.
        startAll(null);
    }

    /**
     * 开始所有下载任务
     */
    public static void startAll(Context context) {
        // Visits only video tasks, in creation order. PPT tasks are not started.
        for (Map.Entry<String, PolyvDownloader> entry : polyvDownloaderMap.entrySet()) {
            entry.getValue().start(context);
        }
    }

    public static String getKey(String vid, int bitRate) {
        // Defaults to 1X speed and the video file type.
        return getKey(vid, bitRate, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    public static String getKey(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType) {
        return getKey(vid, bitRate, PolyvDownloader.FILE_VIDEO, hlsSpeedType);
    }

    public static String getKey(String vid, int bitRate, @PolyvDownloader.FileType int fileType) {
        return getKey(vid, bitRate, fileType, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    public static String getKey(String vid, int bitRate, @PolyvDownloader.FileType int fileType, Video.HlsSpeedType hlsSpeedType) {
        // Video keys leave out the file type, while other types put it between the bitrate and the
        // speed name. This is why isWaitingDownload and the clear methods must build keys with
        // these same methods.
        if (fileType == PolyvDownloader.FILE_VIDEO) {
            return vid + "_" + bitRate + "_" + hlsSpeedType.getName();
        } else {
            return vid + "_" + bitRate + "_" + fileType + "_" + hlsSpeedType.getName();
        }
    }

    /**
     * 开始所有未下载完成的下载任务
     *
     * @param finishKeys 完成任务的key
     */
    @Deprecated
    public static void startUnfinished(List<String> finishKeys) {
        startUnfinished(finishKeys, null);
    }

    /**
     * 开始所有未下载完成的下载任务
     *
     * @param finishKeys 完成任务的key
     */
    public static void startUnfinished(List<String> finishKeys, Context context) {
        for (Map.Entry<String, PolyvDownloader> entry : polyvDownloaderMap.entrySet()) {
            // A null or empty finishKeys starts every video task. Otherwise keys listed in it are
            // skipped, and they must use the getKey format to match.
            if (finishKeys != null && !finishKeys.isEmpty()) {
                if (finishKeys.contains(entry.getKey())) {
                    continue;
                }
            }

            entry.getValue().start(context);
        }
    }

    /**
     * 停止所有下载任务
     */
    public static void stopAll() {
        synchronized (PolyvDownloaderManager.class) {
            // The waiting list is cleared before stopping, so any queue update run by a stop finds
            // no waiting task to start.
            waitingList.clear();
        }

        // Stops every video task in the map. PPT tasks are not stopped here.
        for (Map.Entry<String, PolyvDownloader> entry : polyvDownloaderMap.entrySet()) {
            entry.getValue().stop();
        }
    }

    /**
     * 设置下载队列数量
     *
     * @param downloadQueueCount 下载队列数量，0是不限制
     */
    public static void setDownloadQueueCount(int downloadQueueCount) {
        // Negative values become 0, which means no limit. For example, -3 becomes 0. The new value
        // applies to later admission and release checks.
        PolyvDownloaderManager.downloadQueueCount = downloadQueueCount < 0 ? 0 : downloadQueueCount;
    }

    /**
     * 返回下载队列数量，默认值为1
     *
     * @see #setDownloadQueueCount(int)
     *
     * @return 下载队列数量，0是不限制
     */
    public static int getDownloadQueueCount() {
        // Plain read of the static field, without the class lock.
        return downloadQueueCount;
    }

    /**
     * 释放下载任务资源
     */
    public static void releaseDownload() {
        stopAll();
        // After stopping, the downloading list and the video map are emptied, so later calls
        // create fresh tasks. The PPT map is left as it is.
        clearDownloading();
    }

    /**
     * 清除下载中队列和下载任务
     */
    private static void clearDownloading() {
        synchronized (PolyvDownloaderManager.class) {
            downloadingList.clear();
            polyvDownloaderMap.clear();
        }
    }

    /**
     * 获取下载PPT的实例
     */
    public static PolyvDownloader getPolyvPptDownloader(String vid) {
        // The bitrate is fixed at ziDong and the speed at 1X, so each vid has at most one PPT
        // task.
        String key = getKey(vid, PolyvBitRate.ziDong.getNum(), PolyvDownloader.FILE_PPT);
        PolyvDownloader polyvDownloader = polyvPptDownloaderMap.get(key);
        if (polyvDownloader == null) {
            // No executor is passed and no queue callbacks are attached, unlike video tasks.
            polyvDownloader = new PolyvDownloader(PolyvDownloader.FILE_PPT, vid, PolyvBitRate.ziDong.getNum());
            polyvPptDownloaderMap.put(key, polyvDownloader);
        }
        return polyvDownloader;
    }

    /**
     * 清除下载PPT的实例
     */
    public static PolyvDownloader clearPolyvPptDownload(String vid) {
        // Like the video version, this creates a task if none exists, stops it and returns it.
        PolyvDownloader polyvDownloader = getPolyvPptDownloader(vid);
        polyvDownloader.stop(true);
        // Rebuilt the same way as in getPolyvPptDownloader, so it removes the entry that was just
        // fetched.
        String key = getKey(vid, PolyvBitRate.ziDong.getNum(), PolyvDownloader.FILE_PPT);
        polyvPptDownloaderMap.remove(key);
        return polyvDownloader;
    }
}
