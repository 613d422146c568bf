/*
 * Both getters share getRealMetrics. It reads the display's real size, including system bars, and
 * returns null when the context or window manager is missing; the getters turn that null into 0.
 */
package com.hpplay.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The real size of the screen in pixels, 0 when it can't be read.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        return metrics == null ? 0 : metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        return metrics == null ? 0 : metrics.heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager manager = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics follow the current rotation, so width and height swap when the device is
        // rotated.
        manager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
