/*
 * Holds process-wide SDK settings in one lazily created instance: account id and secret key, child
 * app id, viewer id, server override, strategy flags, download directories and three SQLite-backed
 * database services. The secret key feeds MD5 signatures for requests. The video id's MD5 supplies
 * the AES key and IV used to decrypt video info bodies. setDownloadDir and initDatabaseService
 * both call ReformExecutor.startReform with the stored context, which stays null until
 * initDatabaseService has run. downloadKey fetches a key file over HttpURLConnection and writes it
 * into a given directory.
 */
package com.easefun.polyvsdk;

import android.content.Context;

import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.database.videoProgress.VideoProgressDatabaseService;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.util.PolyvUtils;
import com.easefun.polyvsdk.util.ReformExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK的配置入口，单例：账号、下载目录、策略、观众id、服务器地址和数据库服务，以及签名和视频信息解密
 */
public class PolyvSDKClient {
    private static final String TAG = "PolyvSDKClient";
    private static final String SDK_NAME_VERSION = "vod-android-sdk/1.0";
    /**
     * Created on the first getInstance call and kept for the life of the process. The field is not
     * volatile, so access goes through the synchronized getter.
     */
    private static PolyvSDKClient instance;

    /**
     * 多账号模式，为true时不校验视频id是否属于当前账号
     */
    public boolean mutilAccount = false;
    /**
     * These string fields start as empty strings, and their setters turn null into an empty
     * string. isChildAccount and the request builders therefore never meet null here.
     */
    private String userId = "";
    private String secretKey = "";
    private String childAppId = "";
    private String viewerId = "";
    private String server;
    private int sdkStrategy = 0;
    private int abiStrategy = 0;
    private File downloadDir;
    /**
     * Never null: the initializer and setSubDirList both use an empty list in place of null.
     */
    private ArrayList<File> subDirList = new ArrayList<>();
    private VideoDatabaseService videoDBService;
    private VideoProgressDatabaseService videoProgressService;
    private QuestionDatabaseService questionDBService;
    /**
     * Application context stored by initDatabaseService. It is null until that call.
     */
    private Context context;

    private PolyvSDKClient() {
    }

    public static synchronized PolyvSDKClient getInstance() {
        if (instance == null) {
            // The method is synchronized on the class, so concurrent first calls still create a
            // single instance.
            instance = new PolyvSDKClient();
        }
        return instance;
    }

    public static String getSdkNameVersion() {
        return SDK_NAME_VERSION;
    }

    /**
     * 设置账号
     *
     * @param userId    用户id，视频id的前10位
     * @param secretKey 账号的secretkey，用于签名和解密
     */
    public void setAccount(String userId, String secretKey) {
        this.userId = userId == null ? "" : userId;
        this.secretKey = secretKey == null ? "" : secretKey;
    }

