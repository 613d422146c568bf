/*
 * Downloads one video id at one bitrate for offline use, as a playlist with its segments, a single
 * mp4, a zip package, an audio file or only its ppt, and reports progress, speed and outcome
 * through the inherited listener calls. start() queues a chain of environment checks on
 * callbackExecutor and, only if every check passes, hands a DownloadTask to the single-thread
 * startExecutor. The task fetches the video json, resolves the bitrate, picks a source URL and
 * passes it to a MultiFileDownloader, SingleFileDownloader or ZipDownloader. It counts progress in
 * units spread over the media, the json, the questions, the key, the playlist and the extra
 * resources. stop() and delete() queue a StopTask, and optionally a ShutdownTask, on the same
 * callbackExecutor, which is where the downloadTask field is written and read.
 */
package com.easefun.polyvsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.download.DownloadFileInfo;
import com.easefun.polyvsdk.download.DownloaderListenerBase;
import com.easefun.polyvsdk.download.MultiFileDownloader;
import com.easefun.polyvsdk.download.PolyvDownloaderStrategyType;
import com.easefun.polyvsdk.download.SingleFileDownloader;
import com.easefun.polyvsdk.download.SpeedCounter;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.listener.internal.DownloadTaskListener;
import com.easefun.polyvsdk.download.ppt.IPolyvDownloaderPptListener;
import com.easefun.polyvsdk.download.ppt.PptDownloader;
import com.easefun.polyvsdk.download.util.DownloadHelper;
import com.easefun.polyvsdk.download.util.DownloadUrlUtil;
import com.easefun.polyvsdk.download.util.PolyvDownloaderUtils;
import com.easefun.polyvsdk.download.zip.ZipDownloadInfo;
import com.easefun.polyvsdk.download.zip.ZipDownloader;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequest;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequestResult;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequest;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequestResult;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.util.PolyvUtils;
import com.easefun.polyvsdk.video.PolyvValidateM3U8VideoReturnType;
import com.easefun.polyvsdk.video.PolyvVideoUtil;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 下载视频类，核心的下载控制类
 */
public class PolyvDownloader extends DownloaderListenerBase implements IPolyvDownloader {
    private static final String LOG_TAG = "PolyvDownloader";

    /**
     * Marks int parameters that take FILE_VIDEO, FILE_AUDIO or FILE_PPT; the annotation declares
     * no members and checks no values itself.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FileType {
    }

    /**
     * 下载视频
     */
    public static final int FILE_VIDEO = 0;

    /**
     * 下载音频
     */
    public static final int FILE_AUDIO = 1;

    /**
     * 下载ppt
     */
    public static final int FILE_PPT = 2;

    /**
     * 在线视频id
     */
    private final String videoId;
    /**
     * 下载文件的码率，默认为自动码率
     */
    private int bitRate = PolyvBitRate.ziDong.getNum();
    /**
     * hls码率下载速度
     * */
    private final Video.HlsSpeedType hlsSpeedType;
    /**
     * 回调下载进度的开关
     */
    private boolean isCallbackProgress = true;
    /**
     * 是否允许自适应码率
     * true  - 码率不存在时，使用默认码率进行下载(默认)
     * false - 码率不存在时，视频下载出错
     */
    private boolean isAllowAdaptiveBitrate = true;
    /**
     * 进入下载单线程的线程池
     */
    private final ExecutorService startExecutor = Executors.newSingleThreadExecutor();
    /**
     * 下载任务线程
     */
    private DownloadTask downloadTask = null;
    /**
     * 统计下载速度
     */
    private final SpeedCounter speedManager;
    /**
     * 下载ppt线程池
     */
    private final ExecutorService pptExecutor = Executors.newSingleThreadExecutor();
    /**
     * 下载回调线程池
     */
    private final ExecutorService callbackExecutor;
    /**
     * pid
     */
    private final String pid = PolyvSDKUtil.getPid();
    /**
     * 外部传入的上下文
     */
    private Context context;
    /**
     * 当前下载类型
     */
    @PolyvDownloaderStrategyType.StrategyType
    private final int strategyType;

    /**
     * 构造方法
     *
     * @param videoId 视频Id
     */
    public PolyvDownloader(@PolyvDownloaderStrategyType.StrategyType int strategyType, String videoId, int bitRate, ExecutorService executorService) {
        // Every other constructor ends in this one. bitRate is stored as requested; DownloadTask
        // may later replace it with the video's default bitrate and write that value back into
        // this field.
        this.videoId = videoId;
        this.bitRate = bitRate;
        this.strategyType = strategyType;
        // Each constructor chain reaches this line, so every instance downloads at SPEED_1X,
        // whatever speed is passed to the deprecated overloads.
        this.hlsSpeedType = Video.HlsSpeedType.SPEED_1X;
        this.speedManager = new SpeedCounter();
        // With a null executor the downloader makes a private single-thread one. Callbacks, stop
        // work and delete work then run one at a time in submission order. ShutdownTask shuts down
        // only startExecutor and pptExecutor, so a caller-supplied executor stays under the
        // caller's control.
        this.callbackExecutor = executorService == null ? Executors.newSingleThreadExecutor() : executorService;
    }

