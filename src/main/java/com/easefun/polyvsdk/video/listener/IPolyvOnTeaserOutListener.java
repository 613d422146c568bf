package com.easefun.polyvsdk.video.listener;

/**
 * 视频片尾出点监听
 */
public interface IPolyvOnTeaserOutListener {

    /**
     * @param url 片尾的链接
     */
    void onOut(String url);

}
