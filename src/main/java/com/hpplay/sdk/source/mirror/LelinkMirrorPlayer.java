/*
 * Drives a screen-mirroring session toward one receiver: connect keeps the receiver's Lelink
 * BrowserInfo, setDataSource keeps the player settings, and start opens a ProtocolChannel
 * handshake. The handshake reply is parsed for the receiver's "vv" value, which is stored in the
 * BrowserInfo's extra info. checkOverlayPermission then runs on the main thread. Once overlay
 * permission is settled, prepareMirror copies audio, resolution, bitrate, session id and a fresh
 * mirror URI into MirrorManagerImpl and starts it. Failures are reported to SourceDataReport and
 * to the player listener.
 */
package com.hpplay.sdk.source.mirror;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayer;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.IRelevantInfoListener;
import com.hpplay.sdk.source.api.InteractiveAdListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.common.cloud.SourceDataReport;
import com.hpplay.sdk.source.common.utils.HapplayUtils;
import com.hpplay.sdk.source.protocol.ProtocolChannel;
import com.hpplay.sdk.source.protocol.RequestBuilder;
import com.hpplay.sdk.source.protocol.ResponseListener;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LelinkMirrorPlayer implements ILelinkPlayer {
    /**
     * Same key string as ScreenCastService.KEY_HAS_WINDOW_PERMISS; this class sets it to true once
     * overlays are allowed, and that service resets it to false when its overlay can't be added.
     */
    public static final String KEY_HAS_WINDOW_PERMISS = "key_has_window_permiss";
    private static final String TAG = "LelinkMirrorPlayer";
    private static final int REQUEST_OVERLAY_CODE = 1234;
    private Context context;
    private LelinkPlayerInfo playerInfo;
    private ILelinkPlayerListener playerListener;
    private MirrorManagerImpl mirrorManager;
    private BrowserInfo browserInfo;
    /**
     * One channel is reused for every handshake: it is closed before each connect and again when
     * the reply arrives.
     */
    private ProtocolChannel channel = new ProtocolChannel();
    private SharedPreferences preferences;
    private boolean hasWindowPermission;
    /**
     * Taken from SourceDataReport in start; it is sent in the handshake headers, handed to the
     * mirror manager and used in failure reports.
     */
    private String sessionId;
    private Handler handler;


    public LelinkMirrorPlayer(Context context) {
        this.context = context;
        // Bound to the main looper so the overlay check, which may start an activity, runs on the
        // UI thread whatever thread the channel replies on.
        this.handler = new Handler(context.getMainLooper());
        this.mirrorManager = new MirrorManagerImpl(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        LeLog.i(TAG, "LelinkMirrorPlayer");
    }

    @Override
    public void connect(LelinkServiceInfo info) {
        if (info != null) {
            // Only the Lelink entry is kept; when there is none, browserInfo stays null and start
            // does nothing.
            browserInfo = info.getBrowserInfos().get(BrowserInfo.TYPE_LELINK);
        }
    }

    @Override
    public boolean disConnect(LelinkServiceInfo info) {
        return false;
    }

    @Override
    public List<LelinkServiceInfo> getConnectLelinkServiceInfos() {
        return null;
    }

    @Override
    public void setConnectListener(IConnectListener listener) {

    }

    @Override
    public boolean canPlayLocalPhoto(LelinkServiceInfo info) {
        return false;
    }

    @Override
    public boolean canPlayLocalVideo(LelinkServiceInfo info) {
        return false;
    }

    @Override
    public boolean canPlayLocalAudio(LelinkServiceInfo info) {
        return false;
    }

    @Override
    public boolean canPlayOnliePhoto(LelinkServiceInfo info) {
        return false;
    }

    @Override
    public boolean canPlayOnlieVideo(LelinkServiceInfo info) {
        return false;
    }

    @Override
    public boolean canPlayOnlieAudio(LelinkServiceInfo info) {
        return false;
    }

    @Override
    public boolean canPlayScreen(LelinkServiceInfo info) {
        return false;
    }

    @Override
    public boolean isSupportDanmuku() {
        return false;
    }

    @Override
    public void setPlayerListener(ILelinkPlayerListener listener) {
        playerListener = listener;
        // The listener is shared with the mirror manager, which passes it on to the permission
        // fragment.
        mirrorManager.setPlayerListener(listener);
    }

    @Override
    public void setInteractiveAdListener(InteractiveAdListener listener) {
    }

    @Override
    public void setDataSource(LelinkPlayerInfo info) {
        playerInfo = info;
    }

    @Override
    public void start() {
        sessionId = SourceDataReport.getInstance().getSessionId();
        // Mirroring needs an activity for the permission fragment and the overlay request, plus a
        // receiver address; without any of them start returns silently, with no error reported.
        if (playerInfo == null || (playerInfo.getActivity() == null) || browserInfo == null) {
            return;
        }

        sessionId = SourceDataReport.getInstance().getSessionId();
        sendHandshake();
    }

    /**
     * Precondition: playerInfo and browserInfo are set, as start checks. MirrorManagerImpl copies
     * these settings into its fragment when startMirror runs, so every setter has to come before
     * it.
     */
    public void prepareMirror() {
        if (mirrorManager != null) {
            mirrorManager.setAudioEnable(playerInfo.isMirrorAudioEnable());
            mirrorManager.setResolutionLevel(playerInfo.getResolutionLevel());
            mirrorManager.setBitrateLevel(playerInfo.getBitRateLevel());
            mirrorManager.setSessionId(sessionId);
            // A new URI is created for each attempt and travels with the mirror parameters.
            String uri = SourceDataReport.createMirrorUri();
            mirrorManager.setUri(uri);
            mirrorManager.startMirror(playerInfo.getActivity(), browserInfo);
        } else {
            LeLog.w(TAG, "prepareMirror error,LelinkMirrorManager is null");
            reportError(211000, 211001);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void seekTo(int progress) {
    }

    @Override
    public void stop() {
        if (mirrorManager != null) {
            mirrorManager.stopMirror();
        }
    }

    @Override
    public void addVolume() {
    }

    @Override
    public void subVolume() {
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public void release() {
    }

    @Override
    public void onAdShow(AdInfo adInfo, int position) {
    }

    @Override
    public void onAdClosed(AdInfo adInfo, int closeType, int duration) {
    }

    @Override
    public void sendRelevantInfo(int what, Object... obj) {
    }

    @Override
    public void setRelevantInfoListener(IRelevantInfoListener listener) {
    }

    void checkOverlayPermission() {
        // MirrorManagerImpl only starts mirroring on Lollipop and above, so older versions fail
        // here with 211000/211001.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            reportError(211000, 211001);
            return;
        }
        // Before M, overlay permission is granted at install time, so mirroring starts directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            prepareMirror();
        } else {
            // The cached flag skips the system query; it is only true after an earlier successful
            // check here, and ScreenCastService clears it when its overlay fails.
            hasWindowPermission = preferences.getBoolean(KEY_HAS_WINDOW_PERMISS, false);
            if(!hasWindowPermission) {
                if (!Settings.canDrawOverlays(playerInfo.getActivity())) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + playerInfo.getActivity().getPackageName()));
                        // Opens the system overlay settings for this package with request code
                        // 1234, and the result goes to that activity; mirroring is not started on
                        // this path. If the settings screen can't be launched, mirroring goes
                        // ahead without the permission.
                        playerInfo.getActivity().startActivityForResult(intent, REQUEST_OVERLAY_CODE);
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                        prepareMirror();
                    }
                } else {
                    // commit writes synchronously, so the cached flag is persisted before
                    // mirroring starts.
                    preferences.edit().putBoolean(KEY_HAS_WINDOW_PERMISS, true).commit();
                    prepareMirror();
                }
            }else{
                prepareMirror();
            }
        }
    }

    private void sendHandshake() {
        // Closing first drops any earlier, unfinished handshake before reconnecting.
        channel.close();
        channel.connect(browserInfo.getIp(), browserInfo.getPort(), new ProtocolChannel.ResponseCallback() {
            @Override
            public void onResult(String result) {
                // Only a "success" connect result sends the request; any other result goes
                // straight to responseListener, which still continues to the overlay check.
                if (TextUtils.equals(result, "success")) {
                    // The handshake carries no body, so the content length is 0.
                    String request = buildRequest(new RequestBuilder().init(), 0);
                    LeLog.d(TAG, "--->" + request);
                    channel.send(responseListener, request.getBytes());
                } else {
                    responseListener.onResult(result);
                }
            }
        });
    }

    /**
     * Runs both for a reply and for a failed connect. In every case it closes the channel and
     * schedules the overlay check, so mirroring is attempted even after a failed handshake, just
     * without a new "vv".
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResult(String result) {
            channel.close();
            LeLog.i(TAG, "--->" + result);

            // Any text containing "200" counts as success. When parsing fails, an empty string is
            // stored; ScreenCastService treats that like any value other than "2" and picks
            // LegacyMirrorSource.
            if (!TextUtils.isEmpty(result) && result.contains("200")) {
                String mirrorVersion = parseResponse(result.getBytes());
                LeLog.i(TAG, "vv =================--->" + mirrorVersion);
                browserInfo.getExtraInfo().put("vv", mirrorVersion);
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkOverlayPermission();
                    }
                });
            }
        }
    };

    public String parseResponse(byte[] response) {
        String data = new String(response);
        LeLog.i(TAG, data);

        // The bytes are decoded and re-encoded with the default charset, and the bytes
        // HapplayUtils.removeHeader returns are parsed as a property list.
        byte[] mirror = data.getBytes();
        byte[] plist = HapplayUtils.removeHeader(mirror);

        try {
            NSDictionary dict = (NSDictionary) PropertyListParser.parse(plist);
            if (dict != null && dict.containsKey("vv")) {
                // Returns the dictionary's "vv" value as text; a missing key or any of the caught
                // parse errors yields an empty string.
                return dict.get("vv").toString();
            }
        } catch (IOException e) {
            LeLog.w(TAG, e);
        } catch (PropertyListFormatException e) {
            LeLog.w(TAG, e);
        } catch (ParseException e) {
            LeLog.w(TAG, e);
        } catch (ParserConfigurationException e) {
            LeLog.w(TAG, e);
        } catch (SAXException e) {
            LeLog.w(TAG, e);
        }
        return "";
    }

    String buildRequest(RequestBuilder builder, int contentLength) {
        // The device id is "0x" followed by DeviceUtil.getMacNoneColon's value, and the length
        // header is the decimal text of contentLength.
        return builder.newRequest().setUserAgent("HappyCast5,0/500.0").setDeviceId("0x" + DeviceUtil.getMacNoneColon(context)).setSessionId(sessionId)
                .setContentType("application/octet-stream").setContentLength(contentLength + "").build(true);
    }

    private void reportError(int what, int arg) {
        // Records the failure with arg as the error code, then notifies the listener with both
        // values, for example what 211000 and arg 211001.
        SourceDataReport.getInstance().onMirrorSend(
                sessionId, SourceDataReport.createMirrorUri(), SourceDataReport.CONNECT_SN_LELINK,
                SourceDataReport.STATUS_FAILURE, String.valueOf(arg), null);
        if (playerListener != null) {
            playerListener.onError(what, arg);
        }

    }
}
