/*
 * Turns a string or a file's contents into an MD5 digest written as 32 upper-case hex characters.
 * Both entry points share toHex and log errors rather than throw them.
 */
package com.easefun.polyvsdk.util;

import android.text.TextUtils;

import com.easefun.polyvsdk.log.PolyvCommonLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * MD5加密
 */
public class Md5Utils {

    public static String md5(String string) {
        // Empty or null input gives an empty string, as does any exception from the digest.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can hash differently
            // where that charset differs.
            messageDigest.update(string.getBytes());
            return toHex(messageDigest.digest());
        } catch (Exception e) {
            PolyvCommonLog.e("MD5Utils", "exception: " + e);
        }
        return "";
    }

    /**
     * MD5加密方法，使用文件作为输入。
     * 必须在子线程中执行
     *
     * @param filepath 文件路径
     * @return null 出错
     * 32字节 未出错
     */
    public static String md5File(String filepath) {
        byte[] buffer = new byte[4096]; // 一次读取大小
        int cnt_read = -1;

        BufferedInputStream bis = null;
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            bis = new BufferedInputStream(new FileInputStream(filepath));
            // The file is read in 4096-byte blocks, and only the bytes actually read are fed into
            // the digest.
            while ((cnt_read = bis.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, cnt_read);
            }
            bis.close();
            // Cleared after closing so the finally block does not close the stream a second time.
            bis = null;
            return toHex(messageDigest.digest());
        } catch (Exception e) {
            PolyvCommonLog.exception(e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    PolyvCommonLog.exception(e);
                }
            }
        }
        // Reached only after a logged exception, such as a missing file, so callers get null
        // rather than an empty string.
        return null;
    }

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // The mask keeps negative bytes in range: byte -1 gives (0xF0)>>>4 = 15 and 0x0F = 15,
            // so FF.
            sb.append(HEX_DIGITS[(data[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[data[i] & 0x0f]);
        }
        return sb.toString();
    }
}
