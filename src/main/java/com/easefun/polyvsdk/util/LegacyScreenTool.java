package com.easefun.polyvsdk.util;

/**
 * 屏幕工具类
 */
@Deprecated
public class LegacyScreenTool extends BaseScreenTool {

}
