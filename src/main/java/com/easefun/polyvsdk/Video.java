/*
 * Keeps old names usable as subclasses of the current value objects: the video info itself, its
 * player skin and its ad material, plus the hls speed type enum. Each constructor passes its
 * arguments unchanged to the parent class. The speed names are used elsewhere: PolyvSDKClient puts
 * SPEED_1_5X's name in front of the 1.5x key file name.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvPlayerVO;
import com.easefun.polyvsdk.vo.PolyvResolutionVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.List;
import java.util.Map;

/**
 * 视频信息，旧版本的名称，同{@link PolyvVideoVO}
 */
public class Video extends PolyvVideoVO {

    /**
     * hls的播放速度
     */
    public enum HlsSpeedType {
        SPEED_1X("1x"),
        /**
         * Example: for vid abc at bitrate 2, download15xKeyToPath names this speed's key
         * 15x_abc_2.
         */
        SPEED_1_5X("15x");

        private final String name;

        HlsSpeedType(String name) {
            this.name = name;
        }

        /**
         * 倍速文件名的前缀和ts请求的speed参数
         */
        public String getName() {
            return name;
        }
    }

    /**
     * 皮肤设置，旧版本的名称，同{@link PolyvPlayerVO}
     */
    public static class Player extends PolyvPlayerVO {
        public Player(boolean haveNewTeaser, String teaserUrl, int teaserShow, int teaserTime) {
            super(haveNewTeaser, teaserUrl, teaserShow, teaserTime);
        }
    }

    /**
     * 广告素材，旧版本的名称，同{@link PolyvADMatterVO}
     */
    public static class ADMatter extends PolyvADMatterVO {
        public ADMatter(PolyvADMatterVO adMatter) {
            // Builds a new object from the six getter values of the given material.
            super(adMatter.getAdId(), adMatter.getLocation(), adMatter.getCataId(), adMatter.getMatterUrl(),
                    adMatter.getAddrUrl(), adMatter.getTimeSize());
        }
    }

    /**
     * The argument order must match the parent constructor exactly. Many neighbouring parameters
     * share a type, such as the runs of int and String, so a swapped pair still compiles.
     */
    public Video(int outBr, String teaserUrl, String swfLink, String hlsLevel, int myBr, int status, int seed, String videoLink,
                 Map<String, String> videoSRT, List<String> mp4, List<PolyvResolutionVO> resolution, int teaserShow, String hlsIndex, List<String> hls, int dfNum,
                 boolean interactiveVideo, List<Long> fileSize, String duration, String title, String firstImage, double ratio, String disableHost,
                 PolyvPlayerVO player, int openDanmu, boolean outflow, Map<String, List<PolyvADMatterVO>> adMatterMap, String validUrl, int settingType,
                 int teaserTime, String enableHost, boolean timeoutFlow, boolean isFromDownload, int fullmp4, List<Long> tsFileSize, String cataTree,
                 long cataId, String hls15XIndex, List<String> hls15X, int seedConst, String hlsIndex2, List<String> hls2, List<String> packageUrl,
                 String keepsource, String playSourceUrl, long sourceFileSize, long timestamp, String aac_link) {
        super(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink, videoSRT, mp4, resolution, teaserShow, hlsIndex, hls, dfNum,
                interactiveVideo, fileSize, duration, title, firstImage, ratio, disableHost, player, openDanmu, outflow, adMatterMap, validUrl,
                settingType, teaserTime, enableHost, timeoutFlow, isFromDownload, fullmp4, tsFileSize, cataTree, cataId, hls15XIndex, hls15X,
                seedConst, hlsIndex2, hls2, packageUrl, keepsource, playSourceUrl, sourceFileSize, timestamp, aac_link);
    }
}
