/*
 * Thin static wrappers that pass each tag, message and throwable straight to android.util.Log at
 * info, debug or warn level.
 */
package com.hpplay.common.utils;

import android.util.Log;

/**
 * The screen-cast SDK's log, written to Android's log.
 */
public class LeLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
