package com.easefun.polyvsdk.video;

import android.view.View;
import android.widget.MediaController;

/**
 * 播放视图控制器
 */
public interface IMediaController extends com.easefun.polyvsdk.ijk.widget.media.IMediaController {

    // ====== 属性管理 ======

    /**
     * 设置视频状态
     *
     * @param enabled 是否可用
     */
    @Override
    void setEnabled(boolean enabled);

    /**
     * 设置媒体播放器
     *
     * @param player 媒体播放器
     */
    @Override
    @Deprecated
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * 设置播放视图
     *
     * @param view 播放视图
     */
    @Override
    void setAnchorView(View view);

    /**
     * 显示
     */
    @Override
    void show();

    /**
     * 只显示一次
     *
     * @param view 播放视图
     */
    @Override
    @Deprecated
    void showOnce(View view);

    /**
     * 显示
     *
     * @param timeout 超时时长
     */
    @Override
    void show(int timeout);

    /**
     * 隐藏
     */
    @Override
    void hide();

    /**
     * 是否正在显示
     *
     * @return true 正在显示，false 不在显示
     */
    @Override
    boolean isShowing();

}
