package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 当连接网络流时，此处理程序用于接收中间缓冲事件的更新。
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnBufferingUpdateListener2}
 */
@Deprecated
public interface IPolyvOnBufferingUpdateListener extends IMediaPlayer.OnBufferingUpdateListener {
}
