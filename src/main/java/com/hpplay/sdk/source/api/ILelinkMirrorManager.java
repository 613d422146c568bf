/*
 * Mirroring is set up through setters for the listener, resolution and bitrate levels, session id,
 * screen code and URI. startMirror then starts it with an activity and a receiver's BrowserInfo,
 * stopMirror ends it, and release frees the manager.
 */
package com.hpplay.sdk.source.api;

import android.app.Activity;

import com.hpplay.sdk.source.browse.info.BrowserInfo;

/**
 * Mirrors the screen to one receiver.
 */
public interface ILelinkMirrorManager {

    void setPlayerListener(ILelinkPlayerListener listener);

    void setResolutionLevel(int level);

    void setBitrateLevel(int level);

    void setSessionId(String sessionId);

    void setScreenCode(String screenCode);

    void setUri(String uri);

    void startMirror(Activity activity, BrowserInfo info);

    void stopMirror();

    void setAudioEnable(boolean enabled);

    void release();
}
