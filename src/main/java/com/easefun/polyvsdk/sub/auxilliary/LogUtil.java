/*
 * Logs a throwable and its stack trace at warning level through android.util.Log.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import android.util.Log;

/**
 * 辅助类的日志
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }
}
