package com.hpplay.sdk.source.loader;

import android.content.Context;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.device.DeviceManager;

/**
 * Loads the SDK's optional modules by class name, so an app may leave one out.
 */
public class ModuleLoader {
    private static final String TAG = "ModuleLoader";
    private static final String DEVICE_MANAGER_CLASS = "com.hpplay.sdk.source.devicemgr.impl.LelinkDeviceManagerImpl";

    /**
     * The cloud device-list module, made with the context; null when the app has none.
     */
    public static DeviceManager loadDeviceManager(Context context) {
        try {
            return (DeviceManager) Class.forName(DEVICE_MANAGER_CLASS).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            LeLog.w(TAG, "loadDeviceManager", e);
            return null;
        }
    }
}
