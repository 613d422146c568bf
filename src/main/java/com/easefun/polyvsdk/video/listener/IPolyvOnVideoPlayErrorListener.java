package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * 播放视频出错回调
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnVideoPlayErrorListener2}
 */
@Deprecated
public interface IPolyvOnVideoPlayErrorListener {

	/**
	 * 播放视频出错回调
	 *
	 * @param errorReason 错误原因
	 */
	boolean onVideoPlayError(IjkVideoView.ErrorReason errorReason);
}
