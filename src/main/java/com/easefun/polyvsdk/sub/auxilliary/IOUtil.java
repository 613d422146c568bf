/*
 * Closes each given stream in turn, skipping nulls; an IOException from one is logged as a warning
 * and the rest are still closed.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流，忽略空值与关闭时的异常
 */
public final class IOUtil {
    private IOUtil() {
    }

    public static void closeIO(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    LogUtil.w("closeIO", e);
                }
            }
        }
    }
}
