/*
 * Pair of callbacks reporting that an advertisement, passed as a PolyvADMatterVO, was shown or
 * clicked.
 */
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.vo.PolyvADMatterVO;

/**
 * 广告事件监听：展示事件或点击事件 替换{@link IPolyvOnAdvertisementEventListener}
 *
 */
public interface IPolyvOnAdvertisementEventListener2 {

    void onShow(PolyvADMatterVO adMatter);

    void onClick(PolyvADMatterVO adMatter);

}
