/*
 * Reads the whole stream into memory, decodes only the image bounds, picks a power-of-two sample
 * size, then decodes the pixels from the same bytes. The stream is read to its end but not closed
 * here.
 */
package com.easefun.polyvsdk.sub.auxilliary.cache.auxiliary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按所需大小采样解码图片
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * Decodes the stream, sampled down by a power of two while it stays at least the asked size; null when it isn't an image.
     */
    public static Bitmap decodeSampledBitmapFromInputStream(InputStream in, int reqWidth, int reqHeight) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Example: a 4000x3000 image with a request of 1000x700 goes to 2, then 4 (1000x750
            // still meets the request), then stops at 8, since 500 < 1000. A non-positive request
            // keeps full size.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
