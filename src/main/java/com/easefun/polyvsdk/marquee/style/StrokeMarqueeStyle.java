/*
 * Padded marquee style that also carries a stroke width, which starts at 0.
 */
package com.easefun.polyvsdk.marquee.style;

public class StrokeMarqueeStyle extends PaddedMarqueeStyle {
    int strokeWidth;

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

}
