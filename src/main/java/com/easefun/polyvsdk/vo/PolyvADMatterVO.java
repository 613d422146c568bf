/*
 * One ad material built from JSON: its id, place, category id, material address, click address and
 * length in seconds. All fields are final once it is built.
 */
package com.easefun.polyvsdk.vo;

import org.json.JSONObject;

/**
 * 广告素材
 */
public class PolyvADMatterVO {
    private final String adId;
    /**
     * Kept as a string, so the values match as "1" or "3", not as numbers.
     */
    private final String location;// 1：片头，3：片尾
    private final long cataId;// 广告所属的分类id
    private final String matterUrl;// 素材地址，图片或视频
    private final String addrUrl;// 点击后打开的地址
    private final int timeSize;// 广告时长，秒

    public PolyvADMatterVO(String adId, String location, long cataId, String matterUrl, String addrUrl, int timeSize) {
        this.adId = adId;
        this.location = location;
        this.cataId = cataId;
        this.matterUrl = matterUrl;
        this.addrUrl = addrUrl;
        this.timeSize = timeSize;
    }

    /**
     * Every key has a default, so absent keys give "" for the strings and 0 for cataid and
     * timesize instead of throwing. The JSON keys are all lower-case, e.g. "matterurl" fills
     * matterUrl.
     */
    public static PolyvADMatterVO fromJSONObject(JSONObject jsonObject) {
        return new PolyvADMatterVO(jsonObject.optString("adid", ""), jsonObject.optString("location", ""),
                jsonObject.optLong("cataid", 0), jsonObject.optString("matterurl", ""),
                jsonObject.optString("addrurl", ""), jsonObject.optInt("timesize", 0));
    }

    public String getAdId() {
        return adId;
    }

    public String getLocation() {
        return location;
    }

    public long getCataId() {
        return cataId;
    }

    public String getMatterUrl() {
        return matterUrl;
    }

    public String getAddrUrl() {
        return addrUrl;
    }

    public int getTimeSize() {
        return timeSize;
    }
}
