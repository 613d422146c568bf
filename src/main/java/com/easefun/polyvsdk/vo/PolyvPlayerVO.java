/*
 * A skin's teaser settings, fixed at construction, plus a check of whether a teaser should be
 * played at all.
 */
package com.easefun.polyvsdk.vo;

import com.easefun.polyvsdk.PolyvSDKUtil;

/**
 * 皮肤设置中的片头
 */
public class PolyvPlayerVO {
    private final boolean haveNewTeaser;
    private final String teaserUrl;
    private final int teaserShow;
    private final int teaserTime;

    /**
     * @param haveNewTeaser 是否有皮肤自己的片头设置
     * @param teaserUrl     片头地址
     * @param teaserShow    是否显示片头
     * @param teaserTime    片头为图片时的持续时间
     */
    public PolyvPlayerVO(boolean haveNewTeaser, String teaserUrl, int teaserShow, int teaserTime) {
        this.haveNewTeaser = haveNewTeaser;
        this.teaserUrl = teaserUrl;
        this.teaserShow = teaserShow;
        this.teaserTime = teaserTime;
    }

    public boolean isHaveNewTeaser() {
        return haveNewTeaser;
    }

    public String getTeaserUrl() {
        return teaserUrl;
    }

    public int getTeaserShow() {
        return teaserShow;
    }

    public int getTeaserTime() {
        return teaserTime;
    }

    /**
     * 显示片头且片头地址是视频或图片时有片头
     */
    public boolean isHaveTeaser() {
        // Both a nonzero teaserShow and a URL that PolyvSDKUtil sees as a video or an image are
        // needed. For example, teaserShow 1 with a URL that is neither gives false. haveNewTeaser
        // and teaserTime take no part in this check.
        return teaserShow != 0 && (PolyvSDKUtil.isVideoUrl(teaserUrl) || PolyvSDKUtil.isImageUrl(teaserUrl));
    }
}
