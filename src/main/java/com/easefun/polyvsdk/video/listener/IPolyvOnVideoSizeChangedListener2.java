package com.easefun.polyvsdk.video.listener;

/**
 * 当视频大小变化时回调此监听
 *
 * 替换 {@link IPolyvOnVideoSizeChangedListener}
 *
 */
public interface IPolyvOnVideoSizeChangedListener2 {

    /**
     * 当视频大小变化时回调此方法
     *
     * @param width 视频宽
     * @param height 视频高
     * @param sarNum 像素宽高比的分子
     * @param sarDen 像素宽高比的分母
     */
    void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);

}
