package com.easefun.polyvsdk.video.listener;

/**
 * 右边向上滑动回调
 */
public interface IPolyvOnGestureRightUpListener {
	/**
	 * @param firstTouch  滑动刚开始的时候回调一次，参数为true
	 * @param finalTouch  滑动结束的时候回调一次，参数为true
	 */
	void callback(boolean firstTouch, boolean finalTouch);
}
