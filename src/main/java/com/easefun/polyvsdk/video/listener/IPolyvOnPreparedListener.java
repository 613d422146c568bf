package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 在视频准备开始播放时回调此监听
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnPreparedListener2}
 */
@Deprecated
public interface IPolyvOnPreparedListener extends IMediaPlayer.OnPreparedListener {
}
