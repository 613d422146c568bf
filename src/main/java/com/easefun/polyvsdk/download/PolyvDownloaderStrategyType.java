/*
 * Holds an IntDef annotation that limits ints marked StrategyType to the video, audio and PPT file
 * constants of PolyvDownloader, checked at source level only.
 */
package com.easefun.polyvsdk.download;

import android.support.annotation.IntDef;

import com.easefun.polyvsdk.PolyvDownloader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 下载类型：视频、音频、PPT
 */
public class PolyvDownloaderStrategyType {

    @IntDef({PolyvDownloader.FILE_VIDEO, PolyvDownloader.FILE_AUDIO, PolyvDownloader.FILE_PPT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StrategyType {
    }
}
