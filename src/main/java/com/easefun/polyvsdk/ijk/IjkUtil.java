/*
 * Empty subclass that re-exposes PolyvVideoUtil under this package's name.
 */
package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.video.PolyvVideoUtil;

public class IjkUtil extends PolyvVideoUtil {
}
