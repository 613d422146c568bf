/*
 * Callback interface whose single method receives a loaded Video.
 */
package com.easefun.polyvsdk.vo.listener;

import com.easefun.polyvsdk.Video;

/**
 * videoVO加载完成时的接口
 */
public interface PolyvVideoVOLoadedListener {
    void onloaded(final Video video);
}
