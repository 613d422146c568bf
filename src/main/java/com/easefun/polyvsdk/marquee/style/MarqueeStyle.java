/*
 * Holds the settings for a scrolling marquee: its text, the text color, size and alpha, the
 * background color and alpha, the speed, and repeat and shadow flags. Each setting is read and
 * written through a plain getter and setter pair. The class is abstract and its fields are
 * package-visible, so the concrete styles in this package extend it and add their own settings.
 * The constructor fills in defaults, so a style the caller never configures still has visible text
 * and a visible background.
 */
package com.easefun.polyvsdk.marquee.style;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

/**
 * 用来描述滚动广告样式
 */
public abstract class MarqueeStyle {
    int textColor;
    int textSize;
    CharSequence text;
    int textAlpha;
    boolean repeat;
    boolean shadow;

    //背景颜色
    int backgroundColor;
    int speed;
    int backgroundAlpha;

    /**
     * Defaults are green text at size 16 with full alpha 255, empty text, no repeat and no shadow.
     * The background is fully opaque blue and the speed is 5.
     */
    public MarqueeStyle() {
        this.textColor = Color.GREEN;
        this.textSize = 16;
        this.text = "";
        this.textAlpha = 255;
        this.repeat = false;
        this.shadow = false;

        this.backgroundColor = Color.BLUE;
        this.speed = 5;
        this.backgroundAlpha = 255;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    /**
     * Alpha runs from 0 (transparent) to 255 (opaque); the range is only an annotation, so the
     * value is stored as given.
     */
    public void setTextAlpha(@IntRange(from = 0, to = 255) int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(@IntRange(from = 0, to = 255) int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }
}
