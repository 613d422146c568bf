/*
 * Immutable pair of a loaded Drawable and the number of bytes it takes, both fixed when it is
 * built.
 */
package com.easefun.polyvsdk.sub.auxilliary.cache.image;

import android.graphics.drawable.Drawable;

/**
 * 加载的图片及其占用的字节数
 */
public class ImageData {
    private final Drawable drawable;
    private final long length;

    public ImageData(Drawable drawable, long length) {
        this.drawable = drawable;
        this.length = length;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public long getLength() {
        return length;
    }
}
