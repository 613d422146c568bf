package com.easefun.polyvsdk.video;

import android.widget.MediaController;

/**
 * 播放器控制
 */
public interface IPolyvMediaPlayerControl extends MediaController.MediaPlayerControl {

    /**
     * 播放
     */
    @Override
    void start();

    /**
     * 暂停
     */
    @Override
    void pause();

    /**
     * 获取视频时长
     *
     * @return 视频时长，单位：毫秒
     */
    @Override
    int getDuration();

    /**
     * 获取当前视频播放时间
     *
     * @return 当前播放时间，单位：毫秒
     */
    @Override
    int getCurrentPosition();

    /**
     * 跳转到某个时间
     *
     * @param msec 时间，单位：毫秒
     */
    @Override
    void seekTo(int msec);

    /**
     * 是否正在播放
     *
     * @return true 正在播放，false 不是
     */
    @Override
    boolean isPlaying();

    /**
     * 获取缓存百分比
     *
     * @return 百分比
     */
    @Override
    int getBufferPercentage();

    /**
     * 是否可以暂停
     *
     * @return true 可以，false 不可以
     */
    @Override
    boolean canPause();

    /**
     * 是否可以快退
     *
     * @return true 可以，false 不可以
     */
    @Override
    boolean canSeekBackward();

    /**
     * 是否可以快进
     *
     * @return true 可以，false 不可以
     */
    @Override
    boolean canSeekForward();

}
