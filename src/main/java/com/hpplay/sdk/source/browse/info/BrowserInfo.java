package com.hpplay.sdk.source.browse.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One way to reach a receiver, as one browse back end found it: its address, whether it answered
 * the latest browse, and the properties it announced (the extras: name, uid, ports, versions).
 */
public class BrowserInfo implements Parcelable {
    /**
     * The browser type of a receiver found by its own protocol; the key of its entry in a
     * service's browser infos.
     */
    public static final int TYPE_LELINK = 1;
    private String ip;
    private int type;
    private int serviceType;
    private int sourceType;
    private boolean online;
    private Map<String, String> extras = new HashMap<>();

    public BrowserInfo() {
    }

    private BrowserInfo(Parcel in) {
        ip = in.readString();
        type = in.readInt();
        serviceType = in.readInt();
        sourceType = in.readInt();
        online = in.readInt() == 1;
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            extras.put(in.readString(), in.readString());
        }
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * The browser type.
     */
    public int getType() {
        return type;
    }

    public void setBrowserType(int type) {
        this.type = type;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * The receiver's own port ("lelinkport"), 0 when it is not known.
     */
    public int getPort() {
        try {
            return Integer.parseInt(extras.get("lelinkport"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getName() {
        return extras.get("name");
    }

    public String getUid() {
        return extras.get("uid");
    }

    public String getLelinkId() {
        return extras.get("lelinkid");
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras == null ? new HashMap<String, String>() : extras;
    }

    /**
     * Keeps one "key: value" line of what the receiver announced or answered, under the key in
     * lower case; a line with no key is skipped.
     */
    public void putExtraLine(String line) {
        int colon = line.indexOf(':');
        if (colon > 0) {
            extras.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
    }

    /**
     * The same map as {@link #getExtras()}: what the receiver announced, and what a handshake
     * learns later ("vv").
     */
    public Map<String, String> getExtraInfo() {
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeInt(type);
        dest.writeInt(serviceType);
        dest.writeInt(sourceType);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(extras.size());
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<BrowserInfo> CREATOR = new Creator<BrowserInfo>() {
        @Override
        public BrowserInfo createFromParcel(Parcel in) {
            return new BrowserInfo(in);
        }

        @Override
        public BrowserInfo[] newArray(int size) {
            return new BrowserInfo[size];
        }
    };

    @Override
    public String toString() {
        return "BrowserInfo{type=" + type + ", ip=" + ip + ", online=" + online + ", extras=" + extras + "}";
    }
}
