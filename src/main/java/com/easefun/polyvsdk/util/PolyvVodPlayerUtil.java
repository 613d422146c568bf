/*
 * Gives the last playback position and its save time for a vid, both read from the stored progress
 * record and both 0 when nothing is stored.
 */
package com.easefun.polyvsdk.util;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.database.videoProgress.VideoProgressDatabaseService;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

/**
 * <p>
 * package name：com.easefun.polyvsdk.util
 * <p>
 * filename: PolyvVodPlayerUtil
 * <p>
 * 功能:点播的工具类
 */

public class PolyvVodPlayerUtil {
    /**
     * 根据vid获取上次播放的位置
     *
     * @param vid
     * @return 上次播放的位置(单位:秒)
     */
    public static int lastPositionWithVid(String vid) {
        // Integer division truncates, e.g. a stored 65999 gives 65. A missing record gives 0.
        return PolyvVideoProgressDatabaseUtil.getVideoProgress(vid) / 1000;
    }

    /**
     * 根据vid获取上次播放的位置的时间戳(单位:毫秒)
     *
     * @param vid
     * @return 上次播放的位置的时间戳
     */
    public static long lastPositionTimestampWithVid(String vid) {
        VideoProgressDatabaseService videoProgressService = PolyvSDKClient.getInstance().getVideoProgressService();
        // Mirrors getVideoProgress: no service or no record returns 0.
        if (videoProgressService == null) {
            return 0L;
        } else {
            PolyvVideoProgressVO polyvVideoProgressVO = videoProgressService.getVideoProgress(vid);
            if (polyvVideoProgressVO == null) {
                return 0L;
            }
            return polyvVideoProgressVO.getSaveTimeMillis();
        }
    }
}
