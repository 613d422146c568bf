package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 当播放出错时回调此监听
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnErrorListener2}
 */
@Deprecated
public interface IPolyvOnErrorListener extends IMediaPlayer.OnErrorListener {
}
