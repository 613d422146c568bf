package com.easefun.polyvsdk.util;

/**
 * 屏幕工具类
 */
public class BaseScreenTool {
}
