/*
 * Reads saved playback progress through the SDK client's progress database service. It gives 0 or
 * an empty list when that service is not available.
 */
package com.easefun.polyvsdk.util;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.database.videoProgress.VideoProgressDatabaseService;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

import java.util.ArrayList;

/**
 * <p>
 * package name：com.easefun.polyvsdk.util
 * <p>
 * filename: PolyvVideoProgressDatabaseUtil
 * <p>
 * 功能:视频播放进度工具类
 */
public class PolyvVideoProgressDatabaseUtil {
    /**
     * 获取视频播放进度
     *
     * @param vid
     * @return 进度,无法获得返回0
     */
    public static int getVideoProgress(String vid) {
        VideoProgressDatabaseService videoProgressService = PolyvSDKClient.getInstance().getVideoProgressService();
        // No service and no record for the vid both give 0, so callers cannot tell an unsaved
        // video from one saved at position 0.
        if (videoProgressService == null) {
            return 0;
        } else {
            PolyvVideoProgressVO polyvVideoProgressVO = videoProgressService.getVideoProgress(vid);
            if (polyvVideoProgressVO == null) {
                return 0;
            }
            return polyvVideoProgressVO.getProgress();
        }
    }

    /**
     * 查看全部视频播放进度,如果数据库无法使用，则返回长度为0的LIST
     *
     * @return PolyvVideoProgressVO列表
     */
    public static ArrayList<PolyvVideoProgressVO> listVideoProgress() {
        VideoProgressDatabaseService videoProgressService = PolyvSDKClient.getInstance().getVideoProgressService();
        if (videoProgressService == null) {
            // An empty list when there is no service; otherwise the service's own list is
            // returned.
            return new ArrayList<PolyvVideoProgressVO>(0);
        } else {
            return videoProgressService.listVideoProgress();
        }
    }
}
