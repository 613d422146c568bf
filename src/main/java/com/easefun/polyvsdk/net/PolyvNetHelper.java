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
        return PolyvNetUrlBuilder.getUrlList(PolyvNetUrlBuilder.TYPE_VIDEO_JSON, vid);
    }

    /**
     * 生成下载zip的请求地址列表
     *
     * @param address zip下载地址
     * @return 请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createZipRequestUrls(String address) {
        return PolyvNetUrlBuilder.getUrlList(PolyvNetUrlBuilder.TYPE_DIRECT_ZIP, address);
    }

    /**
     * 生成token的请求地址列表
     *
     * @return 请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createTokenRequestUrls() {
        // This request takes no parameter, so an empty string fills the slot.
        return PolyvNetUrlBuilder.getUrlList(PolyvNetUrlBuilder.TYPE_HLS_TOKEN, "");
    }

    /**
     * 创建m3u8下载请求地址列表
     *
     * @param url m3u8地址
     * @return 请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createM3u8DownloadRequestUrls(String url) {
        return PolyvNetUrlBuilder.getUrlList(PolyvNetUrlBuilder.TYPE_DIRECT_M3U8, url);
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
        return PolyvNetUrlBuilder.getUrlList(PolyvNetUrlBuilder.TYPE_SECURE_JSON, vid);
    }


    /**
     * 生成题目的请求地址
     *
     * @param vid 视频ID
     * @return 请求地址
     */
    public static PolyvNetUrlVO createQuestionRequestUrl(String vid) {
        // Only the first address is returned, so this request has no fallback host.
        return PolyvNetUrlBuilder.getFirstUrl(PolyvNetUrlBuilder.TYPE_EXAM_GET, vid);
    }

    /**
     * 生成题目统计的请求地址
     *
     * @return 请求地址
     */
    public static PolyvNetUrlVO createQuestionPostStatistics() {
        // Same single-address rule, with no parameter.
        return PolyvNetUrlBuilder.getFirstUrl(PolyvNetUrlBuilder.TYPE_EXAMLOG_SAVE, "");
    }

    /**
     * 生成QoS的请求地址
     *
     * @return 请求地址
     */
    public static PolyvNetUrlVO createQoSRequestUrl(String query) {
        // The query, from its '?' on, goes in the same parameter slot that other helpers use for vid
        // or channelId.
        return PolyvNetUrlBuilder.getFirstUrl(PolyvNetUrlBuilder.TYPE_QOS_REPORT, query);
    }

    /**
     * 创建播放视频的日志请求地址
     */
    public static PolyvNetUrlVO createViewLogRequestUrl(String udid) {
        return PolyvNetUrlBuilder.getFirstUrl(PolyvNetUrlBuilder.TYPE_VIEW_PRTAS, udid);
    }

    /**
     * 创建浏览直播日志的请求地址
     *
     * @return PolyvNetUrlVO
     */
    public static PolyvNetUrlVO createLiveViewLogRequestUrl(String sessionId) {
        return PolyvNetUrlBuilder.getFirstUrl(PolyvNetUrlBuilder.TYPE_VIEW_RTAS, sessionId);
    }

    /**
     * 创建点播E日志请求的请求地址
     *
     * @return PolyvNetUrlVO
     */
    public static PolyvNetUrlVO createVodElogRequestUrl(String vid) {
        return PolyvNetUrlBuilder.getFirstUrl(PolyvNetUrlBuilder.TYPE_ELOG_STORE, vid);
    }

    /**
     * 创建直播E日志请求的请求地址
     *
     * @param channelId 频道ID
     * @return PolyvNetUrlVO
     */
    public static PolyvNetUrlVO createLiveElogRequestUrl(String channelId) {
        return PolyvNetUrlBuilder.getFirstUrl(PolyvNetUrlBuilder.TYPE_LIVE_ELOG, channelId);
    }

    /**
     * 生成子账号token的请求地址列表
     *
     * @return 请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createChildTokenRequestUrl() {
        // A separate request kind from createTokenRequestUrls, though both take no parameter and
        // return a list.
        return PolyvNetUrlBuilder.getUrlList(PolyvNetUrlBuilder.TYPE_CREATE_CHILD_TOKEN, "");
    }

    /**
     * 生成PPT的请求地址
     */
    public static PolyvNetUrlVO createPptZipRequestUrl(String channelId) {
        // Single address, unlike the two ppt download helpers below, which return lists.
        return PolyvNetUrlBuilder.getFirstUrl(PolyvNetUrlBuilder.TYPE_PPT_ZIP_EXIST,channelId);
    }

    /**
     * 生成下载PPT zip文件的请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createPptZipDownloadRequestUrl(String address) {
        return PolyvNetUrlBuilder.getUrlList(PolyvNetUrlBuilder.TYPE_DIRECT_PPT_ZIP,address);
    }

    /**
     * 生成下载PPT js文件的请求地址列表
     */
    public static ArrayList<PolyvNetUrlVO> createPptJsRequestUrl(String vid) {
        return PolyvNetUrlBuilder.getUrlList(PolyvNetUrlBuilder.TYPE_PPT_JSON,vid);
    }

    /**
     * 生成下载SRT文件的请求地址
     */
    public static ArrayList<PolyvNetUrlVO> createSRTRequestUrl(String url) {
        return PolyvNetUrlBuilder.getUrlList(PolyvNetUrlBuilder.TYPE_DIRECT_SRT,url);
    }

    /**
     * 生成下载加密视频key的请求地址
     *
     * @param keyName key的文件名，不带扩展名，如 [倍速_]vid_码率
     */
    public static PolyvNetUrlVO createKeyRequestUrl(String keyName) {
        return PolyvNetUrlBuilder.getFirstUrl(PolyvNetUrlBuilder.TYPE_PLAYSAFE_KEY, keyName);
    }

}
