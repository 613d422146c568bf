package com.hpplay.sdk.source.mirror;

/**
 * A provider for a sink that takes a phone directly: its requestMirrorInfo opens the session
 * itself, and nothing is announced (ScreenCastThread's direct flow).
 */
public interface DirectMirrorInfoProvider {
}
