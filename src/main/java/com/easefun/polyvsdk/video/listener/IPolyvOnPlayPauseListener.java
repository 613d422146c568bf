/*
 * Three callbacks with no parameters, for the start of playback, a pause and completion.
 */
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnPlayPauseListener {
    //开始播放事件
    void onPlay();

    //暂停事件
    void onPause();

    //完成事件
    void onCompletion();
}
