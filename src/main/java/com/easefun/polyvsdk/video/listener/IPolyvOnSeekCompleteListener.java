package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * seek完成时回调此监听
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnSeekCompleteListener2}
 */
@Deprecated
public interface IPolyvOnSeekCompleteListener extends IMediaPlayer.OnSeekCompleteListener {
}
