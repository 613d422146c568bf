package com.easefun.polyvsdk.video;

/**
 * 底层 ijk 播放视图与上层播放视图 {@link IPolyvVideoView} 的关联
 */
public interface IPolyvIjkVideoView {

    /** 获取上层播放视图，未设置时为 null */
    IPolyvVideoView getPolyvVideoView();

    /** 设置上层播放视图 */
    void setPolyvVideoView(IPolyvVideoView polyvVideoView);
}
