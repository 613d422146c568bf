/*
 * Two-step callback around the end of auxiliary playback: one before it ends, with a countdown
 * flag, and one after.
 */
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnAuxiliaryPlayEndListener {
    /**
     * 在辅助播放视频结束前回调
     *
     * @param isOpenCountDown 是否开启倒计时
     */
    void onBeforeEnd(boolean isOpenCountDown);

    /**
     * 在辅助播放视频结束后回调
     */
    void onAfterEnd();
}
