/*
 * Extends the ijk-based video view so that it also carries a reference to an IPolyvVideoView,
 * which it stores and returns exactly as set. Every constructor only forwards to the parent.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;

class PolyvIjkVideoView extends IjkVideoView implements IPolyvIjkVideoView{

    /**
     * Stays null until setPolyvVideoView is called, so callers of the getter must handle null
     * before then.
     */
    private IPolyvVideoView polyvVideoView = null;

    public PolyvIjkVideoView(Context context) {
        super(context);
    }

    public PolyvIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PolyvIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public IPolyvVideoView getPolyvVideoView() {
        return polyvVideoView;
    }

    public void setPolyvVideoView(IPolyvVideoView polyvVideoView) {
        this.polyvVideoView = polyvVideoView;
    }

}
