/*
 * Adds left and right padding to the base marquee style; both start at 0 because the int fields
 * are never initialised, and nothing here limits their sign.
 */
package com.easefun.polyvsdk.marquee.style;

public class PaddedMarqueeStyle extends MarqueeStyle {
    int paddingLeft;
    int paddingRight;

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

}
