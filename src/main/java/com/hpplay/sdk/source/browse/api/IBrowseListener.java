package com.hpplay.sdk.source.browse.api;

import java.util.List;

/**
 * Told of the receivers found, each time the list changes, on the browse thread.
 */
public interface IBrowseListener {
    int BROWSE_SUCCESS = 1;

    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
