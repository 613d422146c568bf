package com.easefun.polyvsdk.video.listener;

/**
 * 视频缓冲超时监听
 */
public interface IPolyvOnVideoTimeoutListener {

    /**
     * 当缓冲超时时回调
     *
     * @param bufferTime  当前已经缓冲的时间
     * @param maxWaitTime 最大允许等待时间
     */
    void onBufferTimeout(int bufferTime, int maxWaitTime);
}
