package com.hpplay.sdk.source.browse.device;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

/**
 * The receivers this phone keeps in the cloud.
 */
public interface DeviceManager {

    void setListener(DeviceListener listener);

    void syncDevices();

    void addDevices(LelinkServiceInfo... devices);

    void deleteDevices(LelinkServiceInfo... devices);

    interface DeviceListener {

        /**
         * After each sync, add or delete: 1 with the cloud's whole list, 0 with null when it failed.
         */
        void onDeviceUpdate(int resultCode, List<LelinkServiceInfo> devices);
    }
}
