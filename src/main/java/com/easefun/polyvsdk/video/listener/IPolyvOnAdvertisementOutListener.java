/*
 * Deprecated single callback that receives the Video.ADMatter at its out point; the newer version
 * takes a PolyvADMatterVO.
 */
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.Video;

/**
 * 广告出点监听
 *
 * @deprecated 已废弃使用，替代类与方法：{@link IPolyvOnAdvertisementOutListener2}
 */
@Deprecated
public interface IPolyvOnAdvertisementOutListener {

    void onOut(Video.ADMatter adMatter);

}
