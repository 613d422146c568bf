package com.hpplay.sdk.source.service;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.player.BaseLelinkPlayer;

/**
 * A receiver in the pool: the player that drives it, how it was connected (a
 * SourceDataReport.CONNECT_SN_* type) and the session its reports carry.
 */
public class ConnectedDevice {
    /**
     * Set by the app to keep this device out of pushes to every device.
     */
    public boolean pushDisabled;
    private final LelinkServiceInfo serviceInfo;
    private final BaseLelinkPlayer player;
    private final int connectType;
    private final String reportSessionId;
    private volatile boolean connected = true;

    ConnectedDevice(LelinkServiceInfo serviceInfo, BaseLelinkPlayer player, int connectType, String reportSessionId) {
        this.serviceInfo = serviceInfo;
        this.player = player;
        this.connectType = connectType;
        this.reportSessionId = reportSessionId;
    }

    public boolean isConnected() {
        return connected;
    }

    public LelinkServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public BaseLelinkPlayer getPlayer() {
        return player;
    }

    public int getConnectType() {
        return connectType;
    }

    public String getReportSessionId() {
        return reportSessionId;
    }

    /**
     * Leaves the pool; what the receiver plays goes on.
     */
    public void disconnect() {
        connected = false;
        serviceInfo.setConnect(false);
        LelinkServicePool.getInstance().remove(this);
    }

    /**
     * Disconnects and lets the player go.
     */
    public void release() {
        disconnect();
        player.release();
    }
}
