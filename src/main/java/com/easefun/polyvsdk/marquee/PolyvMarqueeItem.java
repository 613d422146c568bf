/*
 * Holds the MarqueeStyle that PolyvMarqueeView reads on every frame and draw, so a style replaced
 * here takes effect on the next frame.
 */
package com.easefun.polyvsdk.marquee;

import com.easefun.polyvsdk.marquee.style.MarqueeStyle;

/**
 * 跑马灯的内容：文字和它的样式
 */
public class PolyvMarqueeItem {
    private MarqueeStyle style;

    public PolyvMarqueeItem(MarqueeStyle style) {
        this.style = style;
    }

    public MarqueeStyle getStyle() {
        return style;
    }

    public void setStyle(MarqueeStyle style) {
        this.style = style;
    }
}
