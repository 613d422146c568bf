package com.hpplay.sdk.source.browse.api;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.info.BrowserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A receiver: its name, address and uid, and the ways each browse back end found to reach it
 * (its browser infos, keyed by browser type).
 */
public class LelinkServiceInfo {
    private static final String TAG = "LelinkServiceInfo";
    private String name;
    private String ip;
    private String uid;
    private boolean connect;
    private final Map<Integer, BrowserInfo> browserInfos = new HashMap<>();

    public LelinkServiceInfo() {
    }

    /**
     * A receiver on the phone's own network, from the 9-digit PIN it shows: 7, 8 or 9 marks such a
     * code, the next 3 digits are the last byte of the receiver's IPv4 address and the last 5 its
     * port; the first three bytes are those of the phone's Wi-Fi address. A code that does not
     * decode, or a phone off Wi-Fi, leaves the receiver without an address.
     */
    public LelinkServiceInfo(Context context, String pinCode) {
        int own = 0;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = wifi == null ? null : wifi.getConnectionInfo();
        if (connection != null) {
            own = connection.getIpAddress();
        }
        int host;
        int port;
        try {
            host = Integer.parseInt(pinCode.substring(1, 4));
            port = Integer.parseInt(pinCode.substring(4, 9));
        } catch (NumberFormatException e) {
            host = -1;
            port = -1;
        }
        if (own == 0 || host < 0 || host > 255 || port < 0 || port > 65535) {
            LeLog.w(TAG, "pin code " + pinCode + " names no receiver on this network");
            return;
        }
        // the Wi-Fi address is an int with the first byte lowest
        String address = (own & 0xff) + "." + (own >> 8 & 0xff) + "." + (own >> 16 & 0xff) + "." + host;
        BrowserInfo info = new BrowserInfo();
        info.setIp(address);
        info.setBrowserType(BrowserInfo.TYPE_LELINK);
        info.getExtras().put("ip", address);
        info.getExtras().put("lelinkport", String.valueOf(port));
        updateByBroserInfo(info);
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUid() {
        return uid;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public Map<Integer, BrowserInfo> getBrowserInfos() {
        return browserInfos;
    }

    /**
     * Keeps the browser info under its type, and takes its address, name and uid where it has them.
     */
    public void updateByBroserInfo(BrowserInfo info) {
        if (info == null) {
            return;
        }
        browserInfos.put(info.getType(), info);
        if (!TextUtils.isEmpty(info.getIp())) {
            ip = info.getIp();
        }
        if (!TextUtils.isEmpty(info.getName())) {
            name = info.getName();
        }
        if (!TextUtils.isEmpty(info.getUid())) {
            uid = info.getUid();
        }
    }

    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name).put("ip", ip).put("uid", uid);
            JSONArray browsers = new JSONArray();
            for (BrowserInfo info : browserInfos.values()) {
                browsers.put(new JSONObject().put("type", info.getType()).put("ip", info.getIp())
                        .put("extras", new JSONObject(info.getExtras())));
            }
            json.put("browsers", browsers);
        } catch (JSONException e) {
            LeLog.w(TAG, e);
        }
        return json;
    }

    /**
     * The receiver that {@link #encode()} wrote.
     */
    public static LelinkServiceInfo decode(JSONObject json) {
        LelinkServiceInfo service = new LelinkServiceInfo();
        JSONArray browsers = json.optJSONArray("browsers");
        for (int i = 0; browsers != null && i < browsers.length(); i++) {
            JSONObject browser = browsers.optJSONObject(i);
            JSONObject extras = browser == null ? null : browser.optJSONObject("extras");
            if (extras == null) {
                continue;
            }
            BrowserInfo info = new BrowserInfo();
            info.setBrowserType(browser.optInt("type"));
            info.setIp(browser.optString("ip", null));
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                info.getExtras().put(key, extras.optString(key));
            }
            service.updateByBroserInfo(info);
        }
        service.name = json.optString("name", service.name);
        service.ip = json.optString("ip", service.ip);
        service.uid = json.optString("uid", service.uid);
        return service;
    }

    @Override
    public String toString() {
        return "LelinkServiceInfo{name=" + name + ", ip=" + ip + ", uid=" + uid + ", connect=" + connect
                + ", browserInfos=" + browserInfos.values() + "}";
    }
}
