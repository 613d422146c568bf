package com.easefun.polyvsdk.video;

/**
 * 播放器视图控制
 */
public interface IPolyvMediaController extends IMediaController {

    // ====== 属性管理 ======

    /**
     * 设置媒体播放器
     * 建议使用 {@link #setMediaPlayer(IPolyvVideoView)}，传入{@link IPolyvVideoView}对象来设置
     *
     * @param playerControl 媒体播放器
     */
    @Deprecated
    void setMediaPlayer(PolyvBaseMediaController.MediaPlayerControl playerControl);

    /**
     * 设置媒体播放器
     * 推荐使用这个，传入{@link IPolyvVideoView}对象来设置
     *
     * @param polyvVideoView 播放视图
     */
    void setMediaPlayer(final IPolyvVideoView polyvVideoView);

    /**
     * 设置视频清晰度文字
     *
     * @param vid     视频ID
     * @param bitRate 视频清晰度
     */
    void setViewBitRate(String vid, int bitRate);

    /**
     * 释放初始化控制器的数据
     */
    void release();

    /**
     * 销毁
     */
    void destroy();

}
