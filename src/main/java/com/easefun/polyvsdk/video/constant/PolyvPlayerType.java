/*
 * Integer codes for choosing among three player implementations, numbered 1 to 3, plus an empty
 * annotation that is kept at runtime.
 */
package com.easefun.polyvsdk.video.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvPlayerType {
    //系统原生MediaPlayer
    public static final int PV_PLAYER__AndroidMediaPlayer = 1;
    public static final int PV_PLAYER__PolyvMediaPlayer = 2;
    public static final int PV_PLAYER__PolyvExoMediaPlayer = 3;

    @Retention(RetentionPolicy.RUNTIME)
    public @interface PlayerType {
    }
}
