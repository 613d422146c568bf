/*
 * Empty subclass re-exposing PolyvValidateM3U8VideoReturnType under this package's name.
 */
package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.video.PolyvValidateM3U8VideoReturnType;

public class IjkValidateM3U8VideoReturnType extends PolyvValidateM3U8VideoReturnType {
}
