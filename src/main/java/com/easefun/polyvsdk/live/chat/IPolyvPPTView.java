package com.easefun.polyvsdk.live.chat;

/**
 * 显示PPT的视图
 */
public interface IPolyvPPTView {
}
