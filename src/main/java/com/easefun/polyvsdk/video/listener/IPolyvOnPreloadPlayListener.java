/*
 * Single play callback with no parameters; it passes no player or position.
 */
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnPreloadPlayListener {
    void onPlay();
}
