package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 当视频播放过程中发生某些事件时（比如缓冲时），回调此监听
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnInfoListener2}
 */
@Deprecated
public interface IPolyvOnInfoListener extends IMediaPlayer.OnInfoListener {
}
