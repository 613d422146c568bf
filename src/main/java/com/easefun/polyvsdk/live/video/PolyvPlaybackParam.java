package com.easefun.polyvsdk.live.video;

/**
 * 回放的参数
 */
public class PolyvPlaybackParam {
}
