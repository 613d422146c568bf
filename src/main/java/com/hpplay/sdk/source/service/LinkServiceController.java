package com.hpplay.sdk.source.service;

import android.content.Context;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.common.cloud.SourceDataReport;
import com.hpplay.sdk.source.player.AirPlayPlayer;
import com.hpplay.sdk.source.player.BaseLelinkPlayer;
import com.hpplay.sdk.source.player.DanmukuClientPlayer;
import com.hpplay.sdk.source.player.DanmukuPlayer;
import com.hpplay.sdk.source.player.DlnaPlayer;
import com.hpplay.sdk.source.push.PublicCastClient;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;

/**
 * Connects to a receiver: asks it for its server info (GET /server-info at the port it was found
 * on), which it answers as "key: value" lines that join what it announced. Its "protocols" name
 * what it speaks ("lelink", "airplay", "im", "dlna"; a receiver that names none is taken for the
 * DLNA renderer that answered the search); the first of those in that order gets its player, and
 * the receiver goes into the pool. A receiver that can't be reached or refuses is told to the
 * listener's onDisconnect with 210013 and its answer's status (0 when none came).
 */
public class LinkServiceController {
    private static final String TAG = "LinkServiceController";
    private static final int CONNECT_FAILED = 210013;
    private final Context context;
    private LelinkServiceInfo serviceInfo;
    private IConnectListener connectListener;

    public LinkServiceController(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setServiceInfo(LelinkServiceInfo info) {
        serviceInfo = info;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    /**
     * Answers the listener on the main thread, or at once when the receiver has no address.
     */
    public void connect() {
        final LelinkServiceInfo info = serviceInfo;
        final IConnectListener listener = connectListener;
        final BrowserInfo browser = info == null ? null : LelinkServicePool.browserInfo(info);
        if (browser == null || browser.getPort() <= 0) {
            LeLog.w(TAG, "no address to connect to: " + info);
            failed(info, listener, 0);
            return;
        }
        Request request = new Request.Builder().url(PublicCastClient.url(browser, "/server-info")).build();
        PublicCastClient.getInstance().send(request, new PublicCastClient.Answer() {
            @Override
            public void onAnswer(int status, String body) {
                if (status != 200) {
                    failed(info, listener, status);
                    return;
                }
                for (String line : body.split("\r?\n")) {
                    browser.putExtraLine(line);
                }
                info.updateByBroserInfo(browser);
                connected(info, browser, listener);
            }
        });
    }

    private void connected(LelinkServiceInfo info, BrowserInfo browser, IConnectListener listener) {
        String protocols = browser.getExtras().get("protocols");
        List<String> spoken = Arrays.asList((protocols == null ? "dlna" : protocols).replace(" ", "").split(","));
        BaseLelinkPlayer player;
        int connectType = SourceDataReport.CONNECT_SN_LELINK;
        if (spoken.contains("lelink")) {
            player = new DanmukuPlayer();
        } else if (spoken.contains("airplay")) {
            player = new AirPlayPlayer();
        } else if (spoken.contains("im")) {
            player = new DanmukuClientPlayer();
            connectType = SourceDataReport.CONNECT_SN_IM;
        } else {
            player = new DlnaPlayer();
            connectType = SourceDataReport.CONNECT_SN_DLNA;
        }
        String reportSessionId = UUID.randomUUID().toString();
        player.init(context, browser, info);
        player.setSessionId(reportSessionId);
        LelinkServicePool.getInstance().add(new ConnectedDevice(info, player, connectType, reportSessionId));
        info.setConnect(true);
        LeLog.i(TAG, "connected " + info.getName() + " over " + player.getClass().getSimpleName());
        if (listener != null) {
            listener.onConnect(info, connectType);
        }
    }

    private static void failed(LelinkServiceInfo info, IConnectListener listener, int status) {
        if (listener != null) {
            listener.onDisconnect(info, CONNECT_FAILED, status);
        }
    }
}
