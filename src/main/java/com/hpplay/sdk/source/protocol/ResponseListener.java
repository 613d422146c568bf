package com.hpplay.sdk.source.protocol;

/**
 * Receives a receiver's answer to a request sent through a {@link ProtocolChannel}: the whole
 * answer as text, or null when none came.
 */
public interface ResponseListener {

    void onResult(String response);
}
