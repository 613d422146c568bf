package com.hpplay.sdk.source.browse.impl;

import android.content.Context;
import android.os.HandlerThread;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.adapter.BrowserAdapter;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.browse.listener.ServiceListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Browses the receivers on the local network through a browse session on its own thread. Each
 * receiver found is kept, one per address and port, and the listener gets the whole list each time
 * it changes; a receiver that does not answer a later browse stays in it, offline.
 */
public class BrowserManager {
    private static final String TAG = "BrowserManager";
    private final Context context;
    private final boolean inner;
    private volatile IBrowseListener browseListener;
    private BrowserSession session;
    private final Map<String, LelinkServiceInfo> services = new LinkedHashMap<>();

    /**
     * An inner manager is the SDK's own (the relation report's): it starts no relation report.
     */
    public BrowserManager(Context context, boolean inner) {
        this.context = context.getApplicationContext();
        this.inner = inner;
    }

    public void initBrowser() {
        if (session != null) {
            return;
        }
        HandlerThread thread = new HandlerThread("browse");
        thread.start();
        session = new BrowserSession(context, thread.getLooper(), new BrowserAdapter());
        session.setListener(serviceListener);
        if (!inner) {
            HandlerThread relationThread = new HandlerThread("relation");
            relationThread.start();
            final RelationHandler relation = new RelationHandler(context, relationThread.getLooper());
            relation.setReportListener(new RelationHandler.OnReportListener() {
                @Override
                public void onReport() {
                    relation.release();
                }
            });
            relation.start();
        }
    }

    public void setBrowseListener(IBrowseListener listener) {
        browseListener = listener;
    }

    /**
     * The type names the kinds of receiver asked for; the one back end here answers for every type.
     */
    public void browse(int type) {
        if (session == null) {
            LeLog.w(TAG, "browse before initBrowser, type:" + type);
            return;
        }
        synchronized (services) {
            for (LelinkServiceInfo service : services.values()) {
                for (BrowserInfo info : service.getBrowserInfos().values()) {
                    info.setOnline(false);
                }
            }
        }
        session.sendEmptyMessage(BrowserSession.MSG_BROWSE_START);
    }

    public void release() {
        browseListener = null;
        if (session != null) {
            session.release();
            session = null;
        }
    }

    private void update(BrowserInfo info) {
        List<LelinkServiceInfo> list;
        synchronized (services) {
            String key = info.getIp() + ":" + info.getPort();
            LelinkServiceInfo service = services.get(key);
            if (service == null) {
                service = new LelinkServiceInfo();
                services.put(key, service);
            }
            service.updateByBroserInfo(info);
            list = new ArrayList<>(services.values());
        }
        IBrowseListener listener = browseListener;
        if (listener != null) {
            listener.onBrowse(IBrowseListener.BROWSE_SUCCESS, list);
        }
    }

    private final ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void serviceAdded(BrowserInfo info) {
            update(info);
        }

        /**
         * The session forwards no removals.
         */
        @Override
        public void serviceRemoved(BrowserInfo info) {
        }

        @Override
        public void serviceAlive(BrowserInfo info) {
            update(info);
        }
    };
}