    /**
     * 设置子账号的appId，为空时使用主账号
     */
    public void setChildAppId(String childAppId) {
        this.childAppId = childAppId == null ? "" : childAppId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isChildAccount() {
        // Safe to call isEmpty because setChildAppId never stores null.
        return !childAppId.isEmpty();
    }

    public String getChildAppId() {
        return childAppId;
    }

    public String getViewerId() {
        return viewerId;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId == null ? "" : viewerId;
    }

    /**
     * 服务器地址，如 http://127.0.0.1:8080，设置后内置的接口地址都换成该地址的协议、主机和端口，路径不变；null为内置地址
     */
    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    /**
     * SDK策略，2和3时强制使用httpdns
     */
    public void setSDKStrategy(int sdkStrategy) {
        this.sdkStrategy = sdkStrategy;
    }

    public int getSDKStrategy() {
        return sdkStrategy;
    }

    /**
     * ABI策略，2时加载带_v7a后缀的播放器库
     */
    public void setAbiStrategy(int abiStrategy) {
        this.abiStrategy = abiStrategy;
    }

    public int getAbiStrategy() {
        return abiStrategy;
    }

    /**
     * 设置下载目录，已初始化数据库服务时开始一次性的旧播放列表改造
     */
    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
        // Passes this.context, which is still null if initDatabaseService has not run yet.
        ReformExecutor.startReform(context);
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    /**
     * 下载子目录，检测本地视频时在下载目录之后查找
     */
    public void setSubDirList(ArrayList<File> subDirList) {
        // The caller's list is stored by reference, so later changes the caller makes to it are
        // seen here.
        this.subDirList = subDirList == null ? new ArrayList<File>() : subDirList;
    }

    public ArrayList<File> getSubDirList() {
        return subDirList;
    }

    /**
     * 打开视频信息、播放进度和问答的数据库服务，已设置下载目录时开始一次性的旧播放列表改造
     */
    public void initDatabaseService(Context context) {
        // Storing the application context, not the one passed in, keeps this long-lived singleton
        // from holding a short-lived component.
        this.context = context.getApplicationContext();
        // The three services receive the caller's context as given, not the application context
        // stored above.
        videoDBService = new VideoDatabaseService(context);
        videoProgressService = new VideoProgressDatabaseService(context);
        questionDBService = new QuestionDatabaseService(context);
        // downloadDir may still be null here if setDownloadDir has not been called yet.
        ReformExecutor.startReform(this.context);
    }

    public VideoDatabaseService getVideoDBService() {
        return videoDBService;
    }

    public VideoProgressDatabaseService getVideoProgressService() {
        return videoProgressService;
    }

    public QuestionDatabaseService getQuestionDBService() {
        return questionDBService;
    }

    /**
     * 账号签名：secretkey + 数据 + secretkey 的MD5，大写
     */
    public String getSignForAccount(String data) {
        // Example: key K and data D hash the text KDK, and the digest is then upper-cased.
        return PolyvSDKUtil.MD5(secretKey + data + secretKey).toUpperCase();
    }

    /**
     * token请求的签名
     */
    public String getTokenSignToString(String data) {
        return getSignForAccount(data);
    }

    /**
     * 非加密hls播放地址的签名
     */
    public String getWebSignToString(String ts, String vid) {
        // Example: ts 1000 and vid abc sign the text ts1000videoIdabc, which getSignForAccount
        // then wraps with the secret key.
        return getSignForAccount("ts" + ts + "videoId" + vid);
    }

    /**
     * 解密视频信息的body：body为AES/CBC/PKCS5Padding密文的十六进制文本，
     * 密钥为vid的MD5的前16位，向量为后16位；解密失败返回空串
     */
    public String getDataToString(String vid, String body) {
        try {
            // Expects a digest of at least 32 characters. substring(16, 32) throws on a shorter
            // one, and the catch below turns that into an empty result.
            String md5 = PolyvSDKUtil.MD5(vid);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.substring(0, 16).getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(md5.substring(16, 32).getBytes("UTF-8")));
            // Two hex characters make one byte: a 64-character body gives 32 bytes. Integer
            // division drops an odd trailing character.
            byte[] data = new byte[body.length() / 2];
            for (int i = 0; i < data.length; i++) {
                // parseInt yields 0 to 255, and the cast keeps the low eight bits, so ff becomes
                // the signed byte -1.
                data[i] = (byte) Integer.parseInt(body.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            // Bad padding, malformed hex and a null body all end here: the stack trace is logged
            // before the empty return.
            PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return "";
        }
    }

    /**
     * @return 视频的字幕、首图等额外资源的保存目录，未设置下载目录时为null
     */
    public File getVideoDownloadExtraResourceDir(String vid) {
        return downloadDir == null ? null : PolyvDownloadDirUtil.getExtraResourceDir(vid, downloadDir);
    }

    /**
     * 下载加密视频的key，保存为 dirPath/vid_码率.key
     */
    public void downloadKeyToPath(String dirPath, String vid, int bitRate) {
        // Example: vid abc at bitrate 2 gives the key name abc_2. That name is used both in the
        // request path and for the file abc_2.key.
        downloadKey(dirPath, vid + "_" + bitRate);
    }

    /**
     * 下载1.5倍速加密视频的key，保存为 dirPath/15x_vid_码率.key
     */
    public void download15xKeyToPath(String dirPath, String vid, int bitRate) {
        // The speed prefix gives the 1.5x key its own request and its own file, separate from the
        // normal key for the same vid and bitrate.
        downloadKey(dirPath, Video.HlsSpeedType.SPEED_1_5X.getName() + "_" + vid + "_" + bitRate);
    }

    private void downloadKey(String dirPath, String keyName) {
        // The key name goes into the videoId slot of getWebSignToString and is signed together
        // with the current millisecond timestamp.
        String ts = String.valueOf(System.currentTimeMillis());
        String url = PolyvNetHelper.createKeyRequestUrl(keyName).getUrl() + "?ts=" + ts + "&sign=" + getWebSignToString(ts, keyName);
        // This only creates a File object. Nothing is written to disk until the response code has
        // passed the check.
        File file = new File(dirPath, keyName + ".key");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read timeouts stop a stalled request from blocking the
            // calling thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.addRequestProperty("User-Agent", PolyvUtils.getUserAgent());
            // Any status other than 200 is logged and the method returns without creating the
            // file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                PolyvCommonLog.e(TAG, "download key failure " + connection.getResponseCode());
                return;
            }
            // try-with-resources closes both streams even if a read or a write throws.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            // Network and file errors are logged and swallowed, so downloadKeyToPath returns
            // normally whether or not the key arrived.
            PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
        }
    }
}
