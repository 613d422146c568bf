/*
 * Static wrappers over android.util.Log; exception logs the full stack trace at error level under
 * the tag PolyvCommonLog.
 */
package com.easefun.polyvsdk.log;

import android.util.Log;

/**
 * SDK的本地日志
 */
public class PolyvCommonLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void exception(Throwable e) {
        Log.e("PolyvCommonLog", Log.getStackTraceString(e));
    }
}
