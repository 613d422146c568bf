/*
 * Pairs a validation result code for a downloaded m3u8 video with the file it concerns.
 */
package com.easefun.polyvsdk.vo;

import java.io.File;

/**
 * 下载的m3u8视频的检测结果
 */
public class PolyvValidateM3U8VideoVO {
    private final int type;// PolyvValidateM3U8VideoReturnType中的值
    private final File file;

    /**
     * For results that have no file to report; getFile then returns null.
     */
    public PolyvValidateM3U8VideoVO(int type) {
        this(type, null);
    }

    public PolyvValidateM3U8VideoVO(int type, File file) {
        this.type = type;
        this.file = file;
    }

    public int getType() {
        return type;
    }

    public File getFile() {
        return file;
    }
}
