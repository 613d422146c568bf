/*
 * Holds the two seekType values passed to seekTo, plain and accurate, and a source-only marker
 * annotation for them.
 */
package com.easefun.polyvsdk.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * 在使用seekTo时，
 * 需要传入seekType参数，用以标明对seekTo的类型
 */
public class PolyvSeekType {

    /**
     * 不对seekTo的位置进行校准
     */
    public static final int SEEKTYPE_NORMAL = 0;

    /**
     * 精确seek
     */
    public static final int SEEKTYPE_ACCURATE = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SeekType {
    }

}
