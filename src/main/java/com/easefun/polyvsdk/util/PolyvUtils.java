/*
 * Provides device and time helpers. The device identifier falls back to the Wi-Fi MAC address when
 * the phone-state permission is missing, and the MAC lookup is chosen by Android version. It also
 * formats dates and builds a user-agent from the SDK name and version plus the http.agent system
 * property. The identifier is cached in a static field shared by all callers.
 */
package com.easefun.polyvsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.log.PolyvCommonLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * package name：com.easefun.polyvsdk.util
 * <p>
 * filename: PolyvUtils
 * <p>
 * 功能:PolyvUtils工具类
 */
public class PolyvUtils {
    /**
     * 时间常用模式
     */
    public static final String COMMON_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String TAG = "PolyvUtils";
    /**
     * Cached identifier. An empty or null value makes getPhoneIMEI look it up again on the next
     * call.
     */
    private static String imei;

    /**
     * 获取deviceId
     *
     * @param context
     * @return deviceId
     */
    public static String getPhoneIMEI(Activity context) {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        // Without READ_PHONE_STATE the MAC address is used instead of
        // TelephonyManager.getDeviceId, and either result is cached.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (TextUtils.isEmpty(imei)) {
                imei = PolyvUtils.getWifiMacAddress(context);
            }
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }
        return imei;
    }

    /**
     * wifi mac地址
     *
     * @return wifi mac地址
     */
    public static String getWifiMacAddress(Context context) {
        // This default is returned if a lookup throws. Each lookup may also return its own empty
        // or default value.
        String mac = "02:00:00:00:00:00";
        try {
            // API below 23 asks WifiManager, API 23 reads the sysfs address file, and API 24 or
            // above walks the network interfaces.
            if (Build.VERSION.SDK_INT < 23) {
                mac = getMacDefault(context);
            } else if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 24) {
                mac = getMacFromFile();
            } else if (Build.VERSION.SDK_INT >= 24) {
                mac = getMacFromHardware();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * 获得设备默认MAC地址
     *
     * @param context 上下文
     * @return mac地址
     */
    private static String getMacDefault(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            PolyvCommonLog.exception(e);
            return "";
        }
    }

    /**
     * Android 7.0 及之后通过网络接口获取mac地址
     *
     * @return mac地址
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the wlan0 interface is read. If there is none the loop ends and the default
                // address is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                // An interface without a hardware address gives an empty string, not the default.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon, e.g. bytes 0x0A,
                    // 0x1B give 0A:1B: until the trailing colon is removed, leaving 0A:1B.
                    mac.append(String.format("%02X:",b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }


    /**
     * android 6.0版本后，以上方法不再能够获取wifi mac地址
     *
     * @return wifi mac地址
     */
    private static String getMacFromFile() {
        String wifiMac = "";
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            // Only the first line is read, so an empty file gives null, while a read error gives
            // the default address.
            wifiMac = reader.readLine();
        } catch (IOException e) {
            wifiMac = "02:00:00:00:00:00";
            e.printStackTrace();
        }
        return wifiMac;
    }

    /**
     * 某些时间格式化，如yyyyMMdd
     *
     * @param calender       时间
     * @param format_pattern 时间格式
     * @return 格式化 后的时间
     */
    public static String dateTimeFormat(Calendar calender, String format_pattern) {
        // A null calendar or empty pattern gives an empty string. Formatting uses the default
        // locale.
        if (calender != null && !TextUtils.isEmpty(format_pattern)) {
            SimpleDateFormat simpledateformat = new SimpleDateFormat();
            simpledateformat.applyPattern(format_pattern);
            return simpledateformat.format(calender.getTime());
        } else {
            return "";
        }
    }

    public static String parseTimeMillis(long millis) {
        // Uses the default locale and time zone, so the same millis can print differently across
        // devices.
        SimpleDateFormat formatter = new SimpleDateFormat(COMMON_PATTERN, Locale.getDefault());
        return formatter.format(new Date(millis));
    }

    public static String getUserAgent() {
        return PolyvSDKClient.getSdkNameVersion() + " " + System.getProperty("http.agent");
    }
}
