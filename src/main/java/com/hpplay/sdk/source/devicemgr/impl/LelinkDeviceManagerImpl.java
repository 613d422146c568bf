/*
 * Keeps this phone's receiver list in the cloud in step with the app's calls. Sync, add and delete
 * differ only in the address and in whether devices go along. All three go through request, which
 * builds the form and hands the answer to parse. parse turns each entry into a LelinkServiceInfo
 * through decode, and the listener then gets 1 with that list, or 0 with null.
 */
package com.hpplay.sdk.source.devicemgr.impl;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.device.DeviceManager;
import com.hpplay.sdk.source.common.cloud.CloudAPI;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.common.utils.HapplayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud device list, loaded by ModuleLoader. Each call posts the session's token, uid and app
 * id (and the devices, encoded) to its CloudAPI address; the cloud answers
 * {"status":200,"data":[devices]} with the whole list, which goes to the listener.
 */
public class LelinkDeviceManagerImpl implements DeviceManager {
    private static final String TAG = "LelinkDeviceManagerImpl";
    private DeviceListener listener;

    public LelinkDeviceManagerImpl(Context context) {
        // Gives Session its context so that the uid sent is the phone's Android id rather than a
        // random per-process one.
        Session.getInstance().init(context);
    }

    @Override
    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public void syncDevices() {
        // With null devices no "devices" field is sent at all, unlike add or delete called with no
        // arguments, which send "[]".
        request(CloudAPI.sDeviceListUrl, null);
    }

    @Override
    public void addDevices(LelinkServiceInfo... devices) {
        request(CloudAPI.sDeviceAddUrl, devices);
    }

    @Override
    public void deleteDevices(LelinkServiceInfo... devices) {
        request(CloudAPI.sDeviceDeleteUrl, devices);
    }

    private void request(String url, LelinkServiceInfo[] devices) {
        Map<String, String> params = new HashMap<>();
        // A token or app key left null goes out as an empty value.
        params.put("token", Session.getInstance().token);
        params.put("uid", Session.getInstance().getUID64());
        params.put("appid", Session.getInstance().appKey);
        if (devices != null) {
            JSONArray array = new JSONArray();
            for (LelinkServiceInfo device : devices) {
                array.put(device.encode());
            }
            params.put("devices", array.toString());
        }
        AsyncManager.getInstance().exeHttpTask(new AsyncHttpParameter(url, HapplayUtils.getMapParams(params)),
                new AsyncHttpRequestListener() {
                    @Override
                    public void onRequestResult(AsyncHttpParameter parameter) {
                        List<LelinkServiceInfo> list = parse(parameter);
                        // Read when the answer arrives, so a listener set or cleared after the
                        // call still decides who hears the result.
                        if (listener != null) {
                            listener.onDeviceUpdate(list == null ? 0 : 1, list);
                        }
                    }
                });
    }

    private static List<LelinkServiceInfo> parse(AsyncHttpParameter parameter) {
        if (parameter.out.resultType != AsyncHttpParameter.Out.RESULT_SUCCESS
                || TextUtils.isEmpty((String) parameter.out.getResult())) {
            return null;
        }
        try {
            JSONObject answer = new JSONObject((String) parameter.out.getResult());
            JSONArray data = answer.optJSONArray("data");
            // A body that parses but lacks status 200 or a data array counts as failure, the same
            // as a failed request or an empty body.
            if (answer.optInt("status") != 200 || data == null) {
                return null;
            }
            List<LelinkServiceInfo> list = new ArrayList<>();
            // A single element that is not a JSON object throws and turns the whole answer into
            // null; an empty data array gives an empty list with result code 1.
            for (int i = 0; i < data.length(); i++) {
                list.add(LelinkServiceInfo.decode(data.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            LeLog.w(TAG, e);
            return null;
        }
    }
}
