/*
 * Asks the user for the screen-capture grant from inside the caller's activity. Once the grant is
 * given, it starts ScreenCastService with the mirror's parameters as intent extras and binds to
 * it. The values set through newInstance, setContext, setPlayerListener and startMirror are read
 * only when the grant's result arrives in onActivityResult, so setContext must be called before
 * startMirror. When the binding connects, the connection hands the service the projection and the
 * listener and then tells it to start. stopMirror unbinds and stops the service.
 */
package com.hpplay.sdk.source.mirror;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.common.cloud.SourceDataReport;

/**
 * A fragment without a view, added to the caller's activity, that asks the user for the
 * screen-capture grant. Once it is given, it starts and binds ScreenCastService with the mirror's
 * parameters and hands the service the projection and the listener; a refused grant reaches the
 * listener as error 211000/211001.
 */
public class MirrorPermissionFragment extends Fragment {
    private static final String TAG = "MirrorPermissionFragment";
    private static final int REQUEST_CAPTURE_CODE = 1;
    private Context context;
    private int width;
    private int height;
    private int bitrate;
    private boolean audioEnabled;
    private String sessionId;
    private String uri;
    private String screenCode;
    private BrowserInfo browserInfo;
    private ILelinkPlayerListener playerListener;
    private MediaProjection mediaProjection;
    private boolean bound;

    /**
     * The parameters are stored here, but no context is, so setContext is still needed before
     * startMirror.
     */
    public static MirrorPermissionFragment newInstance(int width, int height, int bitrate, boolean audioEnabled,
                                                       String sessionId, String uri, String screenCode) {
        MirrorPermissionFragment fragment = new MirrorPermissionFragment();
        fragment.updateMirrorParams(width, height, bitrate, audioEnabled, sessionId, uri, screenCode);
        return fragment;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void updateMirrorParams(int width, int height, int bitrate, boolean audioEnabled,
                                   String sessionId, String uri, String screenCode) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.audioEnabled = audioEnabled;
        this.sessionId = sessionId;
        this.uri = uri;
        this.screenCode = screenCode;
    }

    public void setPlayerListener(ILelinkPlayerListener listener) {
        playerListener = listener;
    }

    /**
     * Asks for the grant; the mirror to the receiver starts once it is given.
     */
    public void startMirror(BrowserInfo info) {
        browserInfo = info;
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The user's answer comes back through onActivityResult with this request code.
        // browserInfo is kept so the service intent can carry it then.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for the host's other requests are left alone.
        if (requestCode != REQUEST_CAPTURE_CODE) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // getMediaProjection gives null when the user refused (the result code is not OK), which
        // leads to the failure report and the listener's error below.
        mediaProjection = manager.getMediaProjection(resultCode, data);
        if (mediaProjection == null) {
            LeLog.w(TAG, "screen capture refused");
            SourceDataReport.getInstance().onMirrorSend(sessionId, uri, SourceDataReport.CONNECT_SN_LELINK, SourceDataReport.STATUS_FAILURE,
                    String.valueOf(211001), null);
            if (playerListener != null) {
                playerListener.onError(211000, 211001);
            }
            return;
        }
        Intent intent = new Intent(context, ScreenCastService.class)
                .putExtra(ScreenCastService.KEY_MIRROR_SWITCH, ScreenCastService.SWITCH_ON)
                .putExtra(ScreenCastService.KEY_BROWSER_INFO, browserInfo)
                .putExtra(MirrorManagerImpl.WIDTH_RESOLUTION_KEY, width)
                .putExtra(MirrorManagerImpl.HEIGHT_RESOLUTION_KEY, height)
                .putExtra(MirrorManagerImpl.BITRATE_KEY, bitrate)
                .putExtra(MirrorManagerImpl.AUDIO_ONOFF_KEY, audioEnabled)
                .putExtra(MirrorManagerImpl.SCREEN_CODE_KEY, screenCode)
                .putExtra("key_session_id", sessionId)
                .putExtra(MirrorManagerImpl.URI_KEY, uri);
        // The service is started as well as bound, so it keeps running after an unbind until
        // stopMirror stops it.
        context.startService(intent);
        // A repeated grant rebinds. The earlier binding is dropped first so the fragment holds
        // only one, and bound then records whether the new bind succeeded.
        if (bound) {
            context.unbindService(connection);
        }
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds and stops the service, which ends the mirror.
     */
    public void stopMirror() {
        // unbindService throws for a binding that is not held, hence the flag check and its reset.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        context.stopService(new Intent(context, ScreenCastService.class));
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ScreenCastService service = ((ScreenCastService.LocalBinder) binder).getService();
            // The projection and the listener are handed over before startMirror is called, so
            // they are in place when the service starts.
            service.setMediaProjection(mediaProjection);
            service.setPlayerListener(playerListener);
            service.startMirror();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LeLog.i(TAG, "onServiceDisconnected");
        }
    };
}
