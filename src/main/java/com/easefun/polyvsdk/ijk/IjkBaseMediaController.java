/*
 * Deprecated abstract alias of PolyvBaseMediaController that adds no behaviour of its own; each of
 * its four constructors passes its arguments unchanged to the superclass constructor with the same
 * parameters, so existing subclasses keep compiling under the old name.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyvsdk.video.PolyvBaseMediaController;

/**
 * @deprecated
 * Use {@link PolyvBaseMediaController} instead.
 */
@Deprecated
public abstract class IjkBaseMediaController extends PolyvBaseMediaController {
	
	public IjkBaseMediaController(Context context) {
		super(context);
	}
	
	public IjkBaseMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public IjkBaseMediaController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public IjkBaseMediaController(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}
}
