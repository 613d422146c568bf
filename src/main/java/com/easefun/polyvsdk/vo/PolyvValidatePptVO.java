/*
 * Carries the result of checking a video's locally stored PPT: a result code meant to be one of
 * the three constants, plus a file path and video id fixed at construction. The PPT info is not
 * set by the constructor and stays null until setPptInfo is called.
 */
package com.easefun.polyvsdk.vo;

import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvValidatePptVO {

    public static final int RESULT_HAVE_LOCAL_PPT = 1;
    public static final int RESULT_NOT_LOCAL_PPT = 2;
    public static final int RESULT_LOCAL_PPT_ERROR = 3;

    /**
     * Has no members and is kept only in source, so it marks the expected result values but checks
     * nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValidatePptReturnType {

    }

    private final int result;
    private final String filePath;
    private final String videoId;
    /**
     * The only field that can change; null until setPptInfo is called.
     */
    private PolyvPptInfo pptInfo;

    public PolyvValidatePptVO(int result, String filePath, String videoId) {
        this.result = result;
        this.filePath = filePath;
        this.videoId = videoId;
    }

    public int getResult() {
        return result;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getVideoId() {
        return videoId;
    }

    public PolyvPptInfo getPptInfo() {
        return pptInfo;
    }

    public void setPptInfo(PolyvPptInfo pptInfo) {
        this.pptInfo = pptInfo;
    }
}
