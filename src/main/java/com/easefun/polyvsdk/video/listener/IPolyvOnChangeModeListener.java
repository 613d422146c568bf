package com.easefun.polyvsdk.video.listener;

/**
 * 当视频源替换时回调此监听
 */
public interface IPolyvOnChangeModeListener {

    /**
     * 视频源修改时被调用
     *
     * @param mode 源对应的mode类型
     */
    void onChangeMode(String mode);
}
