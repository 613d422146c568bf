package com.easefun.polyvsdk.video.listener;

/**
 * 获取当前播放时间回调
 */
public interface IPolyvOnGetCurrentPositionListener {

	/**
	 * @param vid 与回调时间对应的vid
	 * @param time 回调时间
	 */
	void onGet(String vid, int time);

}
