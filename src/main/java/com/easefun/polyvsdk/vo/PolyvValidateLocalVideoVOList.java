/*
 * Presents several single-file check results behind the same interface as one result. The
 * constructor splits the given list into entries with and without a local video, keeping input
 * order within each part. Each deprecated accessor delegates to getFirstLocalVideo, which prefers
 * the first entry that has a local video and otherwise takes the first one that lacks it. On an
 * empty input those accessors return fixed defaults: -1, empty strings, the minimum bitrate's
 * number or false. The getters return the lists held here rather than copies, so changes made
 * through them are seen by later calls.
 */
package com.easefun.polyvsdk.vo;

import com.easefun.polyvsdk.PolyvBitRate;

import java.util.ArrayList;

/**
 * 视频的下载文件检测对象集合
 */
public class PolyvValidateLocalVideoVOList implements IPolyvValidateLocalVideoVO {

    /**
     * Stores the caller's list as passed; the two split lists reflect its contents only as they
     * were at construction.
     */
    private final ArrayList<PolyvValidateLocalVideoVO> validateLocalVideoVOList;
    private final ArrayList<PolyvValidateLocalVideoVO> hasLocalVideoVOList;
    private final ArrayList<PolyvValidateLocalVideoVO> notHasLocalVideoVOList;

    public PolyvValidateLocalVideoVOList(ArrayList<PolyvValidateLocalVideoVO> validateLocalVideoVOList) {
        this.validateLocalVideoVOList = validateLocalVideoVOList;
        // Every input entry lands in exactly one of these two lists, so their sizes add up to the
        // input size.
        this.hasLocalVideoVOList = new ArrayList<>();
        this.notHasLocalVideoVOList = new ArrayList<>();

        // A null input list throws NullPointerException here.
        for (PolyvValidateLocalVideoVO validateLocalVideoVO : validateLocalVideoVOList) {
            if (validateLocalVideoVO.hasLocalVideo()) {
                hasLocalVideoVOList.add(validateLocalVideoVO);
            } else {
                notHasLocalVideoVOList.add(validateLocalVideoVO);
            }
        }
    }

    /**
     * @return 返回第一个的
     */
    @Deprecated
    @Override
    public @ResultType
    int getResult() {
        PolyvValidateLocalVideoVO firstLocalVideo = getFirstLocalVideo();
        if (firstLocalVideo == null) {
            // -1 is returned only when the input list was empty.
            return -1;
        }
        return firstLocalVideo.getResult();
    }

    /**
     * @return 返回第一个的
     */
    @Deprecated
    @Override
    public String getFilePath() {
        PolyvValidateLocalVideoVO firstLocalVideo = getFirstLocalVideo();
        if (firstLocalVideo == null) {
            // An empty input yields an empty path, so isHlsVideo and isMp4Video of such a path
            // would both be false.
            return "";
        }
        return firstLocalVideo.getFilePath();
    }

    /**
     * @return 返回第一个的
     */
    @Deprecated
    @Override
    public String getVideoId() {
        PolyvValidateLocalVideoVO firstLocalVideo = getFirstLocalVideo();
        if (firstLocalVideo == null) {
            return "";
        }
        return firstLocalVideo.getVideoId();
    }

    /**
     * @return 返回第一个的
     */
    @Deprecated
    @Override
    public int getBitrate() {
        PolyvValidateLocalVideoVO firstLocalVideo = getFirstLocalVideo();
        if (firstLocalVideo == null) {
            // The empty case reports the minimum bitrate's number rather than 0.
            return PolyvBitRate.getMinBitRate().getNum();
        }
        return firstLocalVideo.getBitrate();
    }

    /**
     * @return 返回第一个的
     */
    @Deprecated
    @Override
    public boolean hasLocalVideo() {
        PolyvValidateLocalVideoVO firstLocalVideo = getFirstLocalVideo();
        if (firstLocalVideo == null) {
            return false;
        }
        return firstLocalVideo.hasLocalVideo();
    }

    @Override
    @Deprecated
    public boolean isM3u8Video() {
        // Goes through isHlsVideo, so it also looks only at the entry chosen by
        // getFirstLocalVideo.
        return isHlsVideo();
    }

    /**
     * @return 返回第一个的
     */
    @Deprecated
    @Override
    public boolean isHlsVideo() {
        PolyvValidateLocalVideoVO firstLocalVideo = getFirstLocalVideo();
        if (firstLocalVideo == null) {
            return false;
        }
        return firstLocalVideo.isHlsVideo();
    }

    /**
     * @return 返回第一个的
     */
    @Deprecated
    @Override
    public boolean isMp4Video() {
        PolyvValidateLocalVideoVO firstLocalVideo = getFirstLocalVideo();
        if (firstLocalVideo == null) {
            return false;
        }
        return firstLocalVideo.isMp4Video();
    }

    /**
     * @return 获取第一个有的
     */
    public PolyvValidateLocalVideoVO getFirstLocalVideo() {
        // Example: input [A(no), B(yes), C(yes)] returns B; [A(no), D(no)] returns A; an empty
        // input returns null.
        if (!hasLocalVideoVOList.isEmpty()) {
            return hasLocalVideoVOList.get(0);
        } else if (!notHasLocalVideoVOList.isEmpty()) {
            return notHasLocalVideoVOList.get(0);
        } else {
            return null;
        }
    }

    /**
     * @return 获取有下载视频的列表
     */
    public ArrayList<PolyvValidateLocalVideoVO> getHasLocalVideoVOList() {
        return hasLocalVideoVOList;
    }

    /**
     * @return 获取没有下载视频的列表
     */
    public ArrayList<PolyvValidateLocalVideoVO> getNotHasLocalVideoVOList() {
        return notHasLocalVideoVOList;
    }

    /**
     * @return 获取整个列表
     */
    public ArrayList<PolyvValidateLocalVideoVO> getValidateLocalVideoVOList() {
        return validateLocalVideoVOList;
    }

    @Override
    public String toString() {
        return "PolyvValidateLocalVideoVOList{" +
                "validateLocalVideoVOList=" + validateLocalVideoVOList +
                ", hasLocalVideoVOList=" + hasLocalVideoVOList +
                ", notHasLocalVideoVOList=" + notHasLocalVideoVOList +
                '}';
    }
}
