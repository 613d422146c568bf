package com.hpplay.sdk.source.common.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;

/**
 * Third-party monitors of a push: each monitor address of the cast request is requested once when
 * the push starts.
 */
public class ThirdDataReport {
    private static final String TAG = "ThirdDataReport";

    public void requestMonitor(LelinkPlayerInfo info, String uid, int connectType, String requestId) {
        LeLog.d(TAG, "requestMonitor uid:" + uid + " connectType:" + connectType + " requestId:" + requestId);
        for (String url : info.getMonitors()) {
            AsyncManager.getInstance().exeHttpTask(new AsyncHttpParameter(url, null), null);
        }
    }
}
