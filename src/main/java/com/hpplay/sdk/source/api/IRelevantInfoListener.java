package com.hpplay.sdk.source.api;

/**
 * Told of the relevant info a receiver sends back.
 */
public interface IRelevantInfoListener {
}
