package com.easefun.polyvsdk.video.listener;

/**
 * 播放视频出错回调
 *
 * @deprecated 已废弃拼写错误的接口，替代类与方法：使用拼写正确的{@link IPolyvOnVideoPlayErrorListener}
 * @see IPolyvOnVideoPlayErrorListener2
 */
@Deprecated
public interface IPolyvOnVideoPlayErrorLisener extends IPolyvOnVideoPlayErrorListener {
}
