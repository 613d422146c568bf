package com.easefun.polyvsdk.video;

import android.content.Context;

import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvTokenResult;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.listener.IPolyvVideoTokenRequestListener;

import java.util.ArrayList;

/**
 * 视频对象需要token时，向服务器请求并设置到视频对象
 */
public class PolyvVideoTokenRequestListener implements IPolyvVideoTokenRequestListener {
    private final Context context;
    private final String viewerId;
    private final String viewerName;
    private final String viewerExtra;

    public PolyvVideoTokenRequestListener(Context context, String viewerId, String viewerName, String viewerExtra) {
        this.context = context;
        this.viewerId = viewerId;
        this.viewerName = viewerName;
        this.viewerExtra = viewerExtra;
    }

    @Override
    public boolean requestToken(PolyvVideoVO videoVO, boolean ignoreErrorMessage) {
        PolyvTokenResult result = PolyvVideoUrlUtil.requestToken(context, videoVO.getVid(), viewerId, viewerName, viewerExtra,
                System.currentTimeMillis(), new ArrayList<String>(), new ArrayList<String>());
        if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
            return false;
        }
        videoVO.setTokenVO(result.getToken());
        return true;
    }
}
