/*
 * Static argument checks that throw IllegalArgumentException naming the argument and its value;
 * the private constructor blocks instances.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import java.io.File;

/**
 * 参数检查，不合法时抛出IllegalArgumentException
 */
public final class CheckThrows {
    private CheckThrows() {
    }

    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " is null");
        }
    }

    /**
     * Rejects zero as well as negatives: passing 0 throws "x must be greater than 0: 0".
     */
    public static void checkRange_lessequal0(String name, int value) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " must be greater than 0: " + value);
        }
    }

    /**
     * Zero passes; only negatives throw.
     */
    public static void checkRange_less0(String name, int value) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " must not be less than 0: " + value);
        }
    }

    /**
     * Directories and paths that do not exist pass; only an existing regular file throws.
     */
    public static void checkNotFile(String name, String path) {
        if (new File(path).isFile()) {
            throw new IllegalArgumentException(name + " is a file: " + path);
        }
    }
}
