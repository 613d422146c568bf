package com.hpplay.sdk.source.common.store;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.hpplay.sdk.source.common.cloud.ThirdDataReport;

import java.security.SecureRandom;

/**
 * The SDK's state towards the cloud: the app's key and token, this phone's uid, the push under way.
 */
public class Session {
    private static final Session INSTANCE = new Session();
    /**
     * Set while the app waits to read the phone's IMEI: reports made meanwhile go out 30 s later.
     */
    public boolean isDelayToGetIMEI;
    public String token;
    public String appKey;
    private Context context;
    private String uid64;
    private String pushUri;
    private final ThirdDataReport thirdDataReport = new ThirdDataReport();

    public static Session getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * This phone's 64-bit id in hex: its Android id, or when that can't be read (before init), a
     * random one kept for the process.
     */
    public synchronized String getUID64() {
        if (uid64 == null && context != null) {
            uid64 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(uid64)) {
            uid64 = String.format("%016x", new SecureRandom().nextLong());
        }
        return uid64;
    }

    public String getPushUri() {
        return pushUri;
    }

    public void setPushUri(String pushUri) {
        this.pushUri = pushUri;
    }

    public ThirdDataReport get3rdDataReport() {
        return thirdDataReport;
    }
}
