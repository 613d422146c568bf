package com.easefun.polyvsdk;

/**
 * 旧版本的工具类，同{@link PolyvSDKUtil}
 */
@Deprecated
public class SDKUtil extends PolyvSDKUtil {

    /**
     * 旧版本在播放准备完成时保存视频，现在下载由PolyvDownloader完成，此方法不再做事
     */
    @Deprecated
    public static void saveVideo(String path, int flag) {
    }
}
