/*
 * Draws the style's text on a background band and scrolls it leftward through a Handler loop on
 * the main thread. start posts frameTask, which moves offsetX by the style's speed, invalidates,
 * and posts itself again every 16 ms until stop removes it. A NaN offsetX means the text has no
 * position yet: the first frame puts it at the right edge. Once the whole band has left the left
 * edge, a repeating style starts again from the right; otherwise the view stops and hides itself.
 * Padding, stroke and shadow come from style subclasses checked with instanceof.
 */
package com.easefun.polyvsdk.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.easefun.polyvsdk.marquee.style.MarqueeStyle;
import com.easefun.polyvsdk.marquee.style.PaddedMarqueeStyle;
import com.easefun.polyvsdk.marquee.style.ShadowMarqueeStyle;
import com.easefun.polyvsdk.marquee.style.StrokeMarqueeStyle;

/**
 * 在视频上显示跑马灯的视图：文字带背景从右向左移动，每帧移动样式的速度个像素
 */
public class PolyvMarqueeView extends View {
    /**
     * About 60 frames per second; speed is in pixels per frame, so a speed of 2 moves about 125
     * pixels per second.
     */
    private static final long FRAME_MILLIS = 16;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private PolyvMarqueeItem marqueeItem;
    /**
     * NaN until the first frame runs; onDraw draws nothing while it is NaN.
     */
    private float offsetX = Float.NaN;
    private boolean isRunning = false;

    public PolyvMarqueeView(Context context) {
        super(context);
    }

    public PolyvMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarqueeItem(PolyvMarqueeItem marqueeItem) {
        this.marqueeItem = marqueeItem;
        // The new item starts again from the right edge on the next frame.
        offsetX = Float.NaN;
        invalidate();
    }

    public void start() {
        // The guard keeps a second copy of frameTask from being posted, since two copies would
        // each move the text once per frame.
        if (isRunning || marqueeItem == null) {
            return;
        }
        isRunning = true;
        setVisibility(VISIBLE);
        handler.post(frameTask);
    }

    public void stop() {
        isRunning = false;
        // Only pending frames are removed; offsetX is kept, so a later start() resumes from the
        // same place.
        handler.removeCallbacks(frameTask);
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * @return 文字左边的位置，像素
     */
    public float getTextOffset() {
        return offsetX;
    }

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            MarqueeStyle style = marqueeItem.getStyle();
            if (Float.isNaN(offsetX)) {
                offsetX = getWidth();
            } else {
                offsetX -= style.getSpeed();
            }
            // Example: view width 1080, band width 300, speed 5: the text starts at 1080 and goes
            // past -300 on frame 277 (offset -305), about 4.4 s later.
            if (offsetX + textWidth(style) < 0) {
                if (!style.isRepeat()) {
                    stop();
                    setVisibility(GONE);
                    return;
                }
                offsetX = getWidth();
            }
            invalidate();
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    private void setUpPaint(MarqueeStyle style) {
        // Text size is in sp and is converted to pixels. Style, stroke and shadow are reset
        // because the stroke pass in onDraw changes the paint.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.getTextSize(), getResources().getDisplayMetrics()));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.clearShadowLayer();
        paint.setColor(style.getTextColor());
        paint.setAlpha(style.getTextAlpha());
    }

    /**
     * @return 文字加左右内边距的宽度
     */
    private float textWidth(MarqueeStyle style) {
        setUpPaint(style);
        // textWidth also sets up the paint, so onDraw's later use of paint relies on this call
        // having come first.
        float width = paint.measureText(String.valueOf(style.getText()));
        if (style instanceof PaddedMarqueeStyle) {
            width += ((PaddedMarqueeStyle) style).getPaddingLeft() + ((PaddedMarqueeStyle) style).getPaddingRight();
        }
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (marqueeItem == null || Float.isNaN(offsetX)) {
            return;
        }
        MarqueeStyle style = marqueeItem.getStyle();
        String text = String.valueOf(style.getText());
        float width = textWidth(style);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The band runs from the view's top down to the font's full height, top to bottom, and is
        // as wide as the text plus its padding.
        float height = metrics.bottom - metrics.top;
        backgroundPaint.setColor(style.getBackgroundColor());
        backgroundPaint.setAlpha(style.getBackgroundAlpha());
        canvas.drawRect(offsetX, 0, offsetX + width, height, backgroundPaint);
        float x = offsetX + (style instanceof PaddedMarqueeStyle ? ((PaddedMarqueeStyle) style).getPaddingLeft() : 0);
        // The baseline is set at -top, so the tallest glyphs touch y = 0, the top of the band.
        float y = -metrics.top;
        // The black outline is drawn first; setUpPaint then restores the fill paint, so the fill
        // is drawn over the outline.
        if (style instanceof StrokeMarqueeStyle) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(((StrokeMarqueeStyle) style).getStrokeWidth());
            paint.setColor(Color.BLACK);
            paint.setAlpha(style.getTextAlpha());
            canvas.drawText(text, x, y, paint);
            setUpPaint(style);
        }
        if (style instanceof ShadowMarqueeStyle) {
            ShadowMarqueeStyle shadow = (ShadowMarqueeStyle) style;
            // Puts the shadow alpha into the top byte: color 0xFF0000 with alpha 128 gives
            // 0x80FF0000. The radius is at least 1, because a radius of 0 removes Paint's shadow
            // layer.
            int color = (shadow.getShadowColor() & 0x00FFFFFF) | (shadow.getShadowAlpha() << 24);
            paint.setShadowLayer(Math.max(1, shadow.getShadowRadius()), 0, 0, color);
        } else if (style.isShadow()) {
            // Styles that are not ShadowMarqueeStyle but ask for a shadow get a fixed black shadow
            // of radius 2, offset 1,1.
            paint.setShadowLayer(2, 1, 1, Color.BLACK);
        }
        canvas.drawText(text, x, y, paint);
    }
}
