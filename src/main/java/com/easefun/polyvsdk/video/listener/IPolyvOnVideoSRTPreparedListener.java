/*
 * Callback with no parameters, signalling that the video's subtitles have finished loading.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 视频字幕加载完成监听
 */
public interface IPolyvOnVideoSRTPreparedListener {

    void onVideoSRTPrepared();

}
