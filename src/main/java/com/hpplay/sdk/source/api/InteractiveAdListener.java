package com.hpplay.sdk.source.api;

/**
 * Told of the interactive ads of a cast.
 */
public interface InteractiveAdListener {
}
