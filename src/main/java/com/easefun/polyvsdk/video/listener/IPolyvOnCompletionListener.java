package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放完成时回调此监听
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnCompletionListener2}
 */
@Deprecated
public interface IPolyvOnCompletionListener extends IMediaPlayer.OnCompletionListener {
}
