package com.easefun.polyvsdk.video.listener;

/**
 * 左边向下滑动回调
 */
public interface IPolyvOnGestureLeftDownListener {
	/**
	 * @param firstTouch  滑动刚开始的时候回调一次，参数为true
	 * @param finalTouch  滑动结束的时候回调一次，参数为true
	 */
	void callback(boolean firstTouch, boolean finalTouch);
}
