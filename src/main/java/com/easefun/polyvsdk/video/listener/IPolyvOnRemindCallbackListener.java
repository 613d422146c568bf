/*
 * Single reminder callback with no parameters; it tells implementations nothing about what
 * triggered it.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 提示回调
 */
public interface IPolyvOnRemindCallbackListener {
	void callback();
}
