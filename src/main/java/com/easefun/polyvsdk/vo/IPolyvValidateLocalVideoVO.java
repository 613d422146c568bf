/*
 * Result of checking a video's downloaded file: a code that ResultType limits to 1, -1 or -2, plus
 * the file path, video id, bitrate and format flags.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 视频的下载文件检测结果
 */
public interface IPolyvValidateLocalVideoVO {

    /**
     * 1：有本地视频，-1：没有，-2：有但文件损坏
     */
    @IntDef({1, -1, -2})
    @Retention(RetentionPolicy.SOURCE)
    @interface ResultType {
    }

    /**
     * The annotation is kept only in source, so the check of its three values happens at build
     * time, not at run time.
     */
    @ResultType
    int getResult();

    String getFilePath();

    String getVideoId();

    int getBitrate();

    boolean hasLocalVideo();

    @Deprecated
    boolean isM3u8Video();

    boolean isHlsVideo();

    boolean isMp4Video();
}
