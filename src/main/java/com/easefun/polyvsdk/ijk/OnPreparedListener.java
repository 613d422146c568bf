package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener;

/**
 * @deprecated
 * Use {@link IPolyvOnPreparedListener} instead.
 */
@Deprecated
public interface OnPreparedListener extends IPolyvOnPreparedListener {
	
	
}
