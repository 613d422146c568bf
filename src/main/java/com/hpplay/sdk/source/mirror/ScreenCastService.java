/*
 * Android service that owns one running ScreenCastThread and keeps its orientation current.
 * Settings arrive as intent extras with the switch on and are only stored. setMediaProjection and
 * setPlayerListener, reachable through LocalBinder, must be called before startMirror. startMirror
 * picks a mirror source from the receiver's "vv", "htv" and "atv" extras and starts the thread.
 * Accelerometer events then re-read the display rotation and push an orientation mode to the
 * thread, and a failed read pins the mode through ServiceHandler.
 */
package com.hpplay.sdk.source.mirror;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.browse.info.BrowserInfo;

import java.lang.ref.WeakReference;

/**
 * 投屏的服务，使用Service的方式启动投屏线程
 */
public class ScreenCastService extends Service {
    private static final String TAG = "ScreenCastService";
    private static final String WAKE_LOCK_TAG = "com.hpplay.sdk.source.mirrorcast.ScreenCastService";
    //启动ScreenCastService的Intent参数KEY
    public static final String KEY_MIRROR_SWITCH = "mirrorSwtich";
    //投屏服务启动和暂停的状态值
    public static final int SWITCH_ON = 0;
    /**
     * Values of KEY_MIRROR_SWITCH; a missing extra reads as -1 and, like any other value, leaves
     * the service state untouched.
     */
    public static final int SWITCH_OFF = 1;
    public static final String KEY_BROWSER_INFO = "key_browserinfo";
    /**
     * Same preference key as in LelinkMirrorPlayer; it is cleared here when the overlay can't be
     * added.
     */
    public static final String KEY_HAS_WINDOW_PERMISS = "key_has_window_permiss";
    //屏幕方向获取失败后延时发送的消息
    public static final int MSG_STOP_MIRROR = 10;
    //横竖屏
    public static final int MODE_NORMAL = 0;
    /**
     * Only MODE_ROTATED_90 and MODE_ROTATED_180 are sent to the thread in this class.
     */
    public static final int MODE_ROTATED_90 = 1;
    public static final int MODE_ROTATED_180 = 2;
    public static final int MODE_ROTATED_270 = 3;
    public static final int MODE_ROTATED_360 = 4;
    public static final int ORIENTATION_PORTRAIT = 1;
    private ScreenCastThread mirrorSession;
    /**
     * Guards the wake lock, so only the first start intent that is not null acquires it.
     */
    private boolean firstStart = true;
    private PowerManager.WakeLock wakeLock;
    //视频高度
    private int height;
    //视频宽度
    private int width;
    //视频比特率
    private int bitrate;
    private BrowserInfo browserInfo;
    private String sessionId;
    //是否投递语音
    private boolean audioEnabled = false;
    private String uri;
    private String screenCode;
    private SensorManager sensorManager;
    private int sensorType;
    /**
     * Must be set through setMediaProjection before startMirror; each new ScreenCastThread
     * receives it.
     */
    private MediaProjection mediaProjection;
    private ILelinkPlayerListener playerListener;
    private ServiceHandler handler;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private TextView floatView;
    private String deviceName;
    private boolean isPad = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LeLog.d(TAG, "onCreate");
        handler = new ServiceHandler(this);
        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        // The overlay is added before initSensor, which only needs windowManager to be non-null,
        // so the sensor is set up even if adding the view failed.
        addOverlayView();
        isPad = isPadDevice(getApplicationContext());
        initSensor();
    }

    private void initSensor() {
        // The sensor callback reads the rotation from windowManager's display, so the sensor
        // manager is only obtained when that window manager exists.
        if (windowManager != null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensorType = Sensor.TYPE_ACCELEROMETER;
        }
    }

    /**
     * Check if device is tablet
     *
     * @param context the context
     * @return true if device is tablet else false
     */
    public boolean isPadDevice(Context context) {
        // Masks out the screen-size bits; large and xlarge layouts count as a tablet, normal and
        // small do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LeLog.d(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            // Acquired once per service instance; onDestroy releases it.
            if (firstStart) {
                //持有锁 Activity进入后台的时候CPU不进入休眠状态
                firstStart = false;
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
                wakeLock.acquire();
            }

            //处理Service的暂停和启动
            int mirrorSwtich = intent.getIntExtra(KEY_MIRROR_SWITCH, -1);
            if (SWITCH_ON == mirrorSwtich) {
                // SWITCH_ON only stores the settings, and the thread starts on the next
                // startMirror call; missing numbers read as 0.
                browserInfo = intent.getParcelableExtra(KEY_BROWSER_INFO);
                height = intent.getIntExtra(MirrorManagerImpl.HEIGHT_RESOLUTION_KEY, 0);
                width = intent.getIntExtra(MirrorManagerImpl.WIDTH_RESOLUTION_KEY, 0);
                bitrate = intent.getIntExtra(MirrorManagerImpl.BITRATE_KEY, 0);
                audioEnabled = intent.getBooleanExtra(MirrorManagerImpl.AUDIO_ONOFF_KEY, false);
                screenCode = intent.getStringExtra(MirrorManagerImpl.SCREEN_CODE_KEY);
                // The session id uses a literal key rather than a MirrorManagerImpl constant, so
                // the sender must use the same string.
                sessionId = intent.getStringExtra("key_session_id");
                uri = intent.getStringExtra(MirrorManagerImpl.URI_KEY);
            } else if (SWITCH_OFF == mirrorSwtich) {
                // Stops the thread and sensor updates but leaves the service, overlay and wake
                // lock in place.
                stopMirror();
            }
        }
        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LeLog.d(TAG, "onBind");
        // Callers in the same process use it to reach this instance directly.
        return new LocalBinder();
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }


    public void setPlayerListener(ILelinkPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    private void addOverlayView() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        try {
            layoutParams = new WindowManager.LayoutParams();
            // A system-level overlay that takes no focus and no touches; its view is a transparent
            // 1x1 TextView.
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            floatView = new TextView(this.getApplicationContext());
            floatView.setHeight(1);
            floatView.setWidth(1);
            floatView.setBackgroundColor(0x00000000);
            windowManager.addView(floatView, layoutParams);

        } catch (Exception e) {
            LeLog.w(TAG, e);
            // Clearing the flag makes LelinkMirrorPlayer query Settings.canDrawOverlays again on
            // its next check instead of trusting the cache.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.edit().putBoolean(KEY_HAS_WINDOW_PERMISS, false).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal can throw if the view was never added, so the failure is only logged.
        if (windowManager != null && floatView != null) {
            try {
                windowManager.removeViewImmediate(floatView);
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        }

        stopMirror();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    public void startMirror() {
        // Tears down any running thread and sensor registration first, so repeated calls leave a
        // single thread running.
        stopMirror();
        // Without a SWITCH_ON intent there is no receiver, and nothing starts.
        if (browserInfo == null) {
            return;
        }
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(sensorType);
            // Registered again on each start, which also undoes the unregister done by
            // ServiceHandler after a rotation failure.
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        String vv = browserInfo.getExtraInfo().get("vv");
        MirrorInfoProvider provider = null;
        // "vv" is the value LelinkMirrorPlayer stored from the handshake reply. Only "2" selects
        // TvMirrorSource; anything else, including an empty value, selects LegacyMirrorSource.
        if (!TextUtils.isEmpty(vv) && TextUtils.equals(vv, "2")) {
            String htv = browserInfo.getExtraInfo().get("htv");
            // When "htv" is also "2", the screen code and an orientation taken from "atv" are
            // passed too: "1" gives 1, "2" gives 2, and "0", any other text or a missing value
            // give 0.
            if (!TextUtils.isEmpty(htv) && htv.equals("2")) {
                int orientation = 0;
                if (!TextUtils.isEmpty(browserInfo.getExtraInfo().get("atv"))) {
                    String atv = browserInfo.getExtraInfo().get("atv");
                    int atv_enable = -1;
                    switch (atv) {
                        case "0":
                            atv_enable = 0;
                            break;
                        case "1":
                            atv_enable = 1;
                            break;
                        case "2":
                            atv_enable = 2;
                            break;
                    }
                    if (atv_enable == 1) {
                        orientation = 1;
                    } else if (atv_enable == 2) {
                        orientation = 2;
                    }
                }
                provider = new TvMirrorSource(getApplicationContext(), browserInfo, width, height, screenCode, orientation, uri);
            } else {
                provider = new TvMirrorSource(getApplicationContext(), browserInfo, width, height, uri);
            }
        } else {
            provider = new LegacyMirrorSource(getApplicationContext(), browserInfo, width, height, screenCode, uri);
        }
        // The thread gets the projection and listener set earlier through the binder methods, and
        // each start builds a new thread.
        mirrorSession = new ScreenCastThread(provider, mediaProjection, playerListener, bitrate, audioEnabled, sessionId);
        mirrorSession.start();
    }

    private static class ServiceHandler extends Handler {
        /**
         * A weak reference lets a queued delayed message run after the service is gone without
         * keeping the service in memory.
         */
        private WeakReference<ScreenCastService> ref;

        ServiceHandler(ScreenCastService service) {
            ref = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is handled the same way; clearing the queue first means several
            // failures queued within the same second act only once.
            removeCallbacksAndMessages(null);
            ScreenCastService service = ref.get();
            if (service == null) {
                return;
            }
            if (service.mirrorSession != null) {
                // Pins the orientation at MODE_ROTATED_180 and stops sensor updates, so the mode
                // stays put until the next startMirror.
                service.mirrorSession.setOrientation(MODE_ROTATED_180);
            }
            if (service.sensorManager != null) {
                service.sensorManager.unregisterListener(service.sensorListener);
            }
        }
    }

    private void stopMirror() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (mirrorSession != null) {
            // Released and dropped, so a later startMirror always builds a new thread.
            mirrorSession.release();
            mirrorSession = null;
        }
    }

    public class LocalBinder extends Binder {
        public ScreenCastService getService() {
            return ScreenCastService.this;
        }
    }

    final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int type = event.sensor.getType();
            switch (type) {
                case Sensor.TYPE_ACCELEROMETER:
                    LeLog.d(TAG, "isPad------------->" + isPad);
                    try {
                        // Each accelerometer event re-reads the display rotation instead of using
                        // the sensor values. A phone maps ROTATION_0 and ROTATION_180 to
                        // MODE_ROTATED_90, and ROTATION_90 and ROTATION_270 to MODE_ROTATED_180. A
                        // tablet gets the opposite, so a tablet at ROTATION_0 sends
                        // MODE_ROTATED_180.
                        int rotation = windowManager.getDefaultDisplay().getRotation();
                        switch (rotation) {
                            case Surface.ROTATION_0:
                                LeLog.d(TAG, "--------Surface.ROTATION_0---------");
                                if (mirrorSession != null) {
                                    mirrorSession.setOrientation(isPad ? MODE_ROTATED_180 : MODE_ROTATED_90);
                                }
                                break;
                            case Surface.ROTATION_90:
                                LeLog.d(TAG, "----------Surface.ROTATION_90--------");
                                if (mirrorSession != null) {
                                    mirrorSession.setOrientation(!isPad ? MODE_ROTATED_180 : MODE_ROTATED_90);
                                }
                                break;
                            case Surface.ROTATION_180:
                                LeLog.d(TAG, "----------Surface.ROTATION_180-------");
                                if (mirrorSession != null) {
                                    mirrorSession.setOrientation(isPad ? MODE_ROTATED_180 : MODE_ROTATED_90);
                                }
                                break;
                            case Surface.ROTATION_270:
                                LeLog.d("ROTATION", "-----------Surface.ROTATION_270-------");
                                if (mirrorSession != null) {
                                    mirrorSession.setOrientation(!isPad ? MODE_ROTATED_180 : MODE_ROTATED_90);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                        if (handler != null) {
                            // After a failed read, ServiceHandler pins the orientation one second
                            // later, and repeated failures are merged there.
                            handler.sendEmptyMessageDelayed(MSG_STOP_MIRROR, 1000);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            LeLog.i(TAG, "onAccuracyChanged");
        }
    };
}
