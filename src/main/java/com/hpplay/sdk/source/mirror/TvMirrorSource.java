package com.hpplay.sdk.source.mirror;

import android.content.Context;

import com.hpplay.sdk.source.browse.info.BrowserInfo;

/**
 * The source for a sink of mirror version 2 (the "vv" of its handshake), which takes a phone
 * directly.
 */
public class TvMirrorSource extends MirrorInfoProvider implements DirectMirrorInfoProvider {
    private final int orientation;

    /**
     * orientation: how the sink asked to show the screen ("atv": 1 or 2), 0 when it did not ask.
     */
    public TvMirrorSource(Context context, BrowserInfo browserInfo, int width, int height, String screenCode,
                          int orientation, String uri) {
        super(context, browserInfo, width, height, screenCode, uri);
        this.orientation = orientation;
    }

    public TvMirrorSource(Context context, BrowserInfo browserInfo, int width, int height, String uri) {
        this(context, browserInfo, width, height, null, 0, uri);
    }

    /**
     * Connects and asks for the sink's display in one step, telling it the orientation.
     */
    @Override
    public int requestMirrorInfo() {
        return connect() ? describe("X-Orientation: " + orientation) : STATE_FAILED;
    }
}
