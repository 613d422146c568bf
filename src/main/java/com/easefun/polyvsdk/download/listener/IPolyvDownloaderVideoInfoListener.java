/*
 * Delivers the video information of a video being downloaded.
 */
package com.easefun.polyvsdk.download.listener;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

/**
 * 下载的视频信息监听
 */
public interface IPolyvDownloaderVideoInfoListener {
    void onVideoInfo(PolyvVideoVO videoVO);
}