    /**
     * 构造方法
     *
     * @param videoId 下载指定视频id
     */
    @Deprecated
    public PolyvDownloader(String videoId, int bitRate) {
        // Deprecated chain: runs through the overloads down to the three-argument strategy
        // constructor and treats the download as FILE_VIDEO.
        this(videoId, bitRate, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 构造方法
     *
     * @param videoId      视频id
     * @param bitRate      视频码率
     * @param hlsSpeedType 视频速度
     */
    @Deprecated
    public PolyvDownloader(String videoId, int bitRate, Video.HlsSpeedType hlsSpeedType) {
        this(videoId, bitRate, FILE_VIDEO, hlsSpeedType);
    }

    /**
     * 构造方法
     *
     * @param videoId  视频id
     * @param bitRate  视频码率
     * @param fileType 文件类型 视频/音频
     */
    @Deprecated
    public PolyvDownloader(String videoId, int bitRate, @FileType int fileType) {
        this(videoId, bitRate, fileType, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 构造方法
     *
     * @param videoId      视频id
     * @param bitRate      视频码率
     * @param fileType     文件类型 视频/音频
     * @param hlsSpeedType 视频速度
     */
    @Deprecated
    public PolyvDownloader(String videoId, int bitRate, @FileType int fileType, Video.HlsSpeedType hlsSpeedType) {
        // fileType is passed on as the strategy type, so FILE_VIDEO, FILE_AUDIO and FILE_PPT must
        // hold the same numbers as the strategy constants; the switch in deleteFiles compares
        // strategyType against these FILE_ values. The speed argument is not passed on.
        this(fileType, videoId, bitRate);
    }

    /**
     * 构造方法
     *
     * @param strategyType 视频下载类型
     * @param videoId      视频id
     * @param bitRate      视频码率
     */
    public PolyvDownloader(@PolyvDownloaderStrategyType.StrategyType int strategyType, String videoId, int bitRate) {
        // A null executor makes the main constructor create a private single-thread callback
        // executor.
        this(strategyType, videoId, bitRate, null);
    }

    /**
     * Reports success with the bitRate field, not the requested value. DownloadTask.run writes the
     * resolved bitrate into that field before any download starts, so listeners see the bitrate
     * that was actually fetched.
     */
    protected void callProgressListenerSuccess() {
        callProgressListenerSuccess(bitRate);
    }

    @Override
    protected final void callSDKEndListenerSuccess() {
        // The end listener runs on callbackExecutor rather than on the downloader thread that
        // raised it. It is therefore queued behind any start, stop or delete work already on that
        // executor.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PolyvDownloader.super.callSDKEndListenerSuccess();
            }
        });
    }

    @Override
    protected final void callSDKEndListenerFail() {
        // Same hop as the success path. On a single-threaded executor, success and failure end
        // callbacks keep the order in which they were raised.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PolyvDownloader.super.callSDKEndListenerFail();
            }
        });
    }

    @Override
    public boolean isDownloading() {
        // Reads the flag kept by the base class; StopTask resets it to false after it cancels the
        // task.
        return getDownloading();
    }

    @Deprecated
    @Override
    public void start() {
        // Deprecated form: a null context skips the network and storage-permission checks in
        // start(Context).
        start(null);
    }

    @Override
    public void start(Context context) {
        // Keeps the application context rather than the one passed in, so the downloader does not
        // hold on to an Activity or Service after that component ends.
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = null;
        }
        // Queues a StopTask without a stop callback ahead of the start runnable. On a
        // single-threaded executor this cancels any earlier DownloadTask before the new checks
        // run, so restarting never leaves two tasks writing at once.
        resetTasks(false, false);
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // When no external before-start listener is set, the base class decides
                // internally. If either check returns false, the downloader enters the waiting
                // state and returns with no task created. The start listener fires before vid or
                // storage is validated, so a start can be followed at once by a failure callback.
                if (beforeStartListener2 == null) {
                    //未设置外部的开始前监听时，由SDK内部判断
                    if (!callSDKBeforeStartListenerInternal()) {
                        //等待中
                        callWaitingListenerEnterWaiting();
                        return;
                    }
                    callStartListener2();
                } else {
                    if (!callBeforeStartListenerExternal()) {
                        //等待中
                        callWaitingListenerEnterWaiting();
                        return;
                    }
                    callStartListener2();
                }
                //匹配视频ID
                if (TextUtils.isEmpty(videoId)) {
                    // An empty vid fails with VID_IS_NULL, and a vid that validateVideoId rejects
                    // fails with VID_ERROR. Neither case reaches the account, network or storage
                    // checks.
                    Log.e(LOG_TAG, "");
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VID_IS_NULL, new Throwable("")), pid, videoId, bitRate);
                    return;
                } else if (!PolyvSDKUtil.validateVideoId(videoId)) {
                    Log.e(LOG_TAG, "vid error");
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VID_ERROR, new Throwable("vid error")), pid, videoId, bitRate);
                    return;
                }
                //多用户模式的话，不需要验证videoId来鉴权
                if (!PolyvSDKClient.getInstance().mutilAccount) {
                    String vidUserId = videoId.substring(0, 10);
                    String userId = PolyvSDKClient.getInstance().getUserId();
                    if (!userId.equals(vidUserId)) {
                        Log.e(LOG_TAG, "没有权限，不能下载该视频");
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_PERMISSION, new Throwable("没有权限，不能下载该视频")), pid, videoId, bitRate);
                        return;
                    }
                }
                //匹配视频速度
                if (hlsSpeedType == null) {
                    Log.e(LOG_TAG, "");
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_SPEED_TYPE_IS_NULL, new Throwable("")), pid, videoId, bitRate);
                    return;
                }
                //匹配网络,如果上下文 == null ， 不进行网络环境检测
                if (PolyvDownloader.this.context != null && !PolyvSDKUtil.isOpenNetwork(PolyvDownloader.this.context)) {
                    Log.e(LOG_TAG, "没有打开网络");
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NETWORK_DENIED, new Throwable("没有打开网络")), pid, videoId, bitRate);
                    return;
                }
                //匹配目录
                final File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
                // Every later path is built under this root. Without it nothing can be saved, so
                // the start stops here before any directory is created.
                if (downloadDir == null) {
                    Log.e(LOG_TAG, "下载文件目录未设置");
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_DIR_IS_NUll, new Throwable("下载文件目录未设置")), pid, videoId, bitRate);
                    return;
                } else {
                    //如果用户没授予存储权限，则仅在下载目录位于应用的“Android/data/包名”目录下时继续执行
                    if (PolyvDownloader.this.context != null){
                        // Without WRITE_EXTERNAL_STORAGE the start continues only if the download
                        // path contains the app's Android/data/<package> path on external storage.
                        // The test is a substring match on absolute paths, not a prefix check. The
                        // failing path is passed as the extras list.
                        if(ContextCompat.checkSelfPermission(PolyvDownloader.this.context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && !downloadDir.getAbsolutePath()
                                .contains(new File(Environment.getExternalStorageDirectory(),
                                        "Android/data/" + PolyvDownloader.this.context.getPackageName()).getAbsolutePath())) {
                            //没有读写权限
                            Log.e(LOG_TAG, "");
                            List<String> logs = new ArrayList<>();
                            logs.add(downloadDir.getAbsolutePath());
                            callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.WRITE_EXTERNAL_STORAGE_DENIED, new Throwable("")), pid, videoId, bitRate, null, logs);
                            return;
                        }
                    }
                    // getExternalStorageState(File) exists from API 21. Below that level the state
                    // check is skipped entirely. MEDIA_MOUNTED and MEDIA_UNKNOWN let the start
                    // continue; every other state maps to the matching error type, and unlisted
                    // states map to MEDIA_UNKNOWN.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String state = Environment.getExternalStorageState(downloadDir);
                        if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_UNKNOWN)) {
                            //非正常状态
                            PolyvDownloaderErrorReason.ErrorType errorType;
                            switch (state) {
                                case Environment.MEDIA_CHECKING:
                                    errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_CHECKING;
                                    break;
                                case Environment.MEDIA_NOFS:
                                    errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_NOFS;//文件系统不支持
                                    break;
                                case Environment.MEDIA_MOUNTED_READ_ONLY:
                                    errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_MOUNTED_READ_ONLY;
                                    break;
                                case Environment.MEDIA_SHARED:
                                    errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_SHARED;
                                    break;
                                case Environment.MEDIA_BAD_REMOVAL:
                                    errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_BAD_REMOVAL;
                                    break;
                                case Environment.MEDIA_UNMOUNTABLE:
                                    errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_UNMOUNTABLE;
                                    break;
                                case Environment.MEDIA_EJECTING:
                                    errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_EJECTING;
                                    break;
                                case Environment.MEDIA_UNMOUNTED:
                                    errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_UNMOUNTED;
                                    break;
                                case Environment.MEDIA_REMOVED:
                                    errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_REMOVED;
                                    break;
                                default:
                                    errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_UNKNOWN;
                                    break;
                            }
                            // logs carries "state,path" for the report, and extras carries the
                            // merged sub-directory path that PolyvDownloadDirUtil builds for this
                            // root.
                            String message = state + "," + downloadDir.getAbsolutePath();
                            Log.e(LOG_TAG, message);
                            List<String> logs = new ArrayList<>();
                            logs.add(message);
                            List<String> extras = new ArrayList<>();
                            extras.add(PolyvDownloadDirUtil.mergeSubDirPath(downloadDir).toString());
                            callProgressListenerFail(new PolyvDownloaderErrorReason(errorType, new Throwable(message)), pid, videoId, bitRate, logs, extras);
                            return;
                        }
                    }
                    // Creating the directory has two steps: the utility's mkdirs first, then
                    // File.mkdirs as a fallback. A thrown exception reports NOT_CREATE_DIR with
                    // that exception, and a false result reports NOT_CREATE_DIR with the path as
                    // the message.
                    if (!PolyvDownloadDirUtil.mkdirs(downloadDir)) {
                        boolean isMkdirs;
                        try {
                            isMkdirs = downloadDir.mkdirs();
                        } catch (Exception exception) {
                            String logMessage = PolyvSDKUtil.getExceptionFullMessage(exception, -1);
                            Log.e(LOG_TAG, logMessage);
                            List<String> logs = new ArrayList<>();
                            logs.add(logMessage);
                            List<String> extras = new ArrayList<>();
                            extras.add(downloadDir.getAbsolutePath());
                            callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, exception), pid, videoId, bitRate, logs, extras);
                            return;
                        }
                        if (!isMkdirs) {
                            String message = downloadDir.getAbsolutePath();
                            Log.e(LOG_TAG, message);
                            List<String> logs = new ArrayList<>();
                            logs.add(message);
                            List<String> extras = new ArrayList<>();
                            extras.add(PolyvDownloadDirUtil.mergeSubDirPath(downloadDir).toString());
                            callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, new Throwable(message)), pid, videoId, bitRate, logs, extras);
                            return;
                        }
                    }
                }
                //创建额外资源目录
                File extra = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(videoId);
                // Each vid has its own directory for extra resources such as the first image and
                // subtitle files; downloadExtraResources later writes into it. A null directory
                // fails the start before any download.
                if (extra == null) {
                    Log.e(LOG_TAG, "");
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.EXTRA_DIR_IS_NUll, new Throwable("")), pid, videoId, bitRate);
                    return;
                }
                // Same two-step creation as the download root. When the fallback returns false,
                // extras carries both the extra directory and the merged root path, so the report
                // shows where each one was expected.
                if (!PolyvDownloadDirUtil.mkdirs(extra)) {
                    boolean isMkdirs;
                    try {
                        isMkdirs = extra.mkdirs();
                    } catch (Exception exception) {
                        String logMessage = PolyvSDKUtil.getExceptionFullMessage(exception, -1);
                        Log.e(LOG_TAG, logMessage);
                        List<String> logs = new ArrayList<>();
                        logs.add(logMessage);
                        List<String> extras = new ArrayList<>();
                        extras.add(extra.getAbsolutePath());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_EXTRA_DIR, exception), pid, videoId, bitRate, logs, extras);
                        return;
                    }
                    if (!isMkdirs) {
                        String message = extra.getAbsolutePath();
                        Log.e(LOG_TAG, message);
                        List<String> logs = new ArrayList<>();
                        logs.add(message);
                        List<String> extras = new ArrayList<>();
                        extras.add(extra.getAbsolutePath());
                        extras.add(PolyvDownloadDirUtil.mergeSubDirPath(downloadDir).toString());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_EXTRA_DIR, new Throwable(message)), pid, videoId, bitRate, logs, extras);
                        return;
                    }
                }
                //创建.nomedia文件,防止相册扫描
                File nomediaFile = new File(downloadDir, ".nomedia");
                // The .nomedia marker sits in the download root, so Android media scanners skip
                // every video under it. If creating it returns false or throws IOException, the
                // whole start fails with CREATE_NOMEDIA_ERROR.
                if (!nomediaFile.exists()) {
                    try {
                        if (!nomediaFile.createNewFile()) {
                            String message = nomediaFile.getAbsolutePath();
                            Log.e(LOG_TAG, message);
                            List<String> logs = new ArrayList<>();
                            logs.add(message);
                            List<String> extras = new ArrayList<>();
                            extras.add(nomediaFile.getAbsolutePath());
                            callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_NOMEDIA_ERROR, new Throwable(message)), pid, videoId, bitRate, logs, extras);
                            return;
                        }
                    } catch (IOException exception) {
                        String logMessage = PolyvSDKUtil.getExceptionFullMessage(exception, -1);
                        Log.e(LOG_TAG, logMessage);
                        List<String> logs = new ArrayList<>();
                        logs.add(logMessage);
                        List<String> extras = new ArrayList<>();
                        extras.add(nomediaFile.getAbsolutePath());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_NOMEDIA_ERROR, exception), pid, videoId, bitRate, logs, extras);
                        return;
                    }
                }

                //开始下载视频任务
                downloadTask = new DownloadTask(PolyvDownloader.this.context, pid, videoId, bitRate, hlsSpeedType, isCallbackProgress, strategyType);
                // The new task takes a snapshot of the context, bitRate, hlsSpeedType,
                // isCallbackProgress and strategyType as they are now. downloadTask is assigned on
                // the callback thread, which is where StopTask reads it. Because startExecutor has
                // one thread, this task waits behind any task still returning from a cancellation.
                startExecutor.execute(downloadTask);
            }
        });
    }

    @Override
    public void stop() {
        // Stops without shutting down the executors, so the same instance can be started again.
        stop(false);
    }

    @Override
    public void stop(boolean destroy) {
        // destroy=true also queues ShutdownTask after the StopTask. The stop listener therefore
        // runs before the listeners are cleared and the start and ppt executors shut down.
        resetTasks(destroy, true);
    }

    /**
     * Both runnables go onto callbackExecutor, never run inline. A stop called from any thread is
     * thus ordered with start checks and callbacks already queued there. isCallback chooses
     * whether the StopTask calls the stop listener.
     */
    private void resetTasks(boolean isShutdown, boolean isCallback) {
        // 停止所有进行中的任务，停止结束后调用停止监听者
        callbackExecutor.execute(new StopTask(isCallback));
        if (isShutdown) {
            // 倘若需要销毁线程池，在回调执行之后
            callbackExecutor.execute(new ShutdownTask());
        }
    }

    @Override
    public void setPolyvDownloadSpeedListener(IPolyvDownloaderSpeedListener polyvDownloadSpeedListener) {
        // Speed is measured by one shared SpeedCounter. Every downloader listener and the
        // extra-resource loop feed it bytes, and it is started and stopped around each media
        // download.
        speedManager.setSpeedListener(polyvDownloadSpeedListener);
    }

    @Override
    public void isCallbackProgressWhereExists(boolean isCallback) {
        this.isCallbackProgress = isCallback;
        // The field is written on the callback thread, so it is copied to a local first; the null
        // check and the call then see the same task even if a stop clears the field in between.
        // The new value also sits in the outer field for the next start.
        DownloadTask downloadTask = this.downloadTask;
        if (downloadTask != null) {
            downloadTask.setCallbackProgress(isCallback);
        }
    }

    @Override
    public boolean isCallbackProgressWhereExists() {
        return isCallbackProgress;
    }

    @Override
    public void setSpeedCallbackInterval(int interval) {
        // The interval is held by SpeedCounter itself, so it can be set before or during a
        // download.
        speedManager.setCallbackInterval(interval);
    }

    @Override
    public int getSpeedCallbackInterval() {
        return speedManager.getCallbackInterval();
    }

    @Override
    public void setAllowAdaptiveBitrate(boolean isAllowAdaptiveBitrate) {
        // DownloadTask.run reads this flag when it resolves the bitrate. A change therefore
        // affects only a task that has not yet reached that check.
        this.isAllowAdaptiveBitrate = isAllowAdaptiveBitrate;
    }

    @Override
    public boolean isAllowAdaptiveBitrate() {
        return isAllowAdaptiveBitrate;
    }

    @Override
    public Context getContext() {
        // Returns the application context saved by the last start(Context), or null after start()
        // or start(null).
        return context;
    }

    /**
     * 删除视频,当前成员变量的videId,bitrate,ppt等相关项
     *
     * @return true删除成功
     */
    @Override
    public boolean delete() {
        // Uses the current fields. bitRate may already hold the resolved bitrate from an earlier
        // run rather than the value given to the constructor.
        return deleteVideoInternal(this.videoId, this.bitRate, this.hlsSpeedType);
    }


    /**
     * 内部删除视频
     *
     * @param vid          视频id
     * @param bitRate      视频码率
     * @param hlsSpeedType 下载速度
     */
    private boolean deleteVideoInternal(final String vid, final int bitRate, final Video.HlsSpeedType hlsSpeedType) {
        // Cancels any running task without a stop callback, then shuts down the start and ppt
        // executors and clears the listeners, all on callbackExecutor before the deletion runnable
        // queued below.
        resetTasks(true, false);
        // The vid, bitrate and root checks run here synchronously so the caller gets false at
        // once. A true result means only that deletion was queued; files and records are removed
        // later on callbackExecutor.
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            String message = vid + "";
            ArrayList<String> logs = new ArrayList<>();
            logs.add(message);
            DownloadHelper.reportDeleteFail(pid, vid, bitRate, null, logs);
            return false;
        } else if (PolyvBitRate.getBitRate(bitRate) == null) {
            String message = bitRate + "";
            ArrayList<String> logs = new ArrayList<>();
            logs.add(message);
            DownloadHelper.reportDeleteFail(pid, vid, bitRate, null, logs);
            return false;
        }
        // Checks only that a root is configured; the runnable reads the root again when it runs.
        if (PolyvSDKClient.getInstance().getDownloadDir() == null) {
            ArrayList<String> logs = new ArrayList<>();
            logs.add("");
            DownloadHelper.reportDeleteFail(pid, vid, bitRate, null, logs);
            return false;
        }
        // Deletion runs after the StopTask and ShutdownTask queued above. The running task has
        // therefore already been asked to cancel before its files are removed.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deleteFiles(vid, bitRate, hlsSpeedType);
                // The question and video records for vid are removed even when deleteFiles
                // returned early after a failed check, because run calls all three steps
                // unconditionally.
                PolyvSDKClient.getInstance().getQuestionDBService().deleteQuestionByVid(vid);
                PolyvSDKClient.getInstance().getVideoDBService().deleteVideo(vid);
            }

            private void deleteFiles(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType) {
                // Rechecks on the callback thread and adds the hlsSpeedType null check. Each
                // failure is reported through DownloadHelper.reportDeleteFail with the offending
                // value, or an empty entry, in logs.
                if (!PolyvSDKUtil.validateVideoId(vid)) {
                    String message = vid + "";
                    ArrayList<String> logs = new ArrayList<>();
                    logs.add(message);
                    DownloadHelper.reportDeleteFail(pid, vid, bitRate, null, logs);
                    return;
                } else if (PolyvBitRate.getBitRate(bitRate) == null) {
                    String message = bitRate + "";
                    ArrayList<String> logs = new ArrayList<>();
                    logs.add(message);
                    DownloadHelper.reportDeleteFail(pid, vid, bitRate, null, logs);
                    return;
                } else if (hlsSpeedType == null) {
                    ArrayList<String> logs = new ArrayList<>();
                    logs.add("");
                    DownloadHelper.reportDeleteFail(pid, vid, bitRate, null, logs);
                    return;
                }
                File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
                if (downloadDir == null) {
                    ArrayList<String> logs = new ArrayList<>();
                    logs.add("");
                    DownloadHelper.reportDeleteFail(pid, vid, bitRate, null, logs);
                    return;
                }
                // strategyType is compared with the FILE_ constants. The video and audio types
                // also remove the ppt for vid, FILE_PPT removes only the ppt, and any other value
                // removes no files.
                switch (strategyType) {
                    case FILE_VIDEO:
                        PolyvDownloaderUtils.deleteAllVideoFile(vid, bitRate, downloadDir, hlsSpeedType);
                        PolyvDownloaderUtils.deletePpt(vid);
                        break;
                    case FILE_AUDIO:
                        PolyvDownloaderUtils.deleteAllAudioFile(vid, bitRate, downloadDir, hlsSpeedType);
                        PolyvDownloaderUtils.deletePpt(vid);
                        break;
                    case FILE_PPT:
                        PolyvDownloaderUtils.deletePpt(vid);
                        break;
                    default:
                        break;
                }
            }
        });
        return true;
    }

    @Deprecated
    @Override
    public boolean deleteVideo() {
        // Deprecated; the same as delete() with the current fields.
        return deleteVideo(videoId, bitRate, hlsSpeedType);
    }

    @Deprecated
    @Override
    public boolean deleteVideo(String vid, int bitRate) {
        // Deprecated; assumes SPEED_1X for the files to remove.
        return deleteVideo(vid, bitRate, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    @Override
    public boolean deleteVideo(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType) {
        // Deprecated; validates and removes the given vid through the same path as delete(),
        // including the executor shutdown.
        return deleteVideoInternal(vid, bitRate, hlsSpeedType);
    }

    @Deprecated
    public static void deleteVideo(String vid) {
        // Static deletion through PolyvDownloaderUtils; it touches no executor or listener of any
        // instance.
        PolyvDownloaderUtils.deleteVideo(vid);
    }

    /**
     * 下载视频任务
     */
    private class DownloadTask implements Runnable {
        /**
         * 上下文
         */
        private final Context context;
        /**
         * 待下载的视频
         */
        private PolyvVideoVO videoVO = null;
        /**
         * 待下载的视频json字符信息
         */
        private String videoBody = "";
        /**
         * 额外资源（首图、字幕）地址列表
         */
        private List<String> extraUrls = null;
        /**
         * 下载M3U8文件的任务
         */
        private MultiFileDownloader videoFileTask = null;
        /**
         * 下载单个文件的任务
         */
        private SingleFileDownloader singleFileTask = null;
        /**
         * 下载zip文件的任务
         */
        private ZipDownloader zipTask = null;
        /**
         * 任务是否被取消，指代整个下载大任务
         */
        private volatile boolean isCancelled = false;
        /**
         * 已下载进度
         */
        private long currentProgress = 0;
        /**
         * 总进度
         */
        private long totalProgress = 0;
        /**
         * 在下载过程中回调进度，默认为true
         */
        private boolean isCallbackProgress = true;
        /**
         * pid
         */
        private final String pid;
        /**
         * 在线视频id
         */
        private final String vid;
        /**
         * 下载文件的码率
         */
        private int bitRate;
        /**
         * hls码率下载速度
         * */
        private final Video.HlsSpeedType hlsSpeedType;
        /**
         * ppt下载开始的标记
         */
        private boolean isPptStartPending = true;
        /**
         * 下载PPT的任务
         */
        private final PptDownloader pptTask;
        /**
         * PPT下载的异步任务
         */
        private FutureTask<Boolean> pptFuture = null;
        /**
         * 当前下载类型
         */
        @PolyvDownloaderStrategyType.StrategyType
        private final int strategyType;

        /**
         * 构造方法
         *
         * @param context            {@link Context}
         * @param pid                pid
         * @param vid                视频的id
         * @param bitRate            当前下载的清晰度
         * @param isCallbackProgress 在下载过程中回调进度，默认为true
         * @param strategyType       下载类型
         */
        DownloadTask(Context context, String pid, String vid, int bitRate, Video.HlsSpeedType hlsSpeedType, boolean isCallbackProgress, @PolyvDownloaderStrategyType.StrategyType int strategyType) {
            // One download attempt. run() executes once on startExecutor, and cancel() arrives
            // from the callback thread through StopTask. isCancelled is volatile and is polled
            // between blocking steps in run() and in every helper. currentProgress and
            // totalProgress count units, not bytes.
            this.context = context;
            this.pid = pid;
            this.vid = vid;
            this.bitRate = bitRate;
            this.hlsSpeedType = hlsSpeedType;
            this.strategyType = strategyType;
            this.isCallbackProgress = isCallbackProgress;
            // The ppt downloader is built with the requested bitrate, before run() resolves it. It
            // starts only when startPptDownload is first called.
            pptTask = new PptDownloader(this.context, pid, this.vid, this.bitRate);

        }

        /**
         * 取消当前下载任务
         */
        void cancel() {
            // Sets the volatile flag first, so loops on other threads see it, then stops and
            // releases whichever downloader exists and clears its field. The ppt task is stopped
            // and released, and its pending FutureTask is cancelled.
            isCancelled = true;
            if (videoFileTask != null) {
                videoFileTask.stop();
                videoFileTask.release();
                videoFileTask = null;
            }
            if (singleFileTask != null) {
                singleFileTask.stop();
                singleFileTask.release();
                singleFileTask = null;
            }
            if (zipTask != null) {
                zipTask.stop();
                zipTask.release();
                zipTask = null;
            }
            pptTask.stop();
            pptTask.release();
            cancelPptTask();
        }

        /**
         * 在断点下载时，设置任务回调进度开关
         *
         * @param isCallback 开关
         */
        void setCallbackProgress(boolean isCallback) {
            // Only the multi-file downloader takes the flag; the single-file and zip downloaders
            // are not told of the change.
            isCallbackProgress = isCallback;
            if (videoFileTask != null) {
                videoFileTask.setCallbackProgress(isCallback);
            }
        }

        @Override
        public void run() {
            //后台线程
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // A task cancelled while it waited in the queue leaves here at once. The same check
            // follows each blocking step below.
            if (isCancelled) {
                return;
            }
            // 查询数据库之前清理视频相关信息
            deleteVideoRecord(vid);
            // The database record for vid was removed just above, before any network work, so a
            // failed or cancelled run leaves no record for this vid.
            if (isCancelled) {
                return;
            }
            //非主线程下发起请求
            ArrayList<String> logs = new ArrayList<>();
            ArrayList<String> extras = new ArrayList<>();
            // logs and extras are filled by the request and passed with any failure report that
            // follows. The boolean argument is passed as true here and in every secure refresh
            // below.
            PolyvNetVideoJSONRequestResult vjsonRequestResult = PolyvNetVideoJSONRequest.requestVideoJSON(context, vid, true, logs, extras);
            if (isCancelled) {
                return;
            }
            // Network denial, client errors and server errors each end the run with their own
            // error type. Only the server error is also sent to QOS analytics. Any other result
            // type goes on and uses the returned video object.
            if (vjsonRequestResult.getResultType() == PolyvNetRequestResult.NETWORK_DENIED) {
                //网络错误
                Log.e(LOG_TAG, "");
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NETWORK_DENIED, new Throwable("")), pid, vid, bitRate, logs, extras);
                return;
            } else if (vjsonRequestResult.getResultType() == PolyvNetRequestResult.CLIENT_ERROR) {
                //访问视频json地址参数有误
                String message = vjsonRequestResult.getResultType() + "";
                Log.e(LOG_TAG, message);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_JSON_CLIENT_ERROR, new Throwable(message)), pid, vid, bitRate, logs, extras);
                return;
            } else if (vjsonRequestResult.getResultType() == PolyvNetRequestResult.SERVER_ERROR) {
                //访问视频json地址服务器出错
                String message = vjsonRequestResult.getResultType() + "";
                Log.e(LOG_TAG, message);
                PolyvQOSAnalytics.error(pid, vid, "load_videojson_failure", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(vjsonRequestResult.getResultType()));
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_JSON_SERVER_ERROR, new Throwable(message)), pid, vid, bitRate, logs, extras);
                return;
            }
            // videoBody is the raw json later written by saveVideoJson. A secure refresh further
            // down may replace both fields before anything is saved.
            videoVO = vjsonRequestResult.getVideoVO();
            videoBody = vjsonRequestResult.getBody();
            callVideoInfoListener(videoVO);

            //PPT下载
            if (FILE_PPT == strategyType) {
                // The ppt strategy starts only the ppt download on pptExecutor and returns; the
                // audio, status, account and bitrate checks below are skipped.
                startPptDownload();
                return;
            }
            //Audio下载前置校验
            if (FILE_AUDIO == strategyType && !videoVO.hasAudioPath()) {
                // The audio strategy needs an audio path in the json; without one it fails with
                // AUDIO_NOT_EXIST before the status check.
                Log.e(LOG_TAG, "不存在音频文件");
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.AUDIO_NOT_EXIST, new Throwable("不存在音频文件")), pid, vid, bitRate);
                return;
            }
            // A status below 60 fails with VIDEO_STATUS_ERROR, and the status value is the
            // message.
            if (videoVO.getStatus() < 60) {
                String message = videoVO.getStatus() + "";
                Log.e(LOG_TAG, message);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_STATUS_ERROR, new Throwable(message)), pid, vid, bitRate);
                return;
            }
            int videoType = videoVO.getVideoType();
            //多用户模式下，视频类型为4或1时不需要验证videoId来鉴权
            if (PolyvSDKClient.getInstance().mutilAccount) {
                // In multi-account mode a vid whose first ten characters differ from the user id
                // may still be downloaded when the video type is 4 or 1; any other type fails with
                // NOT_PERMISSION.
                String vidUserId = vid.substring(0, 10);
                String userId = PolyvSDKClient.getInstance().getUserId();
                if (!userId.equals(vidUserId)) {
                    if (videoType != 4 && videoType != 1) {
                        Log.e(LOG_TAG, "没有权限，不能下载该视频");
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_PERMISSION, new Throwable("没有权限，不能下载该视频")), pid, vid, bitRate);
                        return;
                    }
                }
            }
            //码率匹配，如果isAllowAdaptiveBitrate = false，下载指定码率视频，如果码率不存在，则提示出错
            if (!isAllowAdaptiveBitrate && (bitRate <= PolyvBitRate.ziDong.getNum() || bitRate > videoVO.getDfNum())) {
                // With adaptive bitrate off, a request at or below the auto value, or above the
                // video's default bitrate, fails with VIDEO_BITRATE_NOT_EXIST. For example, a
                // request for 3 on a video whose default bitrate is 2 fails here.
                String message = PolyvDownloader.this.isAllowAdaptiveBitrate + " " + bitRate + "码率的视频下载";
                Log.e(LOG_TAG, message);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_BITRATE_NOT_EXIST, new Throwable(message)), pid, vid, bitRate);
                return;
            }
            //码率匹配，如果设置下载码率不大于自动码率，或者超过最大码率，则下载默认码率
            if (bitRate <= PolyvBitRate.ziDong.getNum()) {
                // With adaptive bitrate on, both out-of-range cases fall back to the default. For
                // example, a request for 3 on a video whose default is 2 becomes 2, and the auto
                // value also becomes 2.
                bitRate = videoVO.getDfNum();
            } else if (bitRate > videoVO.getDfNum()) {
                bitRate = videoVO.getDfNum();
            }
            // The resolved bitrate is written back to the outer field, so
            // callProgressListenerSuccess, the downloaders built below and a later delete() all
            // use it.
            PolyvDownloader.this.bitRate = bitRate;

            //如果需要下载，找到目录
            File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
            // The root is read again because the client setting may have changed since start()
            // checked it.
            if (downloadDir == null) {
                Log.e(LOG_TAG, "下载文件目录未设置");
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_DIR_IS_NUll, new Throwable("下载文件目录未设置")), pid, vid, bitRate);
                return;
            }
            String fileUrl = null;
            // The json lists hold one entry per bitrate starting at position 0, so bitrate 2 reads
            // index 1. An entry that is missing throws, and each branch below turns that into
            // RUNTIME_EXCEPTION.
            int index = bitRate - 1;
            if (FILE_AUDIO == strategyType) {
                //从安全域名更新视频信息
                loadVideoJsonSecure(this.context, vid, logs, extras);
                // After refreshing the json from the secure domain, an mp3 that already exists is
                // reported as 100 of 100 and as success, and nothing is downloaded.
                File localFile = PolyvVideoUtil.validateMP3Audio(vid, bitRate);
                if (localFile != null) {
                    //音频已存在
                    callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), 100, 100);
                    callProgressListenerSuccess();
                    return;
                } else {
                    //音频不存在
                    long size = videoVO.getFileSizeMatchVideoType(bitRate, strategyType);
                    long availableSize = downloadDir.getUsableSpace();
                    // The space check runs only when the json gives a positive size. An unknown or
                    // zero size starts the download without it.
                    if (size > 0 && availableSize < size) {
                        Log.e(LOG_TAG, "内存不足，请清除内存后再试");
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable("内存不足，请清除内存后再试")), pid, vid, bitRate);
                        return;
                    }
                    try {
                        // The audio download uses the AAC link. An exception from the getter fails
                        // the run with RUNTIME_EXCEPTION.
                        fileUrl = videoVO.getAacLink();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e), pid, vid, bitRate);
                        return;
                    }
                }
            } else if (videoType == 4) {
                //从安全域名更新视频信息
                loadVideoJsonSecure(this.context, vid, logs, extras);
                //视频类型为4：优先判断m3u8是否已下载
                int m3u8Validate = PolyvVideoUtil.validateM3U8Video(vid, bitRate);
                // For video type 4 a complete local playlist counts as done. Failing that, an
                // existing video file counts as done. Otherwise the play source URL is downloaded
                // after the same space check.
                if (m3u8Validate == PolyvValidateM3U8VideoReturnType.M3U8_CORRECT) {
                    //m3u8文件已存在
                    callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), 100, 100);
                    callProgressListenerSuccess();
                    return;
                } else {
                    //m3u8文件不存在：判断视频文件是否下载
                    File localFile = PolyvVideoUtil.validateVideo(vid, bitRate);
                    if (localFile != null) {
                        //视频文件已存在
                        callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), 100, 100);
                        callProgressListenerSuccess();
                        return;
                    } else {
                        //视频文件不存在
                        long size = videoVO.getFileSizeMatchVideoType(bitRate, strategyType);
                        long availableSize = downloadDir.getUsableSpace();
                        if (size > 0 && availableSize < size) {
                            Log.e(LOG_TAG, "内存不足，请清除内存后再试");
                            callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable("内存不足，请清除内存后再试")), pid, vid, bitRate);
                            return;
                        }
                        //读取播放地址进行下载
                        fileUrl = videoVO.getPlaySourceUrl();
                    }
                }
            } else if (videoVO.getSeed() == 1 || videoVO.getFullmp4() == 1) {
                //优先判断m3u8是否已下载
                int m3u8Validate = PolyvVideoUtil.validateM3U8Video(vid, bitRate);
                // For seeded or full-mp4 videos a complete local playlist ends the run with
                // success before any zip or playlist download.
                if (m3u8Validate == PolyvValidateM3U8VideoReturnType.M3U8_CORRECT) {
                    //m3u8文件已存在
                    callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), 100, 100);
                    callProgressListenerSuccess();
                    return;
                }
                //packageUrl存在当前码率时下载zip包
                if (videoVO.getPackageUrl().size() >= bitRate) {
                    //zip包需要解压，取两倍大小
                    long size = videoVO.getFileSizeMatchVideoType(bitRate, strategyType) * 2;
                    // Zip downloads need twice the reported size free. For example, a 300 MB
                    // package needs 600 MB of usable space. This branch does not refresh the json
                    // from the secure domain.
                    long availableSize = downloadDir.getUsableSpace();
                    if (size > 0 && availableSize < size) {
                        Log.e(LOG_TAG, "内存不足，请清除内存后再试");
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable("内存不足，请清除内存后再试")), pid, vid, bitRate);
                        return;
                    }
                    try {
                        //校验hls列表中存在当前码率
                        videoVO.getHls().get(index);
                        // Reading the hls entry throws if the playlist list has no entry for this
                        // bitrate; the zip branch still needs that playlist in downloadZip.
                        fileUrl = videoVO.getPackageUrl().get(index);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e), pid, vid, bitRate);
                        return;
                    }
                } else {
                    //从安全域名更新视频信息
                    loadVideoJsonSecure(this.context, vid, logs, extras);
                    //不存在当前码率的zip包
                    long size = videoVO.getFileSizeMatchVideoType(bitRate, strategyType);
                    // Without a zip for this bitrate the playlist itself is downloaded, so only
                    // the plain reported size is needed.
                    long availableSize = downloadDir.getUsableSpace();
                    if (size > 0 && availableSize < size) {
                        Log.e(LOG_TAG, "内存不足，请清除内存后再试");
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable("内存不足，请清除内存后再试")), pid, vid, bitRate);
                        return;
                    }
                    //读取m3u8链接进行下载
                    try {
                        // SPEED_1X takes the normal playlist. SPEED_1_5X takes the 1.5x list. Any
                        // other speed leaves an empty URL, which fails below with URL_IS_EMPTY.
                        switch (hlsSpeedType) {
                            case SPEED_1X:
                                fileUrl = videoVO.getHls().get(index);
                                break;
                            case SPEED_1_5X:
                                PolyvBitRate polyvBitRate = PolyvBitRate.getBitRate(bitRate, PolyvBitRate.liuChang);
                                int hls15x = videoVO.getHls15X().size();
                                // The 1.5x list must reach this bitrate: with two entries, bitrate
                                // 3 fails with HLS_15X_ERROR. An entry that exists but is empty
                                // fails with HLS_15X_URL_ERROR.
                                if (hls15x == 0 || hls15x < bitRate) {
                                    String message = String.format("视频不支持1.5倍%s下载", polyvBitRate.getName());
                                    Log.e(LOG_TAG, message);
                                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_15X_ERROR, new Throwable(message)), pid, vid, bitRate);
                                    return;
                                } else if (TextUtils.isEmpty(videoVO.getHls15X().get(index))) {
                                    String message = String.format(Locale.getDefault(), "1.5倍%s码率视频正在编码中，请稍后再试", polyvBitRate.getName());
                                    Log.e(LOG_TAG, message);
                                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_15X_URL_ERROR, new Throwable(message)), pid, vid, bitRate);
                                    return;
                                } else {
                                    fileUrl = videoVO.getHls15X().get(index);
                                }
                                break;
                            default:
                                fileUrl = "";
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e), pid, vid, bitRate);
                        return;
                    }
                }
            } else {
                //从安全域名更新视频信息
                loadVideoJsonSecure(this.context, vid, logs, extras);
                //校验mp4视频是否已下载
                File localFile = PolyvVideoUtil.validateMP4Video(vid, bitRate);
                // In the remaining case an existing local mp4 counts as done; otherwise the mp4
                // URL for this bitrate is downloaded after the space check.
                if (localFile != null) {
                    //mp4文件已存在
                    callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), 100, 100);
                    callProgressListenerSuccess();
                    return;
                } else {
                    //mp4文件不存在
                    long size = videoVO.getFileSizeMatchVideoType(bitRate, strategyType);
                    long availableSize = downloadDir.getUsableSpace();
                    if (size > 0 && availableSize < size) {
                        Log.e(LOG_TAG, "内存不足，请清除内存后再试");
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable("内存不足，请清除内存后再试")), pid, vid, bitRate);
                        return;
                    }
                    try {
                        fileUrl = videoVO.getMp4().get(index);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e), pid, vid, bitRate);
                        return;
                    }
                }
            }
            // Catches an empty or null URL from any branch, including the default speed case,
            // before any file is written.
            if (TextUtils.isEmpty(fileUrl)) {
                Log.e(LOG_TAG, "视频地址为空");
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.URL_IS_EMPTY, new Throwable("视频地址为空")), pid, vid, bitRate);
                return;
            }
            // Collects the first image and every subtitle URL. The count sets how many progress
            // units are reserved for downloadExtraResources.
            extraUrls = new ArrayList<>();
            if (!TextUtils.isEmpty(videoVO.getFirstImage())) {
                extraUrls.add(videoVO.getFirstImage());
            }
            if (videoVO.getVideoSRT().size() > 0) {
                for (Map.Entry<String, String> entry : videoVO.getVideoSRT().entrySet()) {
                    extraUrls.add(entry.getValue());
                }
            }
            //开始下载文件,写video json->写m3u8/mp4->写srt,jpg->通知回调
            if (fileUrl.endsWith(".zip")) {
                // The downloader is chosen by the URL suffix: .zip goes to the zip path, .m3u8 to
                // the playlist path, and anything else is fetched as one file.
                downloadZip(fileUrl, downloadDir.getAbsolutePath());
            } else if (fileUrl.endsWith(".m3u8")) {
                downloadM3u8Playlist(fileUrl, downloadDir.getAbsolutePath());
            } else {
                String savePath;
                if (FILE_AUDIO == strategyType) {
                    // Audio is saved in the mp3 directory for this vid and bitrate, not in the
                    // download root, and the video json is written beside it.
                    File saveDir = PolyvVideoUtil.getMP3SaveDir(downloadDir.getAbsolutePath(), vid, this.bitRate);
                    savePath = saveDir.getAbsolutePath();
                } else {
                    savePath = downloadDir.getAbsolutePath();
                }
                downloadSingleFile(fileUrl, savePath);
            }
        }

        /**
         * 从安全域名请求视频Json，成功时更新视频信息
         */
        private void loadVideoJsonSecure(Context context, String vid, ArrayList<String> logs, ArrayList<String> extras) {
            // Only a successful secure request replaces videoVO and videoBody. A failure keeps the
            // first json without reporting anything, although its details are added to logs and
            // extras.
            PolyvNetVideoJSONRequestResult result = PolyvNetVideoJSONRequest.requestVideoJSONFromSecure(context, vid, true, logs, extras);
            if (result.getResultType() == PolyvNetRequestResult.SUCCESS) {
                videoVO = result.getVideoVO();
                videoBody = result.getBody();
            }
        }

        /**
         * 下载m3u8文件
         *
         * @param filePath      下载文件的URL路径
         * @param parentDirPath 下载文件的根目录
         */
        private void downloadM3u8Playlist(String filePath, final String parentDirPath) {
            //获取索引文件的内容
            ArrayList<String> logs = new ArrayList<>();
            ArrayList<String> extras = new ArrayList<>();
            PolyvNetRequestResult requestResult = null;
            // Tries each candidate URL in order and stops at the first success. logs and extras
            // are cleared before each attempt, so a failure report holds only the last attempt's
            // details. An empty candidate list leaves requestResult null.
            List<PolyvNetUrlVO> urls = PolyvNetHelper.createM3u8DownloadRequestUrls(DownloadUrlUtil.createM3u8Url(videoId, PolyvDownloader.this.bitRate, filePath));
            for (PolyvNetUrlVO url : urls) {
                logs.clear();
                extras.clear();
                requestResult = PolyvNetWorker.getUrl2String(context, url, logs, extras);
                if (isCancelled) {
                    return;
                }
                if (requestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                    break;
                }
            }
            if (requestResult == null || requestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
                String message = filePath + "";
                Log.e(LOG_TAG, message);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.M3U8_NOT_DATA, new Throwable(message)), pid, vid, bitRate, logs, extras);
                return;
            }
            final String body = requestResult.getBody();
            // Turns the playlist body into one DownloadFileInfo per segment under parentDirPath.
            List<DownloadFileInfo> tasksUrls = DownloadHelper.parseTsFiles(body, vid, bitRate, hlsSpeedType, parentDirPath);
            if (isCancelled) {
                return;
            }
            // Progress counts one unit per segment plus four fixed units: the json from
            // saveVideoJson, the questions, and the key and the playlist from writeM3u8Playlist.
            // Then one unit per extra resource follows. For example, 120 segments and 2 extras
            // give 120 + 4 + 2 = 126 units.
            currentProgress = 0;
            //ts数量 + 1份video json + 1份问答 + 1份key + 1份m3u8 + 额外资源数量
            totalProgress = tasksUrls.size() + 1 + 1 + 1 + 1 + extraUrls.size();
            // 获取m3u8第一级目录名
            String dirName = vid.substring(0, vid.indexOf("_"));
            // Files go in a folder named after the part of vid before its first underscore, plus
            // the bitrate. For example, vid "v1_a" at bitrate 2 gives "<parent>/v1_2".
            String dirPath = parentDirPath + File.separator + dirName + "_" + bitRate;
            // 创建视频对应文件夹并保存video json
            if (!saveVideoJson(dirPath)) {
                // saveVideoJson has already reported the failure, so the run just ends.
                return;
            }
            //开始下载视频任务
            videoFileTask = new MultiFileDownloader(pid, vid, PolyvDownloader.this.bitRate, tasksUrls);
            // The downloader starts with the current callback switch; later changes reach it
            // through setCallbackProgress.
            videoFileTask.setCallbackProgress(isCallbackProgress);
            // On success the steps run in order: questions, the rewritten playlist, the extra
            // resources, then success. The local playlist is written only after every segment has
            // arrived, so an interrupted download leaves no playlist file. A failed step has
            // already reported its error, so onSuccess only releases resources.
            videoFileTask.setListener(new DownloadTaskListener() {
                @Override
                public void onSuccess() {
                    //下载plv问答
                    if (!downloadQuestions()) {
                        releaseResources();
                        return;
                    }
                    //将网络请求的body变更为本地路径并写m3u8文件
                    if (!writeM3u8Playlist(body, parentDirPath)) {
                        releaseResources();
                        return;
                    }
                    // 下载其它资源，例如 srt、jpg
                    downloadExtraResources();
                    releaseResources();
                    callProgressListenerSuccess();
                }

                @Override
                public void onProgress(long current, long total) {
                    // The downloader's count is taken as the units done so far, while the total
                    // stays this task's own totalProgress. The first progress callback also starts
                    // the ppt download, and later calls are ignored by startPptDownload.
                    currentProgress = current;
                    callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
                    //触发ppt下载
                    startPptDownload();
                }

                @Override
                public void onFailure(String errorMsg, PolyvDownloaderErrorReason errorReason, ArrayList<String> logs, ArrayList<String> extras) {
                    // Resources are released before the failure is reported, so a listener that
                    // restarts at once does not race the old downloader.
                    releaseResources();
                    callProgressListenerFail(errorMsg, errorReason, pid, vid, bitRate, logs, extras);
                }

                @Override
                public void onDownloadBytes(int bytes) {
                    speedManager.addBytes(bytes);
                }

                private void releaseResources() {
                    // Stops speed counting and drops the downloader, so cancel() finds nothing
                    // left to stop.
                    speedManager.stop();
                    if (videoFileTask != null) {
                        videoFileTask.release();
                        videoFileTask = null;
                    }
                }
            });
            // Speed counting starts before the downloader, so the first bytes it reports are
            // counted.
            speedManager.start();
            videoFileTask.start();
        }

        /**
         * 下载单个文件
         *
         * @param filePath      下载文件的URL路径
         * @param parentDirPath 下载文件的根目录
         */
        private void downloadSingleFile(String filePath, String parentDirPath) {
            // A single file takes 100 units for the download itself, plus one for the json, one
            // for the questions and one per extra; there is no key or playlist here. For example,
            // 2 extras give 104 units.
            currentProgress = 0;
            //下载任务下载进度为0-100，因此总大小为100。
            //下载单个文件 1份progress(0-100) + 1份video json + 1份问答
            totalProgress = 100 + 1 + 1 + extraUrls.size();
            // The json is written straight into parentDirPath, the download root or the mp3
            // directory, not into a per-vid sub-folder.
            if (!saveVideoJson(parentDirPath)) {
                return;
            }
            //开始下载单文件任务
            String name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()).replace(".", "_");
            // The file name is the last URL segment with dots replaced by underscores, so
            // "abc_1.mp4" becomes "abc_1_mp4". Audio instead takes the vid up to its last
            // underscore plus "_mp3".
            if (FILE_AUDIO == strategyType) {
                name = vid.substring(0, vid.lastIndexOf("_")) + "_mp3";
            }

            DownloadFileInfo task = new DownloadFileInfo(filePath, parentDirPath, name);
            // The downloader gets the resolved bitrate from the outer field, the same value as
            // this task's own bitRate.
            singleFileTask = new SingleFileDownloader(pid, vid, PolyvDownloader.this.bitRate, task);
            singleFileTask.setListener(new DownloadTaskListener() {
                @Override
                public void onSuccess() {
                    //下载plv问答
                    if (!downloadQuestions()) {
                        releaseResources();
                        return;
                    }
                    //下载其它资源，例如 srt、jpg
                    downloadExtraResources();
                    //通知回调
                    releaseResources();
                    callProgressListenerSuccess();
                }

                // Raw counts are scaled to 0–100 so they fit the 100 units reserved above. For
                // example, 512 of 2048 gives 25, and 25 plus units already counted is reported
                // against totalProgress.
                @Override
                public void onProgress(long current, long total) {
                    //progress 0-100
                    currentProgress = current * 100 / total;
                    callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
                    //触发ppt下载
                    startPptDownload();
                }

                @Override
                public void onFailure(String errorMsg, PolyvDownloaderErrorReason errorReason, ArrayList<String> logs, ArrayList<String> extras) {
                    releaseResources();
                    callProgressListenerFail(errorMsg, errorReason, pid, vid, bitRate, logs, extras);
                }

                @Override
                public void onDownloadBytes(int bytes) {
                    speedManager.addBytes(bytes);
                }

                private void releaseResources() {
                    speedManager.stop();
                    if (singleFileTask != null) {
                        singleFileTask.release();
                        singleFileTask = null;
                    }
                }
            });
            speedManager.start();
            singleFileTask.start();
        }

        /**
         * 下载zip文件
         *
         * @param filePath      下载文件的URL路径
         * @param parentDirPath 下载文件的根目录
         */
        private void downloadZip(String filePath, final String parentDirPath) {
            // The playlist for this bitrate is fetched even for a zip. Its parsed form goes into
            // ZipDownloadInfo, and its text is written as the local playlist after extraction.
            ArrayList<String> logs = new ArrayList<>();
            ArrayList<String> extras = new ArrayList<>();
            PolyvNetRequestResult requestResult;
            //获取当前码率的m3u8地址
            String m3u8Url = videoVO.getHls().get(bitRate - 1);
            // Same candidate-URL loop as for the playlist download, with the same clearing of logs
            // and extras before each attempt.
            List<PolyvNetUrlVO> urls = PolyvNetHelper.createM3u8DownloadRequestUrls(DownloadUrlUtil.createM3u8Url(videoId, PolyvDownloader.this.bitRate, m3u8Url));
            requestResult = null;
            for (PolyvNetUrlVO url : urls) {
                logs.clear();
                extras.clear();
                requestResult = PolyvNetWorker.getUrl2String(context, url, logs, extras);
                if (isCancelled) {
                    return;
                }
                if (requestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                    break;
                }
            }
            if (requestResult == null || requestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
                String message = filePath + "";
                Log.e(LOG_TAG, message);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.M3U8_NOT_DATA, new Throwable(message)), pid, vid, bitRate, logs, extras);
                return;
            }
            final String body = requestResult.getBody();
            if (isCancelled) {
                return;
            }
            // Zip downloads take 100 units for the package, then the json, questions, key and
            // playlist units, then one per extra. For example, 3 extras give 107 units.
            currentProgress = 0;
            //zip文件进度(0-100) + 1份video json + 1份问答 + 1份key + 1份m3u8 + 额外资源数量
            totalProgress = 100 + 1 + 1 + 1 + 1 + extraUrls.size();
            // 获取第一级目录名
            String dirName = vid.substring(0, vid.indexOf("_"));
            // The zip is saved into the same per-vid folder as the json and playlist, named as the
            // last segment of its URL.
            final String dirPath = parentDirPath + File.separator + dirName + "_" + bitRate;
            // 创建视频对应文件夹并保存video json
            if (!saveVideoJson(dirPath)) {
                return;
            }
            //zip文件名
            final String name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            // 开始下载zip文件
            ZipDownloadInfo task = new ZipDownloadInfo(pid, vid, PolyvDownloader.this.bitRate, DownloadHelper.parseM3u8(body), PolyvNetHelper.createZipRequestUrls(filePath), dirPath, name);
            // ZipDownloadInfo also carries the candidate zip URLs built from filePath.
            zipTask = new ZipDownloader(task);
            zipTask.setListener(new DownloadTaskListener() {
                @Override
                public void onSuccess() {
                    //下载plv问答
                    if (!downloadQuestions()) {
                        releaseResources();
                        return;
                    }
                    //写m3u8文件
                    if (!writeM3u8Playlist(body, parentDirPath)) {
                        releaseResources();
                        return;
                    }
                    // 下载其它资源，例如 srt、jpg
                    downloadExtraResources();
                    //删除zip文件
                    File zipFile = new File(dirPath, name);
                    // The zip is deleted only after the questions, playlist and extras are done.
                    // If deletion fails, the run reports DELETE_ZIP_FILE_ERROR instead of success,
                    // although the video files are already in place.
                    if (zipFile.exists()) {
                        if (!zipFile.delete()) {
                            String logMessage = zipFile.getAbsolutePath() + "";
                            Log.e(LOG_TAG, logMessage);
                            List<String> logs = new ArrayList<>();
                            logs.add(logMessage);
                            List<String> extras = new ArrayList<>();
                            extras.add(zipFile.getAbsolutePath());
                            releaseResources();
                            callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DELETE_ZIP_FILE_ERROR, new Throwable(logMessage)), pid, vid, bitRate, logs, extras);
                            return;
                        }
                    }
                    releaseResources();
                    callProgressListenerSuccess();
                }

                @Override
                public void onProgress(long current, long total) {
                    //zipFile 0-100
                    currentProgress = current * 100 / total;
                    callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
                    //触发ppt下载
                    startPptDownload();
                }

                @Override
                public void onFailure(String errorMsg, PolyvDownloaderErrorReason errorReason, ArrayList<String> logs, ArrayList<String> extras) {
                    releaseResources();
                    callProgressListenerFail(errorMsg, errorReason, pid, vid, bitRate, logs, extras);
                }

                @Override
                public void onDownloadBytes(int bytes) {
                    speedManager.addBytes(bytes);
                }

                private void releaseResources() {
                    speedManager.stop();
                    if (zipTask != null) {
                        zipTask.release();
                        zipTask = null;
                    }
                }
            });
            speedManager.start();
            zipTask.start();
        }

        /**
         * 将m3u8内容中的地址替换为本地文件名后写入文件
         *
         * @param body          m3u8原始文本
         * @param parentDirPath 目录
         */
        private boolean writeM3u8Playlist(String body, final String parentDirPath) {
            // Called only after the media succeeded. It counts the key unit and the playlist unit
            // and returns false after reporting any failure.
            if (isCancelled) {
                return false;
            }
            // 获取m3u8第一级目录名
            int idx = vid.indexOf("_");
            String dirName = vid.substring(0, idx);
            //下载 ts 密钥文件
            PolyvSDKClient instance = PolyvSDKClient.getInstance();
            String dirPath = parentDirPath + File.separator + dirName + "_" + bitRate;
            // The key is fetched only when the playlist declares EXT-X-KEY, and the speed type
            // picks which key call is used. The progress unit for the key is counted either way.
            if (body.contains("EXT-X-KEY")) {
                switch (hlsSpeedType) {
                    case SPEED_1X:
                        instance.downloadKeyToPath(dirPath, dirName, bitRate);
                        break;
                    case SPEED_1_5X:
                        instance.download15xKeyToPath(dirPath, dirName, bitRate);
                        break;
                    default:
                        break;
                }

            }
            //下载完成进度更新
            currentProgress++;
            callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
            if (isCancelled) {
                return false;
            }
            //替换视频地址
            if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                body = body.replace("", ".ts?speed=" + hlsSpeedType.getName());
            }
            String tsBaseUrl;
            String regex = "https?://.*\\.ts";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(body);
            if (matcher.find()) {
                tsBaseUrl = matcher.group();
                tsBaseUrl = tsBaseUrl.substring(0, tsBaseUrl.lastIndexOf("/") + 1);
                body = body.replace(tsBaseUrl, "").replace("", "");
            }

            //替换秘钥地址
            String keyPath;
            // Every occurrence of the first key URL is replaced by its file name, so ".../x.key"
            // becomes "x.key", the name the key is saved under in the same folder.
            regex = "https?://.*\\.key";
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(body);
            if (matcher.find()) {
                keyPath = matcher.group();
                String keyName = keyPath.substring(keyPath.lastIndexOf("/") + 1);
                body = body.replace(keyPath, keyName);
            }

            // The playlist name is the optional speed prefix, then "<vid prefix>_<bitrate>.m3u8",
            // the same stem as the json file.
            StringBuilder m3u8File = new StringBuilder();
            if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                m3u8File.append(hlsSpeedType.getName()).append("_");
            }
            m3u8File.append(dirName).append("_").append(bitRate).append(".m3u8");

            // 新建m3u8文件夹
            File dirFile = new File(parentDirPath + File.separator + dirName + "_" + bitRate);
            // The folder is normally created by saveVideoJson earlier; this creates it again with
            // the same fallback if it is missing.
            if (!PolyvDownloadDirUtil.mkdirs(dirFile)) {
                boolean isMkdirs;
                try {
                    isMkdirs = dirFile.mkdirs();
                } catch (Exception exception) {
                    String logMessage = PolyvSDKUtil.getExceptionFullMessage(exception, -1);
                    Log.e(LOG_TAG, logMessage);
                    List<String> logs = new ArrayList<>();
                    logs.add(logMessage);
                    List<String> extras = new ArrayList<>();
                    extras.add(dirFile.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, exception), pid, vid, bitRate, logs, extras);
                    return false;
                }
                if (!isMkdirs) {
                    String message = dirFile.getAbsolutePath() + "";
                    Log.e(LOG_TAG, message);
                    List<String> logs = new ArrayList<>();
                    logs.add(message);
                    List<String> extras = new ArrayList<>();
                    extras.add(dirFile.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, new Throwable(message)), pid, vid, bitRate, logs, extras);
                    return false;
                }
            }

            // 保存M3U8文件到新建的文件夹
            File file = new File(dirFile, m3u8File.toString());
            // createNewFile runs only for a missing file; the stream below then overwrites any
            // earlier content.
            if (!file.exists()) {
                boolean isCreated;
                try {
                    isCreated = file.createNewFile();
                } catch (Exception exception) {
                    String logMessage = PolyvSDKUtil.getExceptionFullMessage(exception, -1);
                    Log.e(LOG_TAG, logMessage);
                    List<String> logs = new ArrayList<>();
                    logs.add(logMessage);
                    List<String> extras = new ArrayList<>();
                    extras.add(file.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_M3U8_FILE_ERROR, exception), pid, vid, bitRate, logs, extras);
                    return false;
                }
                if (!isCreated) {
                    String message = file.getAbsolutePath() + "";
                    Log.e(LOG_TAG, message);
                    List<String> logs = new ArrayList<>();
                    logs.add(message);
                    List<String> extras = new ArrayList<>();
                    extras.add(file.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_M3U8_FILE_ERROR, new Throwable(message)), pid, vid, bitRate, logs, extras);
                    return false;
                }
            }
            FileOutputStream out = null;
            try {
                // Written with the platform default charset, the same as the json file.
                out = new FileOutputStream(file);
                out.write(body.getBytes());
            } catch (Exception e) {
                Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.WRITE_M3U8_FILE_ERROR, e), pid, vid, bitRate);
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    }
                }
            }
            if (isCancelled) {
                return false;
            }
            //下载完成进度更新
            currentProgress++;
            // Second unit of the pair: the playlist file is now on disk.
            callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
            return true;
        }

        /**
         * 将视频json写入到文件中
         *
         * @param path 保存路径
         */
        private boolean saveVideoJson(String path) {
            //创建文件视频对应文件夹
            File dirFile = new File(path);
            // Makes the target folder with the usual two-step fallback. On every failure the error
            // is reported and false is returned, and the caller then ends the run.
            if (!PolyvDownloadDirUtil.mkdirs(dirFile)) {
                boolean isMkdirs;
                try {
                    isMkdirs = dirFile.mkdirs();
                } catch (Exception exception) {
                    String logMessage = PolyvSDKUtil.getExceptionFullMessage(exception, -1);
                    Log.e(LOG_TAG, logMessage);
                    List<String> logs = new ArrayList<>();
                    logs.add(logMessage);
                    List<String> extras = new ArrayList<>();
                    extras.add(dirFile.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, exception), pid, vid, bitRate, logs, extras);
                    return false;
                }
                if (!isMkdirs) {
                    String message = dirFile.getAbsolutePath() + "";
                    Log.e(LOG_TAG, message);
                    List<String> logs = new ArrayList<>();
                    logs.add(message);
                    List<String> extras = new ArrayList<>();
                    extras.add(dirFile.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, new Throwable(message)), pid, vid, bitRate, logs, extras);
                    return false;
                }
            }
            // 保存 videoBody 到目录
            StringBuilder fileName = new StringBuilder();
            // The name is "<vid prefix>_<bitrate>.json", prefixed with the speed name at 1.5x. For
            // example, vid "v1_a" at bitrate 2 gives "v1_2.json".
            if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                fileName.append(hlsSpeedType.getName()).append("_");
            }
            // 文件名为 <vid前缀>_<码率>.json
            final int separatorIndex = vid.indexOf("_");
            fileName.append(vid.substring(0, separatorIndex)).append("_").append(bitRate).append(".json");
            File file = new File(dirFile, fileName.toString());
            if (!file.exists()) {
                boolean isCreated;
                try {
                    isCreated = file.createNewFile();
                } catch (Exception e) {
                    String logMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(LOG_TAG, logMessage);
                    List<String> logs = new ArrayList<>();
                    logs.add(logMessage);
                    List<String> extras = new ArrayList<>();
                    extras.add(file.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_JSON_ERROR, e), pid, vid, bitRate, logs, extras);
                    return false;
                }
                if (!isCreated) {
                    String message = file.getAbsolutePath() + "";
                    Log.e(LOG_TAG, message);
                    List<String> logs = new ArrayList<>();
                    logs.add(message);
                    List<String> extras = new ArrayList<>();
                    extras.add(file.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_JSON_ERROR, new Throwable(message)), pid, vid, bitRate, logs, extras);
                    return false;
                }
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Writes whichever json is current, the first response or the secure refresh,
                // replacing any older content in the file.
                out.write(videoBody.getBytes());
            } catch (Exception e) {
                Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.WRITE_VIDEO_JSON_ERROR, e), pid, vid, bitRate);
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    }
                }
            }
            if (isCancelled) {
                return false;
            }
            //下载完成进度更新
            currentProgress++;
            // Counts the json unit that every download path reserves.
            callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
            return true;
        }


        /**
         * 根据vid请求问答并保存到数据库
         */
        private boolean downloadQuestions() {
            // A false result means an error was reported or the task was cancelled; the caller
            // only releases its downloader.
            if (isCancelled) {
                return false;
            }
            // Non-interactive videos need no question request, but the reserved unit is still
            // counted so the totals still add up.
            if (!videoVO.isInteractiveVideo()) {
                //非互动题类型视频
                //下载完成进度更新
                currentProgress++;
                callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
                return true;
            }
            //为防止出错多次重试
            ArrayList<String> logs = new ArrayList<>();
            ArrayList<String> extras = new ArrayList<>();
            PolyvNetQuestionRequestResult plvRequestResult = null;
            // Up to three attempts, stopping at the first success. logs and extras keep only the
            // last attempt.
            for (int i = 3; i > 0; i--) {
                logs.clear();
                extras.clear();
                plvRequestResult = PolyvNetQuestionRequest.getQuestion(context, videoId, logs, extras);
                if (isCancelled) {
                    return false;
                }
                if (plvRequestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                    break;
                }
            }
            // After three failures the run fails with QUESTION_NOT_DATA, and nothing is written to
            // the question database.
            if (plvRequestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
                Log.e(LOG_TAG, "");
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.QUESTION_NOT_DATA, new Throwable("")), pid, vid, bitRate, logs, extras);
                return false;
            }
            // Only entries of TYPE_QUESTION are kept; other types are dropped before saving.
            List<PolyvQuestionVO> questionVOs = new ArrayList<>();
            //只保留类型为0的问答
            if (!plvRequestResult.getQuestionList().isEmpty()) {
                for (PolyvQuestionVO questionVO : plvRequestResult.getQuestionList()) {
                    if (questionVO.getType() == PolyvQuestionVO.TYPE_QUESTION) {
                        questionVOs.add(questionVO);
                    }
                }
            }
            QuestionDatabaseService service = PolyvSDKClient.getInstance().getQuestionDBService();
            // Old questions for vid are deleted before inserting, so the stored list matches this
            // response even when it is empty.
            service.deleteQuestionByVid(vid);
            service.insertQuestionList(questionVOs);
            //下载完成进度更新
            currentProgress++;
            callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
            return true;
        }

        /**
         * 下载字幕、首图等额外资源
         */
        private void downloadExtraResources() {
            // Failures here never fail the download: every resource counts one progress unit
            // whether it is skipped, refused or broken.
            if (isCancelled) {
                return;
            }
            if (extraUrls.size() > 0) {
                File extra = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(vid);
                for (String url : extraUrls) {
                    // The name keeps its leading slash from the URL, and File joins it under the
                    // extra directory. For example, ".../sub/en.srt" becomes "<extra>/en.srt".
                    int indexOf = url.lastIndexOf("/");
                    String fileName = url.substring(indexOf);
                    File targetFile = new File(extra, fileName);

                    // A resource already on disk counts as done without a request.
                    if (targetFile.exists()) {
                        currentProgress++;
                        callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
                        continue;
                    }

                    //先下载到去掉扩展名的临时文件，完成后再重命名
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    // Data goes to a temp file named without the extension and is renamed only at
                    // end of stream, so a partial file never takes the final name. A leftover temp
                    // file from an earlier attempt is deleted first.
                    File tempFile = new File(extra, fileName);
                    if (tempFile.exists()) {
                        boolean flag = tempFile.delete();
                        Log.d(LOG_TAG, tempFile.getAbsolutePath() + " exists, delete " + flag);
                    }

                    FileOutputStream fileOutputStream = null;
                    ReadableByteChannel readableByteChannel = null;
                    InputStream inputStream = null;
                    try {
                        URL resourceUrl = new URL(url);
                        HttpURLConnection urlConnection;
                        String protocol = resourceUrl.getProtocol();
                        if ("https".equals(protocol)) {
                            HttpsURLConnection httpsConnection = (HttpsURLConnection) resourceUrl.openConnection();
                            urlConnection = httpsConnection;
                            // 使用默认的信任管理器初始化TLS
                            SSLContext sslContext = SSLContext.getInstance("TLS");
                            // A new TLS context is made for each https resource, initialised with
                            // default key and trust managers; plain http uses the connection as
                            // opened.
                            sslContext.init(null, null, new SecureRandom());
                            httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                        } else {
                            urlConnection = (HttpURLConnection) resourceUrl.openConnection();
                        }
                        //设置连接和读取超时
                        urlConnection.setConnectTimeout(8000);
                        // Eight-second connect and read timeouts; a timeout throws and is counted
                        // as one skipped resource.
                        urlConnection.setReadTimeout(8000);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.addRequestProperty("User-Agent", PolyvUtils.getUserAgent());
                        int respCode = urlConnection.getResponseCode();
                        if (isCancelled) {
                            return;
                        }
                        // Only 200 and 206 are read. Any other status counts as done and moves on
                        // to the next resource.
                        if (respCode != HttpURLConnection.HTTP_OK && respCode != HttpURLConnection.HTTP_PARTIAL) {
                            //下载完成进度更新
                            currentProgress++;
                            callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
                            continue;
                        }
                        inputStream = urlConnection.getInputStream();
                        readableByteChannel = Channels.newChannel(inputStream);

                        fileOutputStream = new FileOutputStream(tempFile);
                        FileChannel fileChannel = fileOutputStream.getChannel();
                        // Copies in chunks of up to 2048 bytes: read, flip, write, clear. Each
                        // chunk is also added to the shared speed counter.
                        ByteBuffer byteBuffer = ByteBuffer.allocate(2048);
                        int readBytes;
                        while (true) {
                            // On cancellation the streams are closed and the method returns
                            // without counting a unit; the finally block below closes them again.
                            if (isCancelled) {
                                ((Buffer) byteBuffer).clear();
                                if (fileChannel != null) {
                                    try {
                                        fileChannel.close();
                                    } catch (IOException e) {
                                        Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                                    }
                                }
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                                    }
                                }
                                if (readableByteChannel != null) {
                                    try {
                                        readableByteChannel.close();
                                    } catch (IOException e) {
                                        Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                                    }
                                }
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                                    }
                                }
                                return;
                            }
                            readBytes = readableByteChannel.read(byteBuffer);
                            // End of stream renames the temp file to the final name. The rename
                            // result is only logged, and the unit is counted either way.
                            if (readBytes == -1) {
                                ((Buffer) byteBuffer).clear();
                                boolean isSucc = tempFile.renameTo(targetFile);
                                Log.d(LOG_TAG, tempFile.getAbsolutePath() + " renameTo " + targetFile.getAbsolutePath() + " " + isSucc);
                                break;
                            } else {
                                speedManager.addBytes(readBytes);
                                ((Buffer) byteBuffer).flip();
                                fileChannel.write(byteBuffer);
                                ((Buffer) byteBuffer).clear();
                            }
                        }
                        //下载完成进度更新
                        currentProgress++;
                        callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
                    } catch (Exception e) {
                        // Any exception, such as a bad URL, a timeout or an I/O error, is logged
                        // and counted as one unit, and the loop goes on to the next resource.
                        Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        //忽略此错误，继续下载其他资源
                        //下载完成进度更新
                        currentProgress++;
                        callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), currentProgress, totalProgress);
                    } finally {
                        // Runs for success, skip, exception and the cancel return alike, closing
                        // whatever was opened for this resource.
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                            }
                        }
                        if (readableByteChannel != null) {
                            try {
                                readableByteChannel.close();
                            } catch (IOException e) {
                                Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                            }
                        }
                    }
                }
            }
        }

        /**
         * 启动PPT下载任务，只启动一次
         */
        private void startPptDownload() {
            // The flag makes the ppt start happen once per task, whether it comes from the ppt
            // strategy or from the first progress callback. A new start() builds a new
            // DownloadTask and so a new flag.
            if (isPptStartPending) {
                isPptStartPending = false;
                cancelPptTask();
                pptFuture = new FutureTask<>(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is attached inside the runnable on pptExecutor, so ppt
                        // callbacks come from that thread, not from the download thread.
                        pptTask.setListener(new IPolyvDownloaderPptListener() {
                            @Override
                            public void onProgress(int current, int total) {
                                callPptListenerProgress(current, total);
                            }

                            @Override
                            public void onSuccess() {
                                callPptListenerSuccess();
                            }

                            @Override
                            public void onFailure(int errorReason) {
                                callPptListenerFailure(errorReason);
                            }
                        });
                        pptTask.start();
                    }
                }, true);
                // pptExecutor has one thread, so a ppt task from an earlier DownloadTask runs to
                // its end before this one begins.
                pptExecutor.execute(pptFuture);
            }
        }

        /**
         * 停止执行PPT下载任务
         */
        private void cancelPptTask() {
            if (pptFuture == null) {
                return;
            }
            // cancel(false) stops a ppt task that has not yet started but does not interrupt one
            // that is running; cancel() stops that one through pptTask.stop.
            pptFuture.cancel(false);
            pptFuture = null;
        }

        /**
         * 删除视频记录，仅仅删除数据库记录，不删除文件记录
         *
         * @param vid 需要删除的视频id
         */
        private void deleteVideoRecord(final String vid) {
            // Removes only the database record; files already on disk stay and are checked by the
            // validate calls in run().
            PolyvSDKClient.getInstance().getVideoDBService().deleteVideo(vid);
        }
    }

    /**
     * 关闭线程池并清除监听
     */
    private class ShutdownTask implements Runnable {
        @Override
        public void run() {
            // shutdown lets queued work finish but refuses new tasks, so this instance cannot
            // start again afterwards. callbackExecutor is left running.
            startExecutor.shutdown();
            pptExecutor.shutdown();
            // Runs after the StopTask queued ahead of it, so any stop callback is delivered before
            // the listeners are cleared.
            clearListener();
        }
    }

    /**
     * 停止下载任务
     */
    private class StopTask implements Runnable {
        /**
         * 是否通知停止的Listener
         */
        private boolean notifyStop;

        /**
         * 构造方法
         *
         * @param notifyStop 是否通知停止的Listener
         */
        StopTask(boolean notifyStop) {
            this.notifyStop = notifyStop;
        }

        @Override
        public void run() {
            // Runs on callbackExecutor: it stops speed counting, cancels and drops the task, and
            // clears the downloading flag before any stop listener is told.
            speedManager.stop();
            if (downloadTask != null) {
                downloadTask.cancel();
                downloadTask = null;
            }
            setDownloading(false);
            // start() and delete() queue this task with notifyStop false, so only stop() produces
            // a stop callback.
            if (notifyStop) {
                callStopListener();
            }
        }
    }

}
