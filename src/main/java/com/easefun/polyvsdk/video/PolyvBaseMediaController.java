/*
 * Abstract FrameLayout base for a player control bar: subclasses supply the IPolyvMediaController
 * methods, and the constructors only forward to FrameLayout. The nested MediaPlayerControl adds
 * nothing to IPolyvMediaPlayerControl but names that type under this class.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 播放器控制栏的基类，由应用继承并实现 {@link IPolyvMediaController} 的方法
 */
public abstract class PolyvBaseMediaController extends FrameLayout implements IPolyvMediaController {

    public PolyvBaseMediaController(Context context) {
        super(context);
    }

    public PolyvBaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvBaseMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PolyvBaseMediaController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // FrameLayout's four-argument constructor exists only from API 21.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 控制栏操作的播放器
     */
    public interface MediaPlayerControl extends IPolyvMediaPlayerControl {
    }
}
