/*
 * Padded marquee style that adds no settings and exists only as a distinct type.
 */
package com.easefun.polyvsdk.marquee.style;

public class PlainPaddedMarqueeStyle extends PaddedMarqueeStyle {

}
