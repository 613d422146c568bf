/*
 * Deprecated pair of callbacks that receive the Video.ADMatter of an ad when it is shown or
 * clicked; the second version takes a PolyvADMatterVO.
 */
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.Video;

/**
 * 广告事件监听：展示事件或点击事件
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnAdvertisementEventListener2}
 */
@Deprecated
public interface IPolyvOnAdvertisementEventListener {

    void onShow(Video.ADMatter adMatter);

    void onClick(Video.ADMatter adMatter);

}
