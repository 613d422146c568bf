/*
 * Callback with no parameters for a double-tap gesture; unlike the single-tap callback, it reports
 * no start or end flags.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 双击回调
 */
public interface IPolyvOnGestureDoubleClickListener {

	void callback();

}
