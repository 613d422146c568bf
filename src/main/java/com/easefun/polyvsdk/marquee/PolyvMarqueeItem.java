package com.easefun.polyvsdk.marquee;

/**
 * 跑马灯的内容
 */
public class PolyvMarqueeItem {
}
