package com.hpplay.sdk.source.service;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The receivers connected now, each with the player that drives it, in the order they connected.
 */
public class LelinkServicePool {
    private static LelinkServicePool sInstance;
    private final List<ConnectedDevice> devices = new CopyOnWriteArrayList<>();

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new LelinkServicePool();
        }
    }

    public static synchronized LelinkServicePool getInstance() {
        return sInstance;
    }

    /**
     * A copy: the pool may change while the caller walks it.
     */
    public List<ConnectedDevice> getConnectedDevices() {
        return new ArrayList<>(devices);
    }

    /**
     * The connected device that is the given receiver, or null.
     */
    public ConnectedDevice getConnectedDevice(LelinkServiceInfo info) {
        for (ConnectedDevice device : devices) {
            if (device.isConnected() && isSameDevice(info, device.getServiceInfo(), false)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Loosely, the same uid or the same address (ip and port); strictly, the same address and the
     * same uid, or both without one.
     */
    public boolean isSameDevice(LelinkServiceInfo info, LelinkServiceInfo other, boolean strict) {
        if (info == null || other == null) {
            return false;
        }
        String address = address(info);
        boolean sameAddress = address != null && address.equals(address(other));
        if (strict) {
            return sameAddress && TextUtils.equals(info.getUid(), other.getUid());
        }
        return sameAddress || !TextUtils.isEmpty(info.getUid()) && info.getUid().equals(other.getUid());
    }

    /**
     * Takes the device in place of an entry for the same receiver, which is released.
     */
    void add(ConnectedDevice device) {
        for (ConnectedDevice old : devices) {
            if (isSameDevice(old.getServiceInfo(), device.getServiceInfo(), false)) {
                old.release();
            }
        }
        devices.add(device);
    }

    void remove(ConnectedDevice device) {
        devices.remove(device);
    }

    /**
     * How the receiver is reached: its lelink entry, else any it has; null when it has none.
     */
    static BrowserInfo browserInfo(LelinkServiceInfo info) {
        BrowserInfo browser = info.getBrowserInfos().get(BrowserInfo.TYPE_LELINK);
        if (browser == null && !info.getBrowserInfos().isEmpty()) {
            browser = info.getBrowserInfos().values().iterator().next();
        }
        return browser;
    }

    private static String address(LelinkServiceInfo info) {
        BrowserInfo browser = browserInfo(info);
        return browser == null ? null : browser.getIp() + ":" + browser.getPort();
    }
}
