package com.easefun.polyvsdk.sub.auxilliary;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存与截图的目录
 */
public final class SDCardUtil {
    private SDCardUtil() {
    }

    /**
     * The cache folder of that name: in the external cache when it is mounted, else in the internal one.
     */
    public static File getDiskCacheDir(Context context, String name) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        return new File(cacheDir != null ? cacheDir : context.getCacheDir(), name);
    }

    /**
     * The app's picture folder of that name, made when missing; null when it can't be made.
     */
    public static String createPathPF(Context context, String dirName) {
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dir = new File(pictures != null ? pictures : context.getFilesDir(), dirName);
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }
}
