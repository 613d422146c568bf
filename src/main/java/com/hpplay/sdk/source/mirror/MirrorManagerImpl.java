/*
 * Collects mirror settings and turns resolution and bitrate levels into pixel sizes and bitrate
 * values. It hands them to a view-less MirrorPermissionFragment attached to the caller's activity,
 * and that fragment starts and stops the actual mirroring. The settings are copied into the
 * fragment when startMirror runs, so every setter must be called before it; later changes take
 * effect only on the next startMirror.
 */
package com.hpplay.sdk.source.mirror;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;

import com.hpplay.common.utils.LeLog;
import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.sdk.source.api.ILelinkMirrorManager;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.common.cloud.SourceDataReport;

public class MirrorManagerImpl implements ILelinkMirrorManager {
    private static final String TAG = "MirrorManagerImpl";
    /**
     * Intent extra keys; ScreenCastService reads these same six constants when mirroring is
     * switched on.
     */
    protected static final String BITRATE_KEY = "bitrate_key";
    protected static final String WIDTH_RESOLUTION_KEY = "width_resolution_key";
    protected static final String HEIGHT_RESOLUTION_KEY = "height_resolution_key";
    protected static final String AUDIO_ONOFF_KEY = "audio_onoff_key";
    protected static final String SCREEN_CODE_KEY = "screenCode";
    protected static final String URI_KEY = "uri";
    private Context context;
    private BrowserInfo browserInfo;
    private ILelinkPlayerListener playerListener;
    /**
     * Defaults used when no level is set: 4 * 1024 * 1024 = 4194304 and 720x1280.
     */
    private int bitrate = 4 * 1024 * 1024;
    private int width = 720;
    private int height = 1280;
    private boolean audioEnabled = false;
    private String sessionId;
    private String uri;
    private String screenCode;
    private MirrorPermissionFragment permissionFragment;

    public MirrorManagerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setPlayerListener(ILelinkPlayerListener listener) {
        playerListener = listener;
    }

    @Override
    public void setResolutionLevel(int level) {
        // Every level starts from the current screen size; a level other than 1, 2 or 3 keeps that
        // size unchanged, even if it reads as 0.
        width = ScreenUtil.getScreenWidth(context);
        height = ScreenUtil.getScreenHeight(context);
        if (1 == level) {
            if (width == 0 || height == 0) {
                width = 1080;
                height = 1920;
            }
        } else if (2 == level) {
            if (width == 0 || height == 0) {
                width = 720;
                height = 1280;
            } else {
                // Level 2 scales by two thirds, so 1080x1920 becomes 720x1280; the casts truncate,
                // and 1080x2340 gives 720x1560.
                width = (int) (width / 1.5F);
                height = (int) (height / 1.5F);
            }
        } else if (3 == level) {
            if (width == 0 || height == 0) {
                width = 720;
                height = 1080;
            } else {
                // Level 3 halves each side, so 1080x1920 becomes 540x960.
                width = (int) (width / 2F);
                height = (int) (height / 2F);
            }
        }
    }

    @Override
    public void setBitrateLevel(int level) {
        // Levels 4, 5 and 6 give 7340032, 4194304 and 1048576; any other level keeps the current
        // bitrate.
        if (4 == level) {
            bitrate = 7 * 1024 * 1024;
        } else if (5 == level) {
            bitrate = 4 * 1024 * 1024;
        } else if (6 == level) {
            bitrate = 1 * 1024 * 1024;
        }
    }

    @Override
    public void setSessionId(String sessionid) {
        this.sessionId = sessionid;
    }



    @Override
    public void setScreenCode(String screenCode) {
        this.screenCode = screenCode;
    }



    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }


    @Override
    public void startMirror(Activity activity, BrowserInfo info) {
        browserInfo = info;
        // A missing receiver is reported to SourceDataReport and to the listener as 211000/211001
        // before any fragment is attached.
        if (browserInfo == null) {
            SourceDataReport.getInstance().onMirrorSend(
                    sessionId, uri, SourceDataReport.CONNECT_SN_LELINK, SourceDataReport.STATUS_FAILURE, String.valueOf(211001), null);
            if (playerListener != null) {
                playerListener.onError(211000, 211001);
            }
            return;
        }
        // Below Lollipop, or when the activity is null or finishing, the call returns without
        // reporting anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (activity == null || activity.isFinishing()) {
                LeLog.i(TAG, "startMirror must not null or finishing");
                return;
            }
            permissionFragment = obtainPermissionFragment(activity);
            permissionFragment.startMirror(browserInfo);
        }

    }


    private MirrorPermissionFragment obtainPermissionFragment(Activity activity) {
        MirrorPermissionFragment permissionFragment = findPermissionFragment(activity);
        boolean fragmentNotExisted = permissionFragment == null;
        if (fragmentNotExisted) {
            permissionFragment = MirrorPermissionFragment.newInstance(width, height, bitrate, audioEnabled, sessionId, uri, screenCode);
            permissionFragment.setContext(activity.getApplicationContext());
            FragmentManager fragmentManager = activity.getFragmentManager();
            // Added without a view under a fixed tag, so findPermissionFragment can reuse it on
            // the next start instead of adding a second copy.
            FragmentTransaction transaction = fragmentManager.beginTransaction().add(permissionFragment, "MirrorPermissionFragment");
            // commitNow attaches the fragment synchronously on N and above. Earlier versions
            // commit asynchronously, and executePendingTransactions below forces the add, so the
            // fragment is attached before startMirror is called on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                transaction.commitNow();
            } else {
                transaction.commitAllowingStateLoss();
            }

            fragmentManager.executePendingTransactions();
        } else {
            permissionFragment.setContext(activity.getApplicationContext());
            // A reused fragment still holds the values from the earlier start, so it is given the
            // current settings.
            permissionFragment.updateMirrorParams(width, height, bitrate, audioEnabled, sessionId, uri, screenCode);
        }
        // Set on both paths, so a listener replaced since the last start reaches the fragment.
        permissionFragment.setPlayerListener(playerListener);
        return permissionFragment;
    }

    private MirrorPermissionFragment findPermissionFragment(Activity activity) {
        return (MirrorPermissionFragment) activity.getFragmentManager().
                findFragmentByTag("MirrorPermissionFragment");
    }

    @Override
    public void stopMirror() {
        // Only the fragment from the last successful startMirror is stopped; before that, this
        // does nothing.
        if (permissionFragment != null) {
            permissionFragment.stopMirror();
        }

    }

    @Override
    public void setAudioEnable(boolean enabled) {
        audioEnabled = enabled;
    }

    @Override
    public void release() {

    }
}
