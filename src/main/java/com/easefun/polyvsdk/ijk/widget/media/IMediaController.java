package com.easefun.polyvsdk.ijk.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * 底层播放视图 {@link IjkVideoView} 的控制器
 */
public interface IMediaController {

    /** 隐藏 */
    void hide();

    /** 是否正在显示 */
    boolean isShowing();

    /** 设置控制器依附的视图 */
    void setAnchorView(View view);

    /** 设置是否可用 */
    void setEnabled(boolean enabled);

    /** 设置媒体播放器 */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /** 显示，timeout 毫秒后隐藏 */
    void show(int timeout);

    /** 显示 */
    void show();

    /** 只显示一次 */
    void showOnce(View view);
}
