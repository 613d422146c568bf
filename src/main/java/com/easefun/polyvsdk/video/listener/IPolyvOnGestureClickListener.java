package com.easefun.polyvsdk.video.listener;

/**
 * 单击回调
 */
public interface IPolyvOnGestureClickListener {
	/**
	 * @param start 手势开始时为true
	 * @param end   手势结束时为true
	 */
	void callback(boolean start, boolean end);
}
