package com.easefun.polyvsdk.net;

import java.util.ArrayList;

/**
 * 网络请求助手
 */
public class PolyvNetHelper {
    /**
     * 生成视频json请求地址
     *
     * @param vid 视频ID
     * @return 请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createVideoJosnRequestUrls(String vid) {
        // The first argument selects the request kind in PolyvNetUrlBuilder. Each helper uses its
        // own code, so changing it sends the request to a different address set.
        return PolyvNetUrlBuilder.getUrlList(1, vid);
    }

    /**
     * 生成下载zip的请求地址列表
     *
     * @param address zip下载地址
     * @return 请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createZipRequestUrls(String address) {
        return PolyvNetUrlBuilder.getUrlList(2, address);
    }

    /**
     * 生成token的请求地址列表
     *
     * @return 请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createTokenRequestUrls() {
        // This request takes no parameter, so an empty string fills the slot.
        return PolyvNetUrlBuilder.getUrlList(3, "");
    }

    /**
     * 创建m3u8下载请求地址列表
     *
     * @param vid 视频ID
     * @return 请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createM3u8DownloadRequestUrls(String vid) {
        return PolyvNetUrlBuilder.getUrlList(4, vid);
    }

    /**
     * 生成安全视频json请求地址
     *
     * @param vid 视频ID
     * @return 请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createSecureVideoJosnRequestUrls(String vid) {
        // Secure counterpart of the video json list. Callers try the addresses in order until one
        // succeeds.
        return PolyvNetUrlBuilder.getUrlList(5, vid);
    }


    /**
     * 生成题目的请求地址
     *
     * @param vid 视频ID
     * @return 请求地址
     */
    public static PolyvNetUrlVO createQuestionRequestUrl(String vid) {
        // Only the first address is returned, so this request has no fallback host.
        return PolyvNetUrlBuilder.getFirstUrl(6, vid);
    }

    /**
     * 生成题目统计的请求地址
     *
     * @return 请求地址
     */
    public static PolyvNetUrlVO createQuestionPostStatistics() {
        // Same single-address rule, with no parameter.
        return PolyvNetUrlBuilder.getFirstUrl(7, "");
    }

    /**
     * 生成QoS的请求地址
     *
     * @return 请求地址
     */
    public static PolyvNetUrlVO createQoSRequestUrl(String udid) {
        // The udid goes in the same parameter slot that other helpers use for vid or channelId.
        return PolyvNetUrlBuilder.getFirstUrl(8, udid);
    }

    /**
     * 创建播放视频的日志请求地址
     */
    public static PolyvNetUrlVO createViewLogRequestUrl(String udid) {
        return PolyvNetUrlBuilder.getFirstUrl(9, udid);
    }

    /**
     * 创建浏览直播日志的请求地址
     *
     * @return PolyvNetUrlVO
     */
    public static PolyvNetUrlVO createLiveViewLogRequestUrl(String sessionId) {
        return PolyvNetUrlBuilder.getFirstUrl(10, sessionId);
    }

    /**
     * 创建点播E日志请求的请求地址
     *
     * @return PolyvNetUrlVO
     */
    public static PolyvNetUrlVO createVodElogRequestUrl(String sessionId) {
        return PolyvNetUrlBuilder.getFirstUrl(11, sessionId);
    }

    /**
     * 创建直播E日志请求的请求地址
     *
     * @param channelId 频道ID
     * @return PolyvNetUrlVO
     */
    public static PolyvNetUrlVO createLiveElogRequestUrl(String channelId) {
        return PolyvNetUrlBuilder.getFirstUrl(12, channelId);
    }

    /**
     * 生成子账号token的请求地址列表
     *
     * @return 请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createChildTokenRequestUrl() {
        // A separate request kind from createTokenRequestUrls, though both take no parameter and
        // return a list.
        return PolyvNetUrlBuilder.getUrlList(13, "");
    }

    /**
     * 生成PPT的请求地址
     */
    public static PolyvNetUrlVO createPptZipRequestUrl(String channelId) {
        // Single address, unlike the two ppt download helpers below, which return lists.
        return PolyvNetUrlBuilder.getFirstUrl(14,channelId);
    }

    /**
     * 生成下载PPT zip文件的请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createPptZipDownloadRequestUrl(String address) {
        return PolyvNetUrlBuilder.getUrlList(15,address);
    }

    /**
     * 生成下载PPT js文件的请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createPptJsRequestUrl(String address) {
        return PolyvNetUrlBuilder.getUrlList(16,address);
    }

    /**
     * 生成下载SRT文件的请求地址
     */
    public static ArrayList<PolyvNetUrlVO> createSRTRequestUrl(String vid) {
        return PolyvNetUrlBuilder.getUrlList(17,vid);
    }

    /**
     * 生成下载加密视频key的请求地址
     *
     * @param keyName key的文件名，不带扩展名，如 [倍速_]vid_码率
     */
    public static PolyvNetUrlVO createKeyRequestUrl(String keyName) {
        return PolyvNetUrlBuilder.getFirstUrl(18, keyName);
    }

}
