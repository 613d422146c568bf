/*
 * Callback with no parameters, fired once the video is ready to start playing.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 在视频准备开始播放时回调此监听
 *
 * 替换{@link IPolyvOnPreparedListener}
 *
 */
public interface IPolyvOnPreparedListener2 {

    void onPrepared();

}
