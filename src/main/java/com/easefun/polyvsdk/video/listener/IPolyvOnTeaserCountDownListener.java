package com.easefun.polyvsdk.video.listener;

/**
 * 视频片尾倒计时结束监听
 */
public interface IPolyvOnTeaserCountDownListener {

    /**
     * 当倒计时结束时调用
     */
    void onEnd();
}
