package com.easefun.polyvsdk.video.listener;

/**
 * getTime reports the fetch time, and timeout also passes the configured limit.
 */
public interface IPolyvOnGetVideoJsonTimeListener {

	/**
	 * 获取videoJson的耗时回调
	 * @param timeConsuming 获取videoJson的时间
	 */
	void getTime(long timeConsuming);

	/**
	 * 获取videoJson超时回调
	 * @param timeConsuming 获取videoJson的时间
	 * @param timeout 超时时间
	 */
	void timeout(long timeConsuming, long timeout);

}
