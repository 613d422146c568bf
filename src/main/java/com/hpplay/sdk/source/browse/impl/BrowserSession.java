/*
 * Runs one browse adapter on the looper this handler is bound to, turning posted messages into
 * adapter calls: start browsing, add a service, or tear the adapter down and quit the looper. A
 * weakly linked forwarder is registered as the adapter's listener; it records each added service
 * in the session's list and passes added and alive events to a delegate set through setListener.
 * Two shutdown paths exist: stopBrowsing stops the adapter and posts MSG_RELEASE
 * (adapter.destroy), while release posts MSG_RELEASE_ASYNC (adapter.release). Both end by clearing
 * the queue and quitting the looper, so a session cannot browse again afterwards.
 */
package com.hpplay.sdk.source.browse.impl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.adapter.BrowserAdapter;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.browse.listener.ServiceListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BrowserSession extends Handler {
    private static final String TAG = "BrowserSession";
    public static final String TAG_LELINK = "LelinkBrowserSession";
    public static final String TAG_DLNA = "DLNABrowserSession";
    public static final String TAG_IM = "IMBrowserSession";
    //浏览
    public static final int MSG_BROWSE_START = 1;
    public static final int STATE_BROWSING = 1;
    public static final int MSG_RELEASE_ASYNC = 3;
    public static final int MSG_RELEASE = 4;
    public static final int MSG_ADD_SERVICE = 2;
    public static final int ERROR_CODE = -2500;
    private static final int MAX_RETRY_COUNT = 3;
    private static final int DEFAULT_TIMEOUT_COUNT = 4;
    private Context context;
    private BrowserAdapter adapter;
    private List<BrowserInfo> services;
    private WeakListenerForwarder listenerProxy;

    /**
     * The forwarder is registered with the adapter before any delegate exists, so services added
     * before setListener are still stored in services but are not passed on.
     */
    BrowserSession(Context context, Looper looper, BrowserAdapter adapter) {
        super(looper);
        this.context = context;
        this.adapter = adapter;
        services = new ArrayList<>();
        listenerProxy = new WeakListenerForwarder(this);
        adapter.setServiceListener(listenerProxy);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_BROWSE_START:
                startAdapter();
                break;
            case MSG_ADD_SERVICE:
                addService((BrowserInfo) msg.obj);
                break;
            case MSG_RELEASE_ASYNC:
                releaseAsync();
                break;
            case MSG_RELEASE:
                releaseAndQuit();
                break;
        }
    }

    protected void setListener(ServiceListener listener) {
        if (listenerProxy != null) {
            listenerProxy.setDelegate(listener);
        }
    }

    /**
     * 浏览
     */
    private void startAdapter() {
        if (adapter != null) {
            adapter.browse();
        }
    }

    public void addService(BrowserInfo info) {
        // info must not be null, since getType is called on it for the log before the adapter
        // check.
        LeLog.d(TAG, "alive adapter:" + (adapter == null) + " info type:" + info.getType());
        if (adapter != null) {
            adapter.addService(info);
        }
    }

    /**
     * 暂停/停止 浏览 为了保证后续释放执行在当前会话线程中
     */
    protected void stopBrowsing() {
        if (adapter != null) {
            adapter.stopBrowse();
        }
        setListener(null);
        // Release is posted rather than run here, so destroy and the looper quit happen on the
        // session thread after messages already queued ahead of it.
        sendEmptyMessage(MSG_RELEASE);
    }

    protected void releaseAndQuit() {
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        // Pending messages are dropped once the adapter is gone; quitSafely on API 18 and later
        // still lets messages already due run, while quit on older versions discards them all.
        removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getLooper().quitSafely();
        } else {
            getLooper().quit();
        }
    }

    protected synchronized void release() {
        LeLog.i(TAG, "release");
        // Only the post happens here; adapter.release waits for the looper to reach
        // MSG_RELEASE_ASYNC, whereas stopWaiting and the listener reset take effect at once on the
        // caller's thread.
        sendEmptyMessage(MSG_RELEASE_ASYNC);
        if (adapter != null) {
            adapter.stopWaiting();
        }
        setListener(null);
    }

    private synchronized void releaseAsync() {
        LeLog.i(TAG, "releaseAsync");
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getLooper().quitSafely();
        } else {
            getLooper().quit();
        }
    }

    /**
     * Holds the session only through a WeakReference, so the adapter keeping this listener does
     * not keep the session reachable; once the session is collected, added events are ignored.
     */
    private static class WeakListenerForwarder implements ServiceListener {
        private WeakReference<BrowserSession> ownerRef;
        private ServiceListener delegate;

        WeakListenerForwarder(BrowserSession owner) {
            ownerRef = new WeakReference<>(owner);
        }

        private void setDelegate(ServiceListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void serviceAdded(BrowserInfo info) {
            if (ownerRef == null){
                return;
            }
            BrowserSession owner = ownerRef.get();
            if (owner == null){
                return;
            }
            // Each added event appends, with no duplicate check: the same info reported twice is
            // stored twice.
            if (owner.services != null){
                owner.services.add(info);
            }
            if (delegate != null) {
                delegate.serviceAdded(info);
            }
        }

        /**
         * Removals are not forwarded and leave the entry in services.
         */
        @Override
        public void serviceRemoved(BrowserInfo info) {
        }

        @Override
        public void serviceAlive(BrowserInfo service) {
            if (delegate != null) {
                delegate.serviceAlive(service);
            }
        }
    }
}
