/*
 * Handler on its own looper that, once started, runs a single device browse and later reports the
 * uids of the online devices it found. start clears the queue, then schedules init after 2 seconds
 * and the report after 12 seconds. init builds a fresh BrowserManager whose results land in
 * BrowseResultHolder, which keeps only the latest list. The report joins the uid of each online
 * BrowserInfo with commas, passes it to SourceDataReport.relation with no coordinates, and then
 * notifies the OnReportListener. release drops pending work, releases the browser and quits the
 * looper, after which start has no effect.
 */
package com.hpplay.sdk.source.browse.impl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.utils.LeLog;
import com.hpplay.common.utils.NetworkUtil;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.common.cloud.SourceDataReport;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RelationHandler extends Handler {
    public static final String TAG = "LelinkRelationHandler";
    private static final int MSG_INIT = 0;
    private static final int MSG_REPORT = 1;
    private Context context;
    private BrowseResultHolder browseListener;
    private BrowserManager browserManager;
    private OnReportListener reportListener;

    /**
     * The context is used both to build the browser in init and to look up the network type when
     * reporting.
     */
    RelationHandler(Context context, Looper looper) {
        super(looper);
        this.context = context;
    }

    public void setReportListener(OnReportListener reportListener) {
        this.reportListener = reportListener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_INIT:
                init(context);
                break;
            case MSG_REPORT:
                report();
                break;
        }
    }

    private void init(Context context) {
        LeLog.d(TAG,"init");
        browseListener = new BrowseResultHolder();
        // Any earlier browser is released before it is replaced, so if init runs again only one
        // browser stays active.
        if (browserManager != null) {
            browserManager.release();
        }
        browserManager = new BrowserManager(context, true);
        browserManager.initBrowser();
        browserManager.setBrowseListener(browseListener);
        browserManager.browse(1);
    }

    public void start() {
        LeLog.d(TAG,"start");
        removeCallbacksAndMessages(null);
        // The report comes 10 seconds after init to give the browse time to fill the results;
        // calling start again clears the queue first, so both timers restart.
        sendEmptyMessageDelayed(MSG_INIT, TimeUnit.SECONDS.toMillis(2));
        sendEmptyMessageDelayed(MSG_REPORT, TimeUnit.SECONDS.toMillis(12));
    }

    private void report() {
        reportRelation(SourceDataReport.NO_NONE, SourceDataReport.NO_NONE);
    }

    private void reportRelation(double longitude, double latitude) {
        // Null before init has run and after release; the report is then skipped and the listener
        // is not notified.
        if (browseListener == null) {
            LeLog.w(TAG, "IBrowseListenerImpl is null");
            return;
        }
        List<LelinkServiceInfo> results = browseListener.getResults();
        LeLog.d(TAG, "reportRelation:" + results);
        NetworkUtil.NetworkType type = NetworkUtil.getNetworkType(context);
        LeLog.d(TAG, "reportRelation netWorkType:" + type);
        boolean isMobile = false;
        // On 2G, 3G or 4G the results are ignored and an empty uid string is reported, but the
        // report still goes out and the listener is still notified.
        if (type == NetworkUtil.NetworkType.NETWORK_2G || type == NetworkUtil.NetworkType.NETWORK_3G
                || type == NetworkUtil.NetworkType.NETWORK_4G) {
            LeLog.d(TAG, "reportRelation type is mobile");
            isMobile = true;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // For example, a device with online uid "a" and offline uid "b", plus a device with online
        // uid "c", gives "a,c"; a device with several online entries adds each uid, and duplicates
        // are kept.
        if (results != null && !results.isEmpty() && !isMobile) {
            for (Iterator<LelinkServiceInfo> iterator = results.iterator(); iterator.hasNext(); ) {
                LelinkServiceInfo service = iterator.next();
                Map<Integer, BrowserInfo> browserInfos = service.getBrowserInfos();
                if (browserInfos == null || browserInfos.isEmpty()) {
                    continue;
                }
                for (Iterator<Map.Entry<Integer, BrowserInfo>> entries = browserInfos.entrySet().iterator(); entries.hasNext(); ) {
                    Map.Entry<Integer, BrowserInfo> next = entries.next();
                    BrowserInfo browserInfo = next.getValue();
                    String uid = browserInfo.getUid();
                    if (!TextUtils.isEmpty(uid) && browserInfo.isOnline()) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(uid);
                    }
                }
            }
        }
        SourceDataReport.getInstance().relation(stringBuilder.toString(), null, longitude, latitude);
        if (reportListener != null) {
            reportListener.onReport();
        }
    }


    public void release() {
        LeLog.i(TAG, "release");
        removeCallbacksAndMessages(null);
        if (browserManager != null) {
            browserManager.release();
            browserManager = null;
        }
        browseListener = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getLooper().quitSafely();
        } else {
            getLooper().quit();
        }
    }

    /**
     * results holds the list passed to the latest callback, replacing any earlier one, and is null
     * until the first callback.
     */
    private static class BrowseResultHolder implements IBrowseListener {
        private List<LelinkServiceInfo> results;

        List<LelinkServiceInfo> getResults() {
            return results;
        }

        @Override
        public void onBrowse(int resultCode, List<LelinkServiceInfo> list) {
            LeLog.d(TAG, "onSuccess resultCode:" + resultCode + "size:" + (list == null ? 0 : list.size()));
            results = list;
        }

    }

    public interface OnReportListener {
        void onReport();
    }

}
