/*
 * Starts the one-time m3u8 path reform on a single background thread. It only does so when a
 * context and a download directory exist and the done flag is not yet set.
 */
package com.easefun.polyvsdk.util;

import android.content.Context;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReformExecutor {

    /**
     * Package-private lock also held by M3u8PathReformer.run, so reform passes never overlap.
     */
    final static Object LOCK = new Object();

    /**
     * A single thread, so queued reform tasks run one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void startReform(Context context) {
        if (context == null) {
            return;
        }

        File destDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (destDir == null) {
            return;
        }

        if (ReformPrefs.isReformDone(context)) {
            return;
        }

        EXECUTOR.execute(new M3u8PathReformer(context));
    }
}
