package com.easefun.polyvsdk.sub.auxilliary.cache.auxiliary;

import com.easefun.polyvsdk.util.Md5Utils;

import java.util.Locale;

/**
 * MD5 in lower-case hex
 */
public final class Md5Util {
    private Md5Util() {
    }

    public static String getMd5(String text) {
        return Md5Utils.md5(text).toLowerCase(Locale.ROOT);
    }

    /**
     * A disk-cache key for a url: lower case, as DiskLruCache's keys must be.
     */
    public static String hashKeyForDisk(String key) {
        return getMd5(key);
    }
}
