/*
 * Reads this device's Wi-Fi MAC address as bare lower-case hex.
 */
package com.hpplay.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;

/**
 * This device's own identifiers.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * The Wi-Fi MAC address in lower-case hex without ':', from the wlan0 interface, else from the
     * Wi-Fi connection; "" when neither has one.
     */
    public static String getMacNoneColon(Context context) {
        try {
            // Tries the wlan0 interface first, and falls back to the Wi-Fi connection info only
            // when that gives no address.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address != null && address.length > 0) {
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    // Masks each byte to 0–255 and writes it as two hex digits. For example, the
                    // bytes 0x0A and 0xBC give "0abc".
                    mac.append(String.format("%02x", b & 0xff));
                }
                return mac.toString();
            }
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                // Strips the colons and lower-cases the address, e.g. "AA:BB:CC:DD:EE:FF" becomes
                // "aabbccddeeff".
                return info.getMacAddress().replace(":", "").toLowerCase();
            }
        } catch (Exception e) {
            // Any exception is logged, and the method then returns "".
            LeLog.w(TAG, e);
        }
        return "";
    }
}
