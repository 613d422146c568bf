package com.hpplay.sdk.source.api;

/**
 * What a cast tells its caller: started, stopped, or failed with an error code and its detail.
 */
public interface ILelinkPlayerListener {

    void onStart();

    void onStop();

    void onError(int what, int extra);
}
