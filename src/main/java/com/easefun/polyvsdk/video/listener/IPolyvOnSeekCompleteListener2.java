/*
 * Callback with no parameters, fired when a seek finishes; unlike the older listener, it passes no
 * player.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * seek完成时回调此监听 替换{@link IPolyvOnSeekCompleteListener}
 *
 */
public interface IPolyvOnSeekCompleteListener2 {

    void onSeekComplete();

}
