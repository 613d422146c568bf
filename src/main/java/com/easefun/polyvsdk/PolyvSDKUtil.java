/*
 * Groups stateless helpers used across the SDK: validating ids and hosts, hashing, checking
 * connectivity, turning exceptions and HTTP headers into text, loading video info, classifying
 * URLs by suffix, and reading or writing UTF-8 files. The Pattern and Gson instances are built
 * once and shared by all calls. The file helpers log IOExceptions and return an empty string or
 * false instead of throwing.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequest;
import com.easefun.polyvsdk.util.Md5Utils;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * SDK工具类
 */
public class PolyvSDKUtil {
    private static final String TAG = "PolyvSDKUtil";
    // 视频id：32位的小写字母或数字，下划线，再加一位
    private static final Pattern VIDEO_ID = Pattern.compile("^[0-9a-z]{32}_[0-9a-z]$");
    private static final Pattern IPV4 = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");
    /**
     * One Gson instance is shared by all calls, which Gson supports because it is thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static boolean validateVideoId(String vid) {
        // The isEmpty check also catches null, which the matcher would otherwise reject with an
        // exception.
        return !TextUtils.isEmpty(vid) && VIDEO_ID.matcher(vid).matches();
    }

    public static String MD5(String str) {
        return Md5Utils.md5(str);
    }

    public static String getPid() {
        // Strips the hyphens from a random UUID, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 网络是否可用，没有context时无法判断，按可用处理
     */
    public static boolean isOpenNetwork(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // A missing ConnectivityManager counts as no network, unlike a missing context, which
            // counts as available.
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 地址的主机是否是ip
     */
    public static boolean isIpHost(String url) {
        try {
            String host = new URL(url).getHost();
            // A host beginning with [ is taken as an IPv6 literal, because java.net.URL keeps the
            // brackets in getHost.
            return IPV4.matcher(host).matches() || host.startsWith("[");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @param length 返回的最大长度，-1为全部
     */
    public static String getExceptionFullMessage(Throwable e, int length) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        String message = writer.toString();
        // Example: length 100 on a 250-character trace gives its first 100 characters. Any
        // negative length keeps the whole trace.
        return length < 0 || message.length() <= length ? message : message.substring(0, length);
    }

    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        Map<String, String> header = new LinkedHashMap<>();
        for (int i = 0; ; i++) {
            String value = http.getHeaderField(i);
            // Iteration stops at the first index that has no value, because the number of header
            // fields is not exposed directly.
            if (value == null) {
                break;
            }
            String key = http.getHeaderFieldKey(i);
            // A null key, as for a status line, is stored under the empty string. A repeated name
            // keeps only its last value, and LinkedHashMap keeps arrival order.
            header.put(key == null ? "" : key, value);
        }
        return header;
    }

    /**
     * 读取视频信息
     */
    public static PolyvVideoVO loadVideoJSON2Video(String vid) throws Exception {
        ArrayList<String> exList = new ArrayList<>();
        // The request fills exList with error text, which becomes part of the exception message.
        // The second list is passed in but not read here.
        PolyvVideoVO videoVO = PolyvNetVideoJSONRequest.requestVideoJSON(null, vid, exList, new ArrayList<String>()).getVideoVO();
        if (videoVO == null) {
            throw new Exception("load video json failure " + exList);
        }
        return videoVO;
    }

    public static boolean isImageUrl(String url) {
        // Matching is case-insensitive and ignores any query after ?, so A.JPG?x=1 counts as an
        // image.
        return endsWith(url, ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");
    }

    public static boolean isVideoUrl(String url) {
        return endsWith(url, ".mp4", ".flv", ".m3u8", ".3gp", ".mov", ".avi", ".mkv");
    }

    private static boolean endsWith(String url, String... suffixes) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = url.toLowerCase();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        for (String suffix : suffixes) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static String getFile2String(String path) {
        return TextUtils.isEmpty(path) ? "" : getFile2String(new File(path));
    }

    /**
     * @return 文件内容，文件不存在或读取失败时为空串
     */
    public static String getFile2String(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        // The buffer is sized from file.length(). If the file turns out shorter when read, only
        // the bytes actually read are decoded.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            int read;
            // read may return fewer bytes than asked for, so offset advances until the buffer is
            // full or the stream ends.
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0) {
                offset += read;
            }
            return new String(data, 0, offset, "UTF-8");
        } catch (IOException e) {
            PolyvCommonLog.e(TAG, getExceptionFullMessage(e, -1));
            return "";
        }
    }

    public static boolean writeFile(File file, String content) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Overwrites any existing content. content must not be null, because only IOException
            // is caught.
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            PolyvCommonLog.e(TAG, getExceptionFullMessage(e, -1));
            return false;
        }
    }

    public static <T> T fromJson(Class<T> clazz, String json) {
        // Gson returns null for null or empty json and throws JsonSyntaxException for malformed
        // text.
        return GSON.fromJson(json, clazz);
    }
}
