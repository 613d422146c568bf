/*
 * Facade over the pool of connected receivers that routes media pushes and playback controls to
 * their protocol-specific players. setDataSource() resolves, or connects, the target device and
 * then calls start(). start() pushes either to the one selected player or, when the media names no
 * device, to every connected device. The control methods follow the same split: they act on the
 * selected player when one is set, and otherwise on each connected device. The selected player and
 * device are shared state that connect() clears. The capability checks find the matching pooled
 * device and judge by its player's class.
 */
package com.hpplay.sdk.source.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayer;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.IRelevantInfoListener;
import com.hpplay.sdk.source.api.InteractiveAdListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.bean.DanmukuBean;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.common.cloud.SourceDataReport;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.protocol.RelevantInfoManager;
import com.hpplay.sdk.source.proxy.LocalMediaProxy;
import com.hpplay.sdk.source.push.PublicCastClient;
import com.hpplay.sdk.source.service.ConnectedDevice;
import com.hpplay.sdk.source.service.LelinkServicePool;
import com.hpplay.sdk.source.service.LinkServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LelinkPlayerImpl extends BaseLelinkPlayer implements ILelinkPlayer {

    private static final String TAG = "LelinkPlayerImpl";
    private ILelinkPlayerListener playerListener;
    private LelinkPlayerInfo dataSource = null;
    private LelinkServicePool servicePool;
    private BaseLelinkPlayer player;
    private ConnectedDevice connectedDevice;
    private InteractiveAdListener interactiveAdListener;
    private IConnectListener connectListener;
    private SharedPreferences sharedPreferences;

    /**
     * Keeps only the application context so the facade does not hold a caller's Activity. The pool
     * must be initialised before getInstance() is read. Base init() is not called here, so the
     * capability checks read sharedPreferences instead.
     */
    public LelinkPlayerImpl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't not be null");
        }
        this.context = context.getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        LelinkServicePool.init(this.context);
        servicePool = LelinkServicePool.getInstance();
        LocalMediaProxy.init();
        PublicCastClient.init(this.context);

    }

    @Override
    public void setInteractiveAdListener(InteractiveAdListener listener) {
        interactiveAdListener = listener;
        PublicCastClient.getInstance().setInteractiveAdListener(listener);
    }

    @Override
    public void onAdShow(AdInfo adInfo, int position) {
        if (adInfo != null) {
            AdInfo subAdInfo = adInfo.getSubCreative();
            int subId = 0;
            if (subAdInfo != null) {
                subId = subAdInfo.getCreativeId();
            }
            SourceDataReport.getInstance().onInteractiveAdEvent(SourceDataReport.SN_INTERACTION_SHOW, adInfo.getCreativeId(), subId, adInfo.getAdSessionId(), 0, position, "10");
        } else {
            LeLog.w(TAG, "onAdShow adinfo is null");
        }
    }

    @Override
    public void onAdClosed(AdInfo adinfo, int closeType, int duration) {
        if (adinfo != null) {
            AdInfo subAdInfo = adinfo.getSubCreative();
            int subId = 0;
            if (subAdInfo != null) {
                subId = subAdInfo.getCreativeId();
            }
            SourceDataReport.getInstance().onInteractiveAdEvent(SourceDataReport.SN_INTERACTION_CLOSED, adinfo.getCreativeId(),
                    subId, adinfo.getAdSessionId(), closeType, duration, "10");
        } else {
            LeLog.w(TAG, "onAdClosed adinfo is null");
        }
    }

    @Override
    public void setDataSource(LelinkPlayerInfo data) {
        // A null argument throws before any state changes, so the previous data source remains in
        // effect.
        if (data == null) {
            throw new IllegalArgumentException("LelinkPlayerInfo can't be null");
        }
        dataSource = data;
        //其他投屏形式不处理直接返回
        if (dataSource.getType() == 2) {
            return;
        }
        // A local file with no URL gets a URL from the local media proxy, so receivers fetch it
        // over the network. A source that already has a URL keeps it.
        if (!TextUtils.isEmpty(data.getLocalPath()) && TextUtils.isEmpty(data.getUrl())) {
            data.setUrl(LocalMediaProxy.getInstance().createUrl(data.getLocalPath()));
        }
        LeLog.d(TAG, "player url ---> " + data.getUrl());
        /**
         * 1.判断点击的是否需要重连的设备 即：是否需要重新push
         * 2.判断设备状态   如果设备是断开的则 重新进行push
         * 3.重新push
         */
        if (data.getLelinkServiceInfo() != null) {
            // The current player is reused only while it exists and its device is still connected
            // and matches the requested receiver (compared with the non-strict flag). Otherwise
            // the pool is consulted again.
            if (player == null || connectedDevice == null || !connectedDevice.isConnected() || !servicePool.isSameDevice(data.getLelinkServiceInfo(), connectedDevice.getServiceInfo(), false)) {
                connectedDevice = servicePool.getConnectedDevice(data.getLelinkServiceInfo());
                if (connectedDevice == null || connectedDevice.getPlayer() == null) {
                    // The device has no player yet, so it connects first. The early return below
                    // skips the fan-out loop at the end, and playback begins from onConnect
                    // instead.
                    player = null;
                    LinkServiceController controller = new LinkServiceController(context);
                    controller.setServiceInfo(data.getLelinkServiceInfo());
                    controller.setConnectListener(new IConnectListener() {
                        @Override
                        public void onConnect(LelinkServiceInfo info, int type) {
                            List<ConnectedDevice> devices = servicePool.getConnectedDevices();
                            if (devices.size() > 0) {
                                // Takes the last entry of the pool's connected list as the device
                                // that just connected.
                                connectedDevice = devices.get(servicePool.getConnectedDevices().size() - 1);
                                player = connectedDevice.getPlayer();
                                LeLog.d(TAG, "connectType-->" + connectedDevice.getConnectType());
                                if (player != null) {
                                    player.setDataSource(dataSource);
                                    start();
                                }
                            }
                            LeLog.d(TAG, "connect success --> " + connectedDevice.getConnectType());
                        }

                        @Override
                        public void onDisconnect(LelinkServiceInfo info, int errorType, int extra) {
                            if (connectedDevice != null) {
                                LeLog.d(TAG, "connect failed --> " + connectedDevice.getConnectType());
                                // Reports the push as failed under the device's report session and
                                // then notifies the playback listener. No retry is attempted.
                                SourceDataReport.getInstance().onPushSend(connectedDevice.getReportSessionId(),
                                        SourceDataReport.CONNECT_SN_LELINK, SourceDataReport.STATUS_FAILURE, String.valueOf(210013), null);
                            }
                            if (playerListener != null) {
                                playerListener.onError(210010, 210013);
                            }
                        }
                    });
                    controller.connect();
                    return;
                } else {
                    player = connectedDevice.getPlayer();
                    player.setDataSource(dataSource);
                    start();
                }
            } else {
                player.setDataSource(dataSource);
                start();
            }
        }
        // Every pooled player receives the data source, including when the media names no
        // receiver. start()'s multi-device branch relies on this, because it starts each device's
        // player without setting the source itself.
        List<ConnectedDevice> list = servicePool.getConnectedDevices();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPlayer() != null) {
                list.get(i).getPlayer().setDataSource(dataSource);
            }
        }
    }

    @Override
    public void setPlayerListener(ILelinkPlayerListener listener) {
        playerListener = listener;
    }

    @Override
    public void start() {
        // start() needs setDataSource() to have run first; otherwise it throws.
        if (dataSource == null) {
            throw new IllegalArgumentException("LelinkPlayerInfo can't be null");
        }
        LeLog.i(TAG, "LelinkPlayerImpl start");
        if (dataSource.getType() == 2) {
            String mirrorUri = SourceDataReport.createMirrorUri();
            List<ConnectedDevice> devices = servicePool.getConnectedDevices();
            // Only the first device matching the source's receiver is used. The loop breaks even
            // when that device has no player, so nothing is pushed in that case.
            for (ConnectedDevice device : devices) {
                if (servicePool.isSameDevice(dataSource.getLelinkServiceInfo(), device.getServiceInfo(), false)) {
                    BaseLelinkPlayer baseLelinkPlayer = device.getPlayer();
                    if (baseLelinkPlayer != null) {
                        baseLelinkPlayer.setDeviceTag(mirrorUri);
                        SourceDataReport.getInstance().onMirrorStart(baseLelinkPlayer.reportSessionId, mirrorUri,
                                SourceDataReport.CONNECT_SN_LELINK);
                        // Mirroring proceeds only for DanmukuPlayer or AirPlayPlayer instances.
                        // Any other player gets a failure report and an onError call instead of a
                        // start.
                        if (isDanmukuPlayer(baseLelinkPlayer)) {
                            baseLelinkPlayer.setPlayerListener(playerListener);
                            baseLelinkPlayer.setDataSource(dataSource);
                            baseLelinkPlayer.start();
                        } else {
                            SourceDataReport.getInstance().onMirrorSend(baseLelinkPlayer.reportSessionId, mirrorUri,
                                    SourceDataReport.CONNECT_SN_LELINK, SourceDataReport.STATUS_FAILURE, String.valueOf(211004), null);
                            if (playerListener != null) {
                                playerListener.onError(211000, 211004);
                            }
                        }
                    }
                    break;
                }
            }
        } else {
            List<ConnectedDevice> devices = servicePool.getConnectedDevices();
            // Single-target branch. When the source names a receiver but its player is still null
            // (a connection is pending), neither branch runs and start() does nothing; onConnect
            // calls it again once the player exists.
            if (dataSource != null && dataSource.getLelinkServiceInfo() != null && player != null) {
                if (devices != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).getPlayer() != null) {
                            // Listeners are detached from every pooled player first, so only the
                            // selected player reports to playerListener.
                            devices.get(i).getPlayer().setPlayerListener(null);
                        }
                    }
                }
                player.setPlayerListener(playerListener);
                player.start();
                // The push URI is built from the URL, or from the local path when the URL is
                // empty.
                String name = TextUtils.isEmpty(dataSource.getUrl()) ? dataSource.getLocalPath() : dataSource.getUrl();
                String uri = SourceDataReport.getInstance().createUri(name);
                Session.getInstance().setPushUri(uri);
                LeLog.d(TAG, "sessionId:" + sessionId);
                // A DLNA player without a Lelink id is reported through the DLNA path, and the
                // generic push-start report is skipped so the push is not counted twice.
                if (!reportDlnaPush(player)) {
                    SourceDataReport.getInstance().onPushStart(player.reportSessionId, connectedDevice.getConnectType(), dataSource.getType());
                }
                setThirdPartyMonitor(dataSource, connectedDevice.getServiceInfo().getUid(), connectedDevice.getConnectType(), player.reportSessionId);
                if (interactiveAdListener != null) {
                    LeLog.d(TAG, "start report Interactive Ad");
                    SourceDataReport.getInstance().onPushStartForInteractiveAd(player.reportSessionId);
                }
            } else if (dataSource == null || dataSource.getLelinkServiceInfo() == null) {
                if (dataSource == null) {
                    LeLog.w(TAG, "start mDataSource is null");
                }
                // Multi-target branch. Clearing the selection makes later pause, seek, volume and
                // stop calls broadcast to all connected devices.
                player = null;
                if (devices == null || devices.isEmpty()) {
                    LeLog.w(TAG, "start device list is empty");
                    return;
                }
                String name = TextUtils.isEmpty(dataSource.getUrl()) ? dataSource.getLocalPath() : dataSource.getUrl();
                String uri = SourceDataReport.getInstance().createUri(name);
                Session.getInstance().setPushUri(uri);
                boolean notifyStatus = false;
                int size = devices.size();
                for (int i = 0; i < size; i++) {
                    //将数据推送到设备端
                    ConnectedDevice connectedDevice = devices.get(i);
                    BaseLelinkPlayer baseLelinkPlayer = connectedDevice.getPlayer();
                    // Devices that are disconnected or have no player are skipped entirely.
                    // Devices flagged pushDisabled still get the push-start report but are not
                    // started.
                    if (baseLelinkPlayer != null && connectedDevice.isConnected()) {
                        if (!reportDlnaPush(baseLelinkPlayer)) {
                            SourceDataReport.getInstance().onPushStart(baseLelinkPlayer.reportSessionId, connectedDevice.getConnectType(), dataSource.getType());
                        }
                        if (!connectedDevice.pushDisabled) {
                            setThirdPartyMonitor(dataSource, connectedDevice.getServiceInfo().getUid(), connectedDevice.getConnectType(), baseLelinkPlayer.reportSessionId);
                            if (interactiveAdListener != null) {
                                LeLog.d(TAG, "start report Interactive 2");
                                SourceDataReport.getInstance().onPushStartForInteractiveAd(baseLelinkPlayer.reportSessionId);
                            }
                            baseLelinkPlayer.start();
                            // Each started player is detached, and only the one at the last index
                            // gets playerListener, so a single device drives the callbacks.
                            baseLelinkPlayer.setPlayerListener(null);
                            //如果for循环到了最后一个
                            if (i == devices.size() - 1) {
                                baseLelinkPlayer.setPlayerListener(playerListener);
                                notifyStatus = true;
                            }
                        }
                    }
                }
                // Fallback when the last device was not started (for example it was pushDisabled
                // or disconnected). With three devices where the third is disabled, the first
                // connected device that has a player receives the listener, even if it was not
                // started itself.
                if (!notifyStatus) {
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).getPlayer() != null && devices.get(i).isConnected()) {
                            devices.get(i).getPlayer().setPlayerListener(playerListener);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only for a DlnaPlayer whose browse record has an empty Lelink id, after sending
     * the DLNA push report. The manufacturer comes from the browse extras, or "" when there are
     * none. The caller uses the result to skip onPushStart.
     */
    private boolean reportDlnaPush(BaseLelinkPlayer baseLelinkPlayer) {
        if (baseLelinkPlayer instanceof DlnaPlayer && baseLelinkPlayer.serviceBrowser != null &&
                TextUtils.isEmpty(baseLelinkPlayer.serviceBrowser.getLelinkId())) {
            int type = 0;
            // Reads the given player's data source. Types 101 to 103 pass through unchanged; any
            // other type is reported as 0.
            if (baseLelinkPlayer.playerInfo != null) {
                switch (baseLelinkPlayer.playerInfo.getType()) {
                    case 101:
                        type = 101;
                        break;
                    case 102:
                        type = 102;
                        break;
                    case 103:
                        type = 103;
                        break;
                }
            }
            String manu = baseLelinkPlayer.serviceBrowser.getExtras() != null ? baseLelinkPlayer.serviceBrowser.getExtras().get("manufacturer") : "";
            SourceDataReport.getInstance().onPushDlnaSend(baseLelinkPlayer.reportSessionId, 1,
                    baseLelinkPlayer.serviceBrowser.getName(), manu, type);
            return true;
        }
        return false;
    }

    /**
     * Third-party monitoring is requested only when the source lists at least one monitor;
     * otherwise it only logs.
     */
    private void setThirdPartyMonitor(LelinkPlayerInfo data, String uid, int connectType, String requestId) {
        if (data.getMonitors() != null && data.getMonitors().size() > 0) {
            Session.getInstance().get3rdDataReport().requestMonitor(data, uid, connectType, requestId);
        } else {
            LeLog.i(TAG, "set3rdMonitor monitors is empty");
        }
    }

    @Override
    public void pause() {
        // Acts on the selected player when one exists. Otherwise it pauses every connected device
        // that has a player, which is the state start()'s multi-device branch leaves.
        if (player != null) {
            player.pause();
        } else {
            List<ConnectedDevice> devices = servicePool.getConnectedDevices();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getPlayer() != null && devices.get(i).isConnected()) {
                    devices.get(i).getPlayer().pause();
                }
            }

        }
    }

    @Override
    public void resume() {
        // Uses the same routing as pause(): the selected player, or else every connected device
        // with a player.
        if (player != null) {
            player.resume();
        } else {
            List<ConnectedDevice> devices = servicePool.getConnectedDevices();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getPlayer() != null && devices.get(i).isConnected()) {
                    devices.get(i).getPlayer().resume();
                }
            }
        }
    }

    @Override
    public void seekTo(int progress) {
        // Uses the same routing as pause(). progress is passed through unchanged to each player.
        if (player != null) {
            player.seekTo(progress);
        } else {
            List<ConnectedDevice> devices = servicePool.getConnectedDevices();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getPlayer() != null && devices.get(i).isConnected()) {
                    devices.get(i).getPlayer().seekTo(progress);
                }
            }
        }
    }

    @Override
    public void setVolume(int volume) {
        // Uses the same routing as pause(). The volume value is passed through unchanged to each
        // player.
        if (player != null) {
            player.setVolume(volume);
        } else {
            List<ConnectedDevice> devices = servicePool.getConnectedDevices();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getPlayer() != null && devices.get(i).isConnected()) {
                    devices.get(i).getPlayer().setVolume(volume);
                }
            }
        }
    }

    @Override
    public void addVolume() {
        // Uses the same routing as pause(), stepping the volume up on each target.
        if (player != null) {
            player.addVolume();
        } else {
            List<ConnectedDevice> devices = servicePool.getConnectedDevices();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getPlayer() != null && devices.get(i).isConnected()) {
                    devices.get(i).getPlayer().addVolume();
                }
            }
        }
    }

    @Override
    public void subVolume() {
        // Uses the same routing as pause(), stepping the volume down on each target.
        if (player != null) {
            player.subVolume();
        } else {
            List<ConnectedDevice> devices = servicePool.getConnectedDevices();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getPlayer() != null && devices.get(i).isConnected()) {
                    devices.get(i).getPlayer().subVolume();
                }
            }
        }
    }

    @Override
    public void stop() {
        // Uses the same routing as pause(). The selection and the data source stay set after
        // stopping.
        if (player != null) {
            player.stop();
        } else {
            List<ConnectedDevice> devices = servicePool.getConnectedDevices();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getPlayer() != null && devices.get(i).isConnected()) {
                    devices.get(i).getPlayer().stop();
                }
            }
        }
    }

    @Override
    public void release() {
        // Stops the selected player, shuts down the cast client and local proxy singletons, then
        // releases each pooled device. The player, connectedDevice and dataSource fields are left
        // set.
        if (player != null) {
            player.stop();
        }
        PublicCastClient.getInstance().release();
        LocalMediaProxy.release();
        List<ConnectedDevice> devices = servicePool.getConnectedDevices();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i) != null) {
                devices.get(i).release();
            }
        }
    }

    @Override
    public void sendRelevantInfo(int type, Object... object) {
        // Delegates to the shared RelevantInfoManager singleton, so the call is not tied to this
        // instance's selected device.
        RelevantInfoManager.getInstance().sendRelevantInfo(type, object);
    }

    @Override
    public void setRelevantInfoListener(IRelevantInfoListener listener) {
        RelevantInfoManager.getInstance().setRelevantInfoListener(listener);
    }

    @Override
    public boolean isSupportDanmuku() {
        // Checks DanmukuPlayer or DanmukuClientPlayer on the selected player, then on any pooled
        // player. This is a different pair of classes from isDanmukuPlayer().
        if (player != null && (player instanceof DanmukuPlayer || player instanceof DanmukuClientPlayer)) {
            return true;
        } else {
            if (servicePool.getConnectedDevices() != null && servicePool.getConnectedDevices().size() > 0) {
                for (int i = 0; i < servicePool.getConnectedDevices().size(); i++) {
                    BaseLelinkPlayer devicePlayer = servicePool.getConnectedDevices().get(i).getPlayer();
                    if ((devicePlayer instanceof DanmukuPlayer) || (devicePlayer instanceof DanmukuClientPlayer)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean disConnect(LelinkServiceInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("LelinkServiceInfo can't be null");
        }
        List<ConnectedDevice> devices = servicePool.getConnectedDevices();
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                // Only the first matching device is disconnected and the caller's info is marked
                // as not connected. It returns false when nothing in the pool matches.
                if (servicePool.isSameDevice(devices.get(i).getServiceInfo(), info, false)) {
                    devices.get(i).disconnect();
                    info.setConnect(false);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public synchronized List<LelinkServiceInfo> getConnectLelinkServiceInfos() {
        LeLog.i(TAG, "getConnectLelinkServiceInfos");
        List<ConnectedDevice> devices = servicePool.getConnectedDevices();
        // Builds a fresh snapshot list in pool order, so callers can iterate it while the pool
        // changes. A pooled device with null service info contributes a null entry.
        List<LelinkServiceInfo> infos = new CopyOnWriteArrayList<>();
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                infos.add(devices.get(i).getServiceInfo());
            }
        }
        return infos;
    }

    @Override
    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    @Override
    public void connect(LelinkServiceInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("LelinkServiceInfo can't be null");
        }
        LeLog.i(TAG, "connect service info:" + info);
        // Drops any existing cast-client link and clears the selection, so the next
        // setDataSource() resolves the device again. The connection reports to the listener given
        // through setConnectListener(), or to null if none was set.
        PublicCastClient.getInstance().disconnect();
        player = null;
        connectedDevice = null;
        LinkServiceController controller = new LinkServiceController(context);
        controller.setServiceInfo(info);
        controller.setConnectListener(connectListener);
        controller.connect();
    }


    @Override
    public void sendDanmuku(DanmukuBean info) {
        if (info == null) {
            throw new IllegalArgumentException("DanmukuInfo can't not be null");
        }
        super.sendDanmuku(info);
        // The selected player gets the message first. The loop then skips that same instance so it
        // is not sent twice; when no player is selected, every pooled player receives it.
        if (player != null) {
            player.sendDanmuku(info);
        }
        List<ConnectedDevice> devices = servicePool.getConnectedDevices();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getPlayer() != null && devices.get(i).getPlayer() != player) {
                devices.get(i).getPlayer().sendDanmuku(info);
            }
        }
    }


    @Override
    public boolean canPlayLocalPhoto(LelinkServiceInfo info) {
        return canPlayLocal(info);
    }

    private ConnectedDevice findDevice(LelinkServiceInfo info) {
        try {
            List<ConnectedDevice> devList = servicePool.getConnectedDevices();
            for (int i = 0; i < devList.size(); i++) {
                // Matches with the strict flag, unlike the non-strict comparisons elsewhere. Any
                // exception during the search is logged and treated as not found.
                if (devList.get(i).getServiceInfo() != null && servicePool.isSameDevice(info, devList.get(i).getServiceInfo(), true)) {
                    LeLog.d(TAG, info.toString() + " devList : " + devList.get(i).getServiceInfo().toString());
                    return devList.get(i);
                }
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        return null;
    }

    @Override
    public boolean canPlayLocalVideo(LelinkServiceInfo info) {
        return canPlayLocal(info);
    }

    @Override
    public boolean canPlayLocalAudio(LelinkServiceInfo info) {
        return canPlayLocal(info);
    }

    @Override
    public boolean canPlayOnliePhoto(LelinkServiceInfo info) {
        // Online photo is allowed for any connected player when the stored "key_support_pic" flag
        // is true (default false); otherwise only protocol-capable players qualify.
        return canPlayOnline(info, sharedPreferences.getBoolean("key_support_pic", false));
    }

    @Override
    public boolean canPlayOnlieVideo(LelinkServiceInfo info) {
        // Online video passes true, so any matched device with a player answers yes.
        return canPlayOnline(info, true);
    }

    @Override
    public boolean canPlayOnlieAudio(LelinkServiceInfo info) {
        // Online audio follows the same rule as photo, using the "key_support_audio" preference
        // flag (default false).
        return canPlayOnline(info, sharedPreferences.getBoolean("key_support_audio", false));
    }

    @Override
    public boolean canPlayScreen(LelinkServiceInfo info) {
        // Screen playback requires the matched device's player to be a DanmukuPlayer or
        // AirPlayPlayer. A null info returns false.
        if (info != null) {
            ConnectedDevice device = findDevice(info);
            if (device != null && device.getPlayer() != null && isDanmukuPlayer(device.getPlayer())) {
                return true;
            }
        }
        return false;
    }

    private boolean canPlayLocal(LelinkServiceInfo info) {
        if (info != null) {
            ConnectedDevice device = findDevice(info);
            // Local media needs a DlnaPlayer, DanmukuPlayer or AirPlayPlayer. For example, a
            // device whose player is a DanmukuClientPlayer returns false.
            if (device != null && device.getPlayer() != null &&
                    (device.getPlayer() instanceof DlnaPlayer || isDanmukuPlayer(device.getPlayer()))) {
                return true;
            }
        }
        return false;
    }

    private boolean canPlayOnline(LelinkServiceInfo info, boolean canPlay) {
        if (info != null) {
            ConnectedDevice device = findDevice(info);
            if (device != null && device.getPlayer() != null) {
                // A true canPlay accepts any player. Otherwise the player must be a DanmukuPlayer,
                // AirPlayPlayer or DlnaPlayer, and a device without a player always returns false.
                if (canPlay) {
                    return true;
                }
                if (isDanmukuPlayer(device.getPlayer()) || (device.getPlayer() instanceof DlnaPlayer)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDanmukuPlayer(BaseLelinkPlayer player) {
        // Groups DanmukuPlayer with AirPlayPlayer. Mirroring, screen and local playback use this
        // check, but isSupportDanmuku() does not.
        return player instanceof DanmukuPlayer || player instanceof AirPlayPlayer;
    }
}
