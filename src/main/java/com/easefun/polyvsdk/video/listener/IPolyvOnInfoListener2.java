package com.easefun.polyvsdk.video.listener;

/**
 * 当视频播放过程中发生某些事件时（比如缓冲时），回调此监听
 *
 * 替换{@link IPolyvOnInfoListener}
 *
 */
public interface IPolyvOnInfoListener2 {

    /**
     * @param what 类型
     *
     * @param extra 附加信息
     *
     * @return 返回true，则消息已处理
     */
    boolean onInfo(int what, int extra);

}
