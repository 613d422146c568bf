/*
 * Extends the base marquee style with a shadow color, radius and alpha, each starting at 0 because
 * no constructor sets them.
 */
package com.easefun.polyvsdk.marquee.style;

import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

public class ShadowMarqueeStyle extends MarqueeStyle {
    int shadowColor;
    int shadowRadius;
    int shadowAlpha;

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    /**
     * The range 0 to 255 is only an annotation, so the value is stored as given.
     */
    public void setShadowAlpha(@IntRange(from = 0, to = 255) int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(@ColorInt int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

}
