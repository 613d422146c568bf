/*
 * Abstract base for a player that drives playback on one cast receiver. It holds the media
 * description, the Android context, the browse record and the receiver's service info, and leaves
 * the transport controls (start, pause, seek, volume, stop) to subclasses. Callers set the
 * receiver with init() and the media with setDataSource() before starting; init() also opens the
 * default shared preferences that saveReportPushDevice() writes to. Capability queries and the
 * optional hooks default to false or to doing nothing, and release() drops every shared reference.
 */
package com.hpplay.sdk.source.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.bean.DanmukuBean;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.common.cloud.SourceDataReport;

/**
 * 连接投屏设备控制播放链接的基类
 */
public abstract class BaseLelinkPlayer {

    private static final String TAG = "BaseLelinkPlayer";
    /**
     * The values are distinct but not in lifecycle order (paused 3, loading 4, playing 5), so
     * compare them only for equality.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_PLAYING = 5;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_LOADING = 4;
    /**
     * Set by setDataSource(). reportPushSend() only reports while it is non-null, and
     * LelinkPlayerImpl reads it to pick the DLNA report type.
     */
    public LelinkPlayerInfo playerInfo;
    public Context context;
    public SharedPreferences preferences;
    public BrowserInfo serviceBrowser;
    public LelinkServiceInfo serviceInfo;
    /**
     * setSessionId() writes both ids together, and the report calls use reportSessionId.
     */
    protected String sessionId;
    protected String reportSessionId;
    private String deviceTag;

    public void setDataSource(LelinkPlayerInfo info) {
        playerInfo = info;
    }

    /**
     * Must run before saveReportPushDevice(), which silently does nothing while preferences or
     * serviceInfo is null.
     */
    public void init(Context context, BrowserInfo info, LelinkServiceInfo serviceInfo) {
        this.context = context;
        this.serviceBrowser = info;
        this.serviceInfo = serviceInfo;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void saveReportPushDevice() {
        if (preferences != null && serviceInfo != null) {
            // Stores the encoded service info and the current epoch milliseconds joined by '@', as
            // "<encoded info>@<millis>". apply() commits the write asynchronously.
            preferences.edit().putString("extra_report_push_device",
                    serviceInfo.encode().toString() + '@' + System.currentTimeMillis()).apply();
        }
    }

    public void setSessionId(String id) {
        this.sessionId = id;
        this.reportSessionId = id;
    }

    /**
     * Package-private. LelinkPlayerImpl tags a device's player with the mirror URI it generates
     * when a mirror push starts.
     */
    String getDeviceTag() {
        return deviceTag;
    }

    void setDeviceTag(String tag) {
        deviceTag = tag;
    }

    public abstract void start();

    public abstract void pause();

    public abstract void setPlayerListener(ILelinkPlayerListener listener);

    public void prepare() {
    }

    public abstract void resume();

    public void reset() {
    }

    public abstract void seekTo(int progress);

    public abstract void setVolume(int volume);

    public abstract void addVolume();

    public abstract void subVolume();

    public abstract void stop();

    /**
     * Every capability query answers false unless a subclass overrides it. LelinkPlayerImpl
     * overrides all seven by inspecting the player of the matching connected device.
     */
    public boolean canPlayLocalPhoto(LelinkServiceInfo info) {
        return false;
    }

    public boolean canPlayLocalVideo(LelinkServiceInfo info) {
        return false;
    }

    public boolean canPlayLocalAudio(LelinkServiceInfo info) {
        return false;
    }

    public boolean canPlayOnliePhoto(LelinkServiceInfo info) {
        return false;
    }

    public boolean canPlayOnlieVideo(LelinkServiceInfo info) {
        return false;
    }

    public boolean canPlayOnlieAudio(LelinkServiceInfo info) {
        return false;
    }

    public boolean canPlayScreen(LelinkServiceInfo info) {
        return false;
    }

    /**
     * 发送弹幕到电视端
     */
    public void sendDanmuku(DanmukuBean danmuInfo) {
    }

    /**
     * 弹幕显示到电视端
     */
    public void displayDanmuku(DanmukuBean info) {

    }

    /**
     * Reports a successful push for connectType under reportSessionId, and skips the report when
     * no data source has been set.
     */
    protected void reportPushSend(int connectType) {
        LeLog.d(TAG, "reportPushSend linkeType:" + connectType + " mReportSessionId : " + reportSessionId);
        if (playerInfo != null) {
            SourceDataReport.getInstance().onPushSend(reportSessionId, connectType, SourceDataReport.STATUS_SUCCESS, null, null);
        }
    }

    /**
     * Nulls the shared references, so init() and setDataSource() must be called again before the
     * instance is reused.
     */
    public void release() {
        playerInfo = null;
        serviceBrowser = null;
        context = null;
        serviceInfo = null;
        preferences = null;
    }

    public void destroy() {

    }

    public void clear() {

    }

    public void onComplete() {

    }

    public void flush() {

    }

    public void onFailure() {

    }

    public void close() {

    }


}
