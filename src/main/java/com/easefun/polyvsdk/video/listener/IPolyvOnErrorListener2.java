package com.easefun.polyvsdk.video.listener;

/**
 * 当播放出错时回调此监听
 * 简化了回调参数  替换{@link IPolyvOnErrorListener}
 * 
 */
public interface IPolyvOnErrorListener2 {

    /**
     * @return 返回true，则错误已处理
     */
    boolean onError();

}
