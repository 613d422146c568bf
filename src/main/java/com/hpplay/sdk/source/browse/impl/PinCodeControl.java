/*
 * Turns a nine-character pin code into a LelinkServiceInfo and reports it through
 * IPinCodeListener.onParceResult: 1 with the info on success, 0 with null on failure. A code whose
 * first character is 7, 8 or 9 is built locally from the code itself, and the listener hears back
 * before verifyPinCode returns. Any other nine-character code is sent to the cloud pin URL with
 * the session token, uid and app key; the JSON reply's data object is mapped to a service info by
 * parseServiceInfo and reported later from AsyncManager's callback. A cancelled request reports
 * nothing.
 */
package com.hpplay.sdk.source.browse.impl;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.api.IPinCodeListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.common.cloud.CloudAPI;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.common.utils.HapplayUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PinCodeControl {
    private static final String TAG = "PinCodeControl";

    public static void verifyPinCode(Context context, final String pinCode, final IPinCodeListener listener) {
        // Only the length is checked, not the characters: "712345678" is built locally,
        // "123456789" goes to the cloud, and null, empty or "12345678" fails at once with 0.
        if (!TextUtils.isEmpty(pinCode) && pinCode.length() == 9) {
            char ch = pinCode.toCharArray()[0];
            // The first char is turned into a one-character string so the switch can compare
            // string labels.
            switch (ch + "") {
                case "7":
                case "8":
                case "9":
                    LelinkServiceInfo info = new LelinkServiceInfo(context, pinCode);
                    if (listener != null) {
                        listener.onParceResult(1, info);
                    }
                    break;
                default:
                    requestPinCodeInfo(pinCode, listener);
                    break;
            }
        } else {
            LeLog.i(TAG, "PinCode is empty or PinCode length not equlas 9");
            if (listener != null) {
                listener.onParceResult(0, null);
            }
        }
    }

    private static void requestPinCodeInfo(String pincode, final IPinCodeListener listener) {
        final Map<String, String> paramsMap = new HashMap<>();
        // Credentials are read from the Session singleton at call time, so they must already be
        // set when the code is verified.
        paramsMap.put("token", Session.getInstance().token);
        paramsMap.put("uid", Session.getInstance().getUID64());
        paramsMap.put("appid", Session.getInstance().appKey);
        paramsMap.put("code", pincode);
        final String params = HapplayUtils.getMapParams(paramsMap);
        AsyncHttpParameter para = new AsyncHttpParameter(CloudAPI.sPinUrl, params);
        AsyncHttpRequestListener listenerRequest = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter para) {
                // Starts as a failure and is cleared only when a parsed info is delivered; a
                // failed request, empty body, status other than 200, missing or empty data, or a
                // JSONException all end in onParceResult(0, null).
                boolean error = true;
                // A result type of 2 returns without calling the listener at all, so the caller
                // gets neither success nor failure.
                if (para.out.resultType == 2) {
                    LeLog.w(TAG, "CastControl cancel request");
                    return;
                } else if (para.out.resultType == AsyncHttpParameter.Out.RESULT_SUCCESS) {
                    LeLog.i(TAG, "addPinCodeServiceInfo onRequestResult result:" + para.out.getResult());
                    String result = (String) para.out.getResult();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject response = new JSONObject(result);
                            int status = response.optInt("status");
                            if (status == 200) {
                                JSONObject dataJson = response.optJSONObject("data");
                                if (dataJson != null && dataJson.length() > 0) {
                                    LelinkServiceInfo info = parseServiceInfo(dataJson);
                                    if (info != null && listener != null) {
                                        error = false;
                                        listener.onParceResult(1, info);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            LeLog.w(TAG, e);
                        }
                    }
                }
                if (error) {
                    LeLog.d(TAG, "Cloud PinCode parce Error:" + para.out.getResult());
                    if (listener != null) {
                        listener.onParceResult(0, null);
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask(para, listenerRequest);
    }

    /**
     * optString yields an empty string for a missing key, so this never returns null and a reply
     * without ports still gives an info with empty port values.
     */
    private static LelinkServiceInfo parseServiceInfo(JSONObject dataJson) {
        String ip = dataJson.optString("ip");
        String raop_port = dataJson.optString("raop_port");
        String airplay_port = dataJson.optString("airplay_port");
        String mirror_port = dataJson.optString("mirror_port");
        String link_port = dataJson.optString("link_port");
        String agent_port = dataJson.optString("agent_port");
        String remote_port = dataJson.optString("remote_port");
        String mac = dataJson.optString("mac");
        String version = dataJson.optString("version");
        String tmp = dataJson.optString("tmp");
        String hostname = dataJson.optString("hostname");
        String name = dataJson.optString("name");
        String extendStr = dataJson.optString("extendStr");
        LelinkServiceInfo serviceInfo = new LelinkServiceInfo();
        serviceInfo.setIp(ip);
        BrowserInfo browserInfo = new BrowserInfo();
        browserInfo.setIp(ip);
        browserInfo.setBrowserType(BrowserInfo.TYPE_LELINK);
        browserInfo.setServiceType(3);
        browserInfo.setSourceType(1);
        // The reply's JSON keys are renamed for the extras map: link_port becomes "lelinkport",
        // airplay_port "airplay", raop_port "raop", mac "devicemac", and so on.
        final Map<String, String> portMap = new HashMap<>();
        portMap.put("ip", ip);
        portMap.put("lelinkport", link_port);
        portMap.put("airplay", airplay_port);
        portMap.put("mirror", mirror_port);
        portMap.put("remote", remote_port);
        portMap.put("raop", raop_port);
        portMap.put("version", version);
        portMap.put("devicemac", mac);
        portMap.put("name", name);
        browserInfo.setExtras(portMap);
        // The ip is set directly above and is then also carried in through the browser info and
        // its extras.
        serviceInfo.updateByBroserInfo(browserInfo);
        return serviceInfo;
    }
}
