package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.srt.PolyvSRTItemVO;

import java.util.List;

/**
 * 视频显示字幕回调
 */
public abstract class IPolyvOnVideoSRTListener {

	/**
	 * @deprecated 已废弃此字幕回调，改为{@link #onVideoSRT(List)} 批量显示数据的回调
	 */
	@Deprecated
	public void onVideoSRT(PolyvSRTItemVO subTitleItem) {
	}

	/**
	 * 打开字幕后，在对应时间回调需要显示的字幕列表
	 *
	 * @param subTitleItems 当前需要显示的字幕列表
	 */
	public void onVideoSRT(List<PolyvSRTItemVO> subTitleItems) {
	}

}
