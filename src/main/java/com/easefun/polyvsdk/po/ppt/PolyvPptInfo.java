/*
 * Holds the PPT pages of one video and builds them from JSON shaped like {"ppt":{"page":[...]}}.
 * The string overload parses the text and delegates to the object overload, which delegates to the
 * three-argument one. Each page element is turned back into text and converted by
 * PolyvSDKUtil.fromJson.
 */
package com.easefun.polyvsdk.po.ppt;

import com.easefun.polyvsdk.PolyvSDKUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：ppt对象
 */
public class PolyvPptInfo {
    private final String videoId;
    private final boolean isLocal;
    private final ArrayList<PolyvPptPageInfo> page;

    public PolyvPptInfo(String videoId, boolean isLocal, ArrayList<PolyvPptPageInfo> page) {
        this.videoId = videoId;
        this.isLocal = isLocal;
        this.page = page;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Returns the stored list itself; the constructor does not copy it either, so the caller and
     * this object share it.
     */
    public ArrayList<PolyvPptPageInfo> getPages() {
        return page;
    }

    /**
     * Any exception yields an empty, non-local result with the same videoId, so a caller cannot
     * tell a parse failure from a PPT with no pages.
     */
    public static PolyvPptInfo format2PptInfo(String videoId, String jsonStr) {
        try {
            return format2PptInfo(videoId, new JSONObject(jsonStr));
        } catch (Exception e) {
            return new PolyvPptInfo(videoId, false, new ArrayList<PolyvPptPageInfo>());
        }
    }

    /**
     * Input from this path is always marked as not local.
     */
    public static PolyvPptInfo format2PptInfo(String videoId, JSONObject jsonObj) {
        return format2PptInfo(videoId, jsonObj, false);
    }

    /**
     * If "ppt" or "page" is missing, or is not the expected JSON type, the result has an empty
     * page list instead of an error.
     */
    public static PolyvPptInfo format2PptInfo(String videoId, JSONObject jsonObj, boolean isLocal) {
        ArrayList<PolyvPptPageInfo> list = new ArrayList<>();
        JSONObject obj = jsonObj.optJSONObject("ppt");
        if (obj != null) {
            JSONArray array = obj.optJSONArray("page");
            if (array != null) {
                for (int i = 0, len = array.length(); i < len; i++) {
                    // An element that is not an object gives null here, and toString then throws.
                    // Only the string overload catches that.
                    list.add(PolyvSDKUtil.fromJson(PolyvPptPageInfo.class, array.optJSONObject(i).toString()));
                }
            }
        }
        return new PolyvPptInfo(videoId, isLocal, list);
    }

    @Override
    public String toString() {
        StringBuilder pageBuilder = new StringBuilder();
        // The pages are joined with no separator, and isLocal is left out of the text.
        for (PolyvPptPageInfo pageInfo : getPages()) {
            pageBuilder.append(pageInfo.toString());
        }
        return "PolyvPptInfo{" +
                "videoId='" + videoId + "'" +
                ", page=" + pageBuilder.toString() +
                "}";
    }
}
