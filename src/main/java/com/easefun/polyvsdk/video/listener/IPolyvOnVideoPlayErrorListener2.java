package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.video.PolyvPlayErrorReason;

/**
 * 播放视频出错回调 替换{@link IPolyvOnVideoPlayErrorListener}
 *
 */
public interface IPolyvOnVideoPlayErrorListener2 {

	/**
	 * 播放视频出错回调
	 *
	 * @param errorReason 错误类型(PolyvPlayErrorReason 支持的类型)
	 */
	boolean onVideoPlayError(@PolyvPlayErrorReason.PlayErrorReason int errorReason);
}
