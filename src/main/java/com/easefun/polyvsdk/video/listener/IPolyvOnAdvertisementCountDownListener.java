/*
 * Callback for an advertisement countdown: a tick with the seconds, then an end signal.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 视频广告倒计时监听
 */
public interface IPolyvOnAdvertisementCountDownListener {

    void onCountDown(int second);

    void onEnd();
}
