package com.easefun.polyvsdk.live.chat;

import com.easefun.polyvsdk.po.ppt.PolyvPptPageInfo;

/**
 * 显示PPT的视图
 */
public interface IPolyvPPTView {
    /**
     * 显示播放时间所在的PPT页
     */
    void showPage(PolyvPptPageInfo page);
}
