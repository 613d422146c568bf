package com.easefun.polyvsdk.sub.auxilliary;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 媒体库
 */
public final class MediaData {
    private MediaData() {
    }

    /**
     * Has the media scanner add the file to the media database.
     */
    public static void updateToMediaDatabase(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }
}
