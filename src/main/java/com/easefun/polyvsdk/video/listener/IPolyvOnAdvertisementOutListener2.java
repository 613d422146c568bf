/*
 * Single callback that receives an advertisement's PolyvADMatterVO when the ad reaches its out
 * point.
 */
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.vo.PolyvADMatterVO;

/**
 * 广告出点监听 替换{@link IPolyvOnAdvertisementOutListener}
 *
 */
public interface IPolyvOnAdvertisementOutListener2 {

    void onOut(PolyvADMatterVO adMatter);

}
