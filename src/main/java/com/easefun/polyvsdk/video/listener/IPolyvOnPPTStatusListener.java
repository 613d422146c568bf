package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;

/**
 * 播放视频时更新PPT状态的监听
 */
public interface IPolyvOnPPTStatusListener {

    /**
     * @param type ppt状态
     * @param togglePPT 是否需要切换ppt和视频
     * @param pptInfo ppt信息
     */
    void onPPTCallback(String type, boolean togglePPT, PolyvPptInfo pptInfo);

}
