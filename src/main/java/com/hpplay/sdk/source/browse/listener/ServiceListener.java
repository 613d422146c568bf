package com.hpplay.sdk.source.browse.listener;

import com.hpplay.sdk.source.browse.info.BrowserInfo;

/**
 * Told by a browse back end of the receivers it finds, loses, or finds still there.
 */
public interface ServiceListener {

    void serviceAdded(BrowserInfo info);

    void serviceRemoved(BrowserInfo info);

    void serviceAlive(BrowserInfo info);
}
