package com.easefun.polyvsdk.video.listener;

/**
 * 长按手势回调
 */
public interface IPolyvOnGestureLongTouchListener {
	/**
	 * @param longTouch  长按刚开始的时候回调一次，参数为true
	 * @param finalTouch 长按手势结束的时候回调一次，参数为true
	 * @param isLeft     true为左边区域 false为右边区域
	 */
	void callback(boolean longTouch, boolean finalTouch, boolean isLeft);
}
