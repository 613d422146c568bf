package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 当视频大小变化时回调此监听
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnVideoSizeChangedListener2}
 */
@Deprecated
public interface IPolyvOnVideoSizeChangedListener extends IMediaPlayer.OnVideoSizeChangedListener {
}
