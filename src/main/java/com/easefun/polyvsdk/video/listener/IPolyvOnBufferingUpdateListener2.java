/*
 * Buffering progress callback that passes only the percentage, not a player with a percentage.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 当连接网络流时，此处理程序用于接收中间缓冲事件的更新。
 *
 * 参数只有percent百分比  替换{@link IPolyvOnBufferingUpdateListener}
 *
 */
public interface IPolyvOnBufferingUpdateListener2 {

    void onBufferingUpdate(int percent);

}
