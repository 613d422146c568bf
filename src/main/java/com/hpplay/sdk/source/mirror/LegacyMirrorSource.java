package com.hpplay.sdk.source.mirror;

import android.content.Context;

import com.hpplay.sdk.source.browse.info.BrowserInfo;

/**
 * The source for a sink of any other mirror version: the session is connected, then asked for the
 * sink's display, and its audio is announced (ScreenCastThread's announced flow).
 */
public class LegacyMirrorSource extends MirrorInfoProvider {

    public LegacyMirrorSource(Context context, BrowserInfo browserInfo, int width, int height, String screenCode, String uri) {
        super(context, browserInfo, width, height, screenCode, uri);
    }
}
