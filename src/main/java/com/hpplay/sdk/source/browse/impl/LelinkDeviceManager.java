/*
 * Process-wide singleton that wraps a device manager loaded at runtime through ModuleLoader, with
 * loading gated by an authorization flag. setAuthorized must be called before init, otherwise init
 * only logs and leaves the manager null; once a manager exists, later init calls return early.
 * Each other call forwards to the loaded manager or just logs when there is none, so a listener or
 * device change made before a successful init is lost and has to be repeated.
 */
package com.hpplay.sdk.source.browse.impl;

import android.content.Context;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.device.DeviceManager;
import com.hpplay.sdk.source.browse.device.DeviceManager.DeviceListener;
import com.hpplay.sdk.source.loader.ModuleLoader;

public class LelinkDeviceManager {
    private static final String TAG = "LelinkDeviceManager";
    private static final String DEVICE_MANAGER_IMPL_CLASS = "com.hpplay.sdk.source.devicemgr.impl.LelinkDeviceManagerImpl";
    private DeviceManager manager;
    /**
     * Set only by setAuthorized and never cleared, so authorization cannot be withdrawn for the
     * life of the process.
     */
    private boolean authorized;

    public static synchronized LelinkDeviceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LelinkDeviceManager() {
    }

    public void setListener(DeviceListener listener) {
        if (manager != null) {
            manager.setListener(listener);
        } else {
            LeLog.i(TAG, "setListener mLelinkDeviceManager is null");
        }
    }

    public void setAuthorized() {
        authorized = true;
    }

    /**
     * The JVM creates INSTANCE when this holder class is first touched, which is the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final LelinkDeviceManager INSTANCE = new LelinkDeviceManager();
    }

    public void init(final Context context) {
        if (manager != null) {
            LeLog.i(TAG, "loadLelinkDeivceManager is initialized");
            return;
        }
        if (authorized) {
            manager = ModuleLoader.loadDeviceManager(context);
        } else {
            LeLog.i(TAG, "loadLelinkDeivceManager error:isAuthSuccess is false");
        }
    }

    public void syncDevices() {
        if (manager != null) {
            LeLog.i(TAG, "syncDevices");
            manager.syncDevices();
        } else {
            LeLog.i(TAG, "syncDevices mLelinkDeviceManager is null");
        }
    }

    public void addDevices(LelinkServiceInfo... devices) {
        if (manager != null) {
            LeLog.i(TAG, "addDevices");
            manager.addDevices(devices);
        } else {
            LeLog.i(TAG, "addDevices mLelinkDeviceManager is null");
        }
    }

    public void deleteDevices(LelinkServiceInfo... devices) {
        if (manager != null) {
            LeLog.i(TAG, "deleteDevices");
            manager.deleteDevices(devices);
        } else {
            LeLog.i(TAG, "deleteDevices mLelinkDeviceManager is null");
        }
    }

    public void destroy() {

    }
}
