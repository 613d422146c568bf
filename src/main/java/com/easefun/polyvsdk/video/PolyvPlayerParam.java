package com.easefun.polyvsdk.video;

/**
 * 日志中的播放参数项
 */
public class PolyvPlayerParam {
}
