/*
 * Integer result codes for checking a downloaded m3u8 video: 1 means every check passed, and 2 to
 * 6 each name the first missing or empty piece that was found.
 */
package com.easefun.polyvsdk.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 验证下载的m3u8视频的返回类型
 */
public class PolyvValidateM3U8VideoReturnType {

    /**
     * m3u8视频正确
     */
    public static final int M3U8_CORRECT = 1;
    /**
     * m3u8视频不存在
     */
    public static final int M3U8_FILE_NOT_FOUND = 2;

    /**
     * m3u8文件内容为空
     */
    public static final int M3U8_FILE_CONTENT_EMPTY = 3;

    /**
     * ts列表为空
     */
    public static final int M3U8_TS_LIST_EMPTY = 4;

    /**
     * ts视频不存在
     */
    public static final int M3U8_TS_FILE_NOT_FOUND = 5;

    /**
     * key文件不存在
     */
    public static final int M3U8_KEY_FILE_NOT_FOUND = 6;

    /**
     * Source-retention marker for int values taken from these constants; nothing enforces it at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValidateM3U8VideoReturnType {
    }
}
