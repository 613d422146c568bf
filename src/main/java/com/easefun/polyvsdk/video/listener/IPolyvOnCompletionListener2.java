/*
 * Callback with no parameters, fired when video playback completes; it replaces the
 * IMediaPlayer-based listener.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 视频播放完成时回调此监听
 *
 * 替换{@link IPolyvOnCompletionListener}
 *
 */
public interface IPolyvOnCompletionListener2 {

    void onCompletion();

}
