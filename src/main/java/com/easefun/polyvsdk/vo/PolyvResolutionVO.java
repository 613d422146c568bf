/*
 * A fixed pair of width and height describing one video resolution.
 */
package com.easefun.polyvsdk.vo;

/**
 * 视频分辨率
 */
public class PolyvResolutionVO {
    private final int width;
    private final int height;

    public PolyvResolutionVO(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
