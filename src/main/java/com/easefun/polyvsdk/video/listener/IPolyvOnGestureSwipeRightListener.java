package com.easefun.polyvsdk.video.listener;

/**
 * 向右滑动回调
 */
public abstract class IPolyvOnGestureSwipeRightListener {
	/**
	 * @param start 滑动刚开始的时候回调一次，参数为true
	 * @param end   滑动结束的时候回调一次，参数为true
	 * @deprecated 已过期，请使用{@link #callback(boolean, int, boolean)}方法
	 */
	@Deprecated
	public void callback(boolean start, boolean end) {
	}

	/**
	 * @param start 滑动刚开始的时候回调一次，参数为true
	 * @param times 滑动已经过的次数
	 * @param end   滑动结束的时候回调一次，参数为true
	 */
	public void callback(boolean start, int times, boolean end) {
	}
}
