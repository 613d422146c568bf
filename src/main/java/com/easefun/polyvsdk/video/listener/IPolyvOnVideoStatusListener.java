/*
 * Single callback that delivers an integer status code; the meaning of each code is not defined
 * here.
 */
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnVideoStatusListener {
    void onStatus(int statusCode);
}
