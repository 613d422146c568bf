/*
 * The JSON body is built once and the same body is posted to each receiver; if it can't be built,
 * nothing is sent. The devices come from a copy of the pool. A device is skipped when it is no
 * longer connected or its player has no receiver address. The answers are not asked for, so a
 * receiver that fails is not told to anyone.
 */
package com.hpplay.sdk.source.protocol;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.api.IRelevantInfoListener;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.push.PublicCastClient;
import com.hpplay.sdk.source.service.ConnectedDevice;
import com.hpplay.sdk.source.service.LelinkServicePool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Tells every connected receiver what the app says about the cast: a type and values, posted to its
 * /relevant-info as the JSON message {"type", "info": [the values as text]}.
 */
public class RelevantInfoManager {
    private static final String TAG = "RelevantInfoManager";
    private static final RelevantInfoManager INSTANCE = new RelevantInfoManager();
    private IRelevantInfoListener listener;

    public static RelevantInfoManager getInstance() {
        return INSTANCE;
    }

    public void sendRelevantInfo(int type, Object... values) {
        JSONArray info = new JSONArray();
        // Each value becomes text through String.valueOf, so null is sent as "null", and no values
        // give an empty array.
        for (Object value : values) {
            info.put(String.valueOf(value));
        }
        RequestBody body;
        try {
            // For example, sendRelevantInfo(3, 10, "a") posts {"type":3,"info":["10","a"]}.
            body = RequestBody.create(MediaType.get("application/json; charset=utf-8"),
                    new JSONObject().put("type", type).put("info", info).toString());
        } catch (JSONException e) {
            LeLog.w(TAG, e);
            return;
        }
        // The pool hands out a copy, so a device that disconnects meanwhile is caught by the
        // isConnected check.
        for (ConnectedDevice device : LelinkServicePool.getInstance().getConnectedDevices()) {
            BrowserInfo receiver = device.getPlayer().serviceBrowser;
            if (device.isConnected() && receiver != null) {
                PublicCastClient.getInstance().send(new Request.Builder().url(PublicCastClient.url(receiver, "/relevant-info"))
                        .post(body).build(), null);
            }
        }
    }

    /**
     * Kept for what receivers send back about the cast.
     */
    public void setRelevantInfoListener(IRelevantInfoListener listener) {
        this.listener = listener;
    }
}
