package com.hpplay.sdk.source.browse.api;

/**
 * The receiver a PIN code names: 1 with it, 0 with null when there is none.
 */
public interface IPinCodeListener {

    void onParceResult(int resultCode, LelinkServiceInfo info);
}
