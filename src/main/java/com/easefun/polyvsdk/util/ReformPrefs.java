/*
 * Keeps two small preference values: the chosen bit rate in the video prefs file and the
 * reform-done flag in the global_version prefs file.
 */
package com.easefun.polyvsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.easefun.polyvsdk.PolyvBitRate;

public class ReformPrefs {
    private static final String GLOBAL_PREFS = "global_version";
    private static final String VIDEO_PREFS = "video";

    private static final String REFORM_KEY = "global_version_download_reform_3";
    private static final String BITRATE_KEY = "video_bitrate";

    public static void saveBitRate(Context context, PolyvBitRate bitRate) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Stored as the bit rate's number. apply writes to disk asynchronously.
        editor.putInt(BITRATE_KEY, bitRate.getNum());
        editor.apply();
    }

    public static PolyvBitRate loadBitRate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIDEO_PREFS, Context.MODE_PRIVATE);
        // When nothing is saved, -1 is passed to PolyvBitRate.getBitRate with a null fallback.
        return PolyvBitRate.getBitRate(prefs.getInt(BITRATE_KEY, -1), null);
    }

    /**
     * 标记文件改革完成
     *
     * @param context Context
     */
    public static void markReformDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // apply writes asynchronously, but the in-memory preferences hold true at once, so a later
        // isReformDone in the same process already sees it.
        editor.putBoolean(REFORM_KEY, true);
        editor.apply();
    }

    /**
     * 判断文件改革完成标记
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isReformDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);

        // False until markReformDone has run. The key name is fixed, so changing it makes the
        // reform run again.
        return prefs.getBoolean(REFORM_KEY, false);
    }
}
