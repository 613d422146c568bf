/*
 * Single callback with no parameters, for playback that ends with an exception instead of
 * completing normally.
 */
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnExceptionCompletedListener {
    /**
     * 播放异常结束的回调
     */
    void onExceptionCompleted();
}
