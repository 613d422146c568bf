/*
 * Immutable outcome of looking up a local video: a status (found, not found or broken), the file
 * path (empty when nothing usable was found), and the m3u8 check code behind that status.
 */
package com.easefun.polyvsdk.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class LocalVideoResult {
    static final int STATE_OK = 1;
    static final int STATE_NOT_FOUND = 2;
    static final int STATE_ERROR = 3;

    @ResultType
    private final int status;
    private final String path;
    private final int detailType;

    /**
     * Used for single-file hits, which have no m3u8 detail, so the detail type defaults to
     * M3U8_CORRECT.
     */
    LocalVideoResult(@ResultType int status, String path) {
        this(status, path, PolyvValidateM3U8VideoReturnType.M3U8_CORRECT);
    }

    LocalVideoResult(@ResultType int status, String path, int detailType) {
        this.status = status;
        this.path = path;
        this.detailType = detailType;
    }

    @ResultType
    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    int getDetailType() {
        return detailType;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ResultType {}
}
