package com.easefun.polyvsdk.marquee.style;

/**
 * 带阴影，无padding的广告
 */
public class PlainShadowMarqueeStyle extends ShadowMarqueeStyle {


}
