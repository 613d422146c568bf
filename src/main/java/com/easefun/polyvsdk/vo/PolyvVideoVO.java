/*
 * Turns a video-info JSON object into a flat value holder, then answers size, teaser, advert and
 * token questions from it. fromJSONObject reads every key with a default, builds the lists and
 * maps, passes them to a constructor and then sets the remaining fields through setters.
 * copyToVideo maps the result onto a Video, and the deprecated loadVideo runs
 * PolyvSDKUtil.loadVideoJSON2Video off the main thread and hands the copied result to a listener.
 * Teaser getters prefer the player's settings when it carries a new teaser, and getVideoType,
 * derived from keepsource, seed and fullmp4, picks which size list the size methods read. An
 * encryption token is cached in this object and refreshed through a caller-supplied listener.
 */
package com.easefun.polyvsdk.vo;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.vo.listener.IPolyvVideoTokenRequestListener;
import com.easefun.polyvsdk.vo.listener.PolyvVideoVOLoadedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolyvVideoVO {
    /**
     * Log tag shared by the load, duration and token messages below.
     */
    private static final String TAG = PolyvVideoVO.class.getSimpleName();

    public static final String MODE_VIDEO = "video";
    public static final String MODE_AUDIO = "audio";

    /**
     * Read from "fullmp4"; together with seed it decides getVideoType, where fullmp4 1 with seed 0
     * gives type 2.
     */
    private int fullmp4;
    private String vid;                       // 视频id
    private int outBr;                                    // 非vip码率数量
    private String teaserUrl;                             // 片头片尾的url
    private String swfLink;                               // 播放地址
    private String hlsLevel;                              // 默认的HLS清晰度
    private int myBr;                                     // 码率数量
    private int status;                                   // 状态
    private int seed;                                     // 是否加密(0:不加密 1:加密)
    private String videoLink;                             // 视频链接(MP4格式)
    /**
     * Built as a LinkedHashMap by fromJSONObject, so subtitle entries keep the order the JSON key
     * iterator returned them in.
     */
    private Map<String, String> videoSRT;            // SRT文件链接
    private List<String> mp4;             // mp4文件
    /**
     * Each entry is parsed from a "WIDTHxHEIGHT" string in fromJSONObject.
     */
    private List<PolyvResolutionVO> resolution; // 分辨率
    private int teaserShow;                               // 是否显示片头片尾
    private String hlsIndex;                              // hls的url
    private List<String> hls;             // hls
    private List<String> hls_backup;    //TS 备用CDN列表
    private int dfNum;                                    // 清晰度的个数
    private boolean interactiveVideo;                     // 是否是交互式视频
    /**
     * One size per quality, stored from index 0 while callers pass qualities counted from 1.
     */
    private List<Long> fileSize;          // 文件大小
    private String duration;                              // 时长
    private String title;                                 // 视频标题
    private String firstImage;                            // 视频首帧图地址
    private double ratio;                                 // 视频视频比例
    private String disableHost; // 1不允许其他的host播放该视频
    private PolyvPlayerVO player; // 皮肤设置
    private int openDanmu; // 1：开启弹幕,0：关闭弹幕
    private boolean outflow; // 是否开启流量管理，true表示开启
    /**
     * Keyed by each ad's "location" text; isHaveAdvertFirst reads key "1" and isHaveAdvertLast
     * reads key "3".
     */
    private Map<String, List<PolyvADMatterVO>> adMatterMap; // 广告素材，按location分组
    private String validUrl; // 链接地址的过期时间
    private int settingType; // 水印设置类型
    private int teaserTime; // 当teaserShow为2时，图片持续时间
    private String enableHost; // 白名单的域名
    private boolean timeoutFlow; // 是否超量时不可观看，true表示不可观看
    /**
     * Changed only by the flag given to fromJSONObject, a constructor or setFromDownload.
     */
    private boolean isFromDownload = false; // 是否来自下载的视频
    /**
     * Per-quality segment sizes; when this list is empty, getTsFileSize(int) falls back to
     * fileSize.
     */
    private List<Long> tsFileSize;        // ts文件大小
    /**
     * Category ids parsed from the comma-joined "catatree" text; getCataTree joins them back, and
     * the advert checks match ad categories against this list.
     */
    private List<Long> cataTree;          // 视频分类下的选项
    private long cataId;// 视频分类id
    private String hls15XIndex;// hls Iframe播放的url
    private List<String> hls15X; // hls Iframe
    /**
     * Stays 0 unless the JSON's "seed_const" or a constructor supplies another value.
     */
    private int seedConst = 0; // 是否是预览
    private String hlsIndex2;
    private List<String> hls2;
    private List<String> packageUrl;
    /**
     * The text "1" makes getVideoType return 4, so size lookups switch to sourceFileSize.
     */
    private String keepsource;// 是否保存过源文件
    private String playSourceUrl; // 源文件地址
    private long sourceFileSize; // 源文件大小
    /**
     * Null until set; fromJSONObject fills it only when "cdn_types" is non-empty, using
     * Arrays.asList, which gives a fixed-size list.
     */
    private List<String> cdnTypes; // cdn类型
    private long timestamp;//转码时间戳（用秒表示）
    private String aac_link;//音频地址

    /**
     * Empty list for objects from fromJSONObject, null for objects built by a constructor alone.
     */
    public List<String> getHls_backup() {
        return hls_backup;
    }

    public void setHls_backup(List<String> hls_backup) {
        this.hls_backup = hls_backup;
    }

    public long getHttpTTL() {
        return httpTTL;
    }

    public void setHttpTTL(long httpTTL) {
        this.httpTTL = httpTTL;
    }

    /**
     * Filled from "httpdns-ttl", with 600 when the key is missing.
     */
    private long httpTTL;//httpdns-ttl过期时间

    /**
     * Null when "tsCdns" is absent or empty, otherwise the comma-split list.
     */
    private List<String> tsCdns; //ts 支持的cdn域名
    private List<Videokeyframe> videokeyframes;//视频关键信息点
    private boolean isSecure;//视频是否有加过密
    private long saveTimeMillis;//视频信息保存时间戳
    private String ppt;
    /**
     * From "aac_filesize", -1 when missing; getFileSizeMatchFileType returns it as the audio size.
     */
    private long aac_filesize;

    /**
     * 异步加载视频信息
     * @param vid 视频id
     * @param listener 视频加载完成后的回调
     */
    @Deprecated
    public static void loadVideo(String vid, PolyvVideoVOLoadedListener listener) {
        // The listener receives null when loading or parsing throws, because doInBackground
        // returns null and copyToVideo passes null through.
        new LoadVideoJson(listener).execute(vid);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the listener
     * is always called on the main thread.
     */
    private static class LoadVideoJson extends AsyncTask<String, Void, PolyvVideoVO> {
        private final PolyvVideoVOLoadedListener listener;

        public LoadVideoJson(PolyvVideoVOLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        protected PolyvVideoVO doInBackground(String... params) {
            try {
                return PolyvSDKUtil.loadVideoJSON2Video(params[0]);
            } catch (Exception e) {
                // Any exception is logged with its full message and turned into a null result
                // instead of ending the worker thread.
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                return null;
            }
        }

        @Override
        protected void onPostExecute(PolyvVideoVO video) {
            super.onPostExecute(video);
            // Converts to the legacy Video type before the callback; a null result stays null.
            listener.onloaded(PolyvVideoVO.copyToVideo(video));
        }
    }

    /**
     * 获取文件大小
     *
     * @param bitRate 清晰度，从1开始
     * @return 如果大小不合法，返回-1
     */
    @Deprecated
    public long getFileSize(int bitRate) {
        // bitRate counts from 1: with three sizes, bitRate 2 reads index 1 and bitRate 4 returns
        // -1. Callers pass 1 or more, since 0 passes this check and would index -1.
        if (fileSize.size() >= bitRate) {
            return fileSize.get(bitRate - 1);
        }
        return -1;
    }

    public static PolyvVideoVO fromJSONObject(String vid, JSONObject videoJson) {
        // Same parse with isFromDownload set to false.
        return fromJSONObject(vid, videoJson, false);
    }

    /**
     * Every key is optional: numbers default to 0, strings to "", and each list or map starts
     * empty, so getters see empty collections rather than null, except cdnTypes and tsCdns.
     * Missing keys never throw; malformed "resolution" entries or non-numeric "catatree" text do.
     */
    public static PolyvVideoVO fromJSONObject(String vid, JSONObject videoJson, boolean isFromDownload) {
        int outBr = videoJson.optInt("out_br", 0);
        String teaserUrl = videoJson.optString("teaser_url", "");
        String swfLink = videoJson.optString("swf_link", "");
        String hlsLevel = videoJson.optString("hlsLevel", "");
        int myBr = videoJson.optInt("my_br", 0);
        int status = videoJson.optInt("status", 0);
        int seed = videoJson.optInt("seed", 0);
        int fullmp4 = videoJson.optInt("fullmp4", 0);
        String videoLink = videoJson.optString("videolink", "");
        // Subtitle entries keep the order keys() returned them in; each value is read as text with
        // "" as fallback.
        Map<String, String> videoSRT = new LinkedHashMap<>();
        JSONObject videoSRTJson = videoJson.optJSONObject("video_srt");
        if (videoSRTJson != null) {
            Iterator<String> iterator = videoSRTJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                videoSRT.put(key, videoSRTJson.optString(key, ""));
            }
        }
        List<String> mp4 = new ArrayList<>();
        JSONArray mp4Json = videoJson.optJSONArray("mp4");
        if (mp4Json != null) {
            int jsonLength = mp4Json.length();
            // An empty or missing array leaves the list empty; optString turns non-string entries
            // into text and absent ones into "".
            if (jsonLength != 0) {
                for (int i = 0; i < jsonLength; i++) {
                    mp4.add(mp4Json.optString(i, ""));
                }
            }
        }
        List<PolyvResolutionVO> resolution = new ArrayList<>();
        JSONArray resolutionJson = videoJson.optJSONArray("resolution");
        if (resolutionJson != null) {
            int jsonLength = resolutionJson.length();
            if (jsonLength != 0) {
                for (int i = 0; i < jsonLength; i++) {
                    // Blank entries are skipped rather than stored, so this list can be shorter
                    // than the JSON array.
                    String resolutionStr = resolutionJson.optString(i, "");
                    if (TextUtils.isEmpty(resolutionStr)) {
                        continue;
                    }
                    // Each remaining entry must look like "1280x720", which splits into ["1280",
                    // "720"] and becomes (1280, 720); text without "x" or with non-digits throws
                    // out of this method.
                    String[] resolutionXY = resolutionStr.split("x");
                    PolyvResolutionVO resolutionVO =
                        new PolyvResolutionVO(Integer.parseInt(resolutionXY[0]), Integer.parseInt(resolutionXY[1]));
                    resolution.add(resolutionVO);
                }
            }
        }
        // Top-level teaser settings; the getters use them only when the player has no new teaser.
        int teaserShow = videoJson.optInt("teaser_show", 0);
        String hlsIndex = videoJson.optString("hlsIndex", "");
        List<String> hls = new ArrayList<>();
        JSONArray hlsJson = videoJson.optJSONArray("hls");
        if (hlsJson != null) {
            int jsonLength = hlsJson.length();
            if (jsonLength != 0) {
                for (int i = 0; i < jsonLength; i++) {
                    hls.add(hlsJson.optString(i, ""));
                }
            }
        }
        List<String> hls_backup = new ArrayList<>();
        JSONArray hls_backupJson = videoJson.optJSONArray("hls_backup");
        if (hls_backupJson != null) {
            int jsonLength = hls_backupJson.length();
            if (jsonLength != 0) {
                for (int i = 0; i < jsonLength; i++) {
                    hls_backup.add(hls_backupJson.optString(i, ""));
                }
            }
        }
        int dfNum = videoJson.optInt("df_num", 0);
        boolean interactiveVideo = videoJson.optBoolean("interactive_video", false);
        // optLong with a 0 default keeps positions: a null or non-numeric entry becomes 0 instead
        // of shortening the list, so index i still matches quality i + 1.
        List<Long> fileSize = new ArrayList<>();
        JSONArray fileSizeJson = videoJson.optJSONArray("filesize");
        if (fileSizeJson != null) {
            int jsonLength = fileSizeJson.length();
            if (jsonLength != 0) {
                for (int i = 0; i < jsonLength; i++) {
                    fileSize.add(fileSizeJson.optLong(i, 0));
                }
            }
        }
        String duration = videoJson.optString("duration", "");
        String title = videoJson.optString("title", "");
        String firstImage = videoJson.optString("first_image", "");
        double ratio = videoJson.optDouble("ratio", 0);
        String disableHost = videoJson.optString("disable_host", "");

        Video.Player player;
        JSONObject playerJson = videoJson.optJSONObject("player");
        // The player carries the newer teaser settings only when its object has "teaser_show"; its
        // flag true then makes getTeaserUrl, getTeaserShow, getTeaserTime and isHaveTeaser read
        // from it.
        if (playerJson != null) {
            if (playerJson.has("teaser_show")) {
                String teaser_url = playerJson.optString("teaser_url", "");
                int teaser_show = playerJson.optInt("teaser_show", 0);
                int teaser_time = playerJson.optInt("teaser_time", 0);
                player = new Video.Player(true, teaser_url, teaser_show, teaser_time);
            } else {
                // Without "teaser_show" a placeholder with flag false is stored, so getPlayer() is
                // never null for parsed objects and the getters fall back to the top-level teaser
                // fields.
                player = new Video.Player(false, "", 0, 0);
            }
        } else {
            // Same placeholder when the "player" object is absent altogether.
            player = new Video.Player(false, "", 0, 0);
        }
        int openDanmu = videoJson.optInt("openDanmu", 0);
        boolean outflow = videoJson.optBoolean("outflow", false);
        // Ads are grouped by "location"; an entry without one is grouped under "" and array
        // entries that are not objects are skipped.
        Map<String, List<PolyvADMatterVO>> adMatterMap = new HashMap<>();
        JSONArray adMatterJson = videoJson.optJSONArray("adMatter");
        if (adMatterJson != null) {
            int jsonLength = adMatterJson.length();
            if (jsonLength != 0) {
                for (int i = 0; i < jsonLength; i++) {
                    JSONObject adMatterObject = adMatterJson.optJSONObject(i);
                    if (adMatterObject != null) {
                        String location = adMatterObject.optString("location", "");
                        List<PolyvADMatterVO> adMatterList;
                        // Reuses the list of a location already seen, so two ads with location "1"
                        // end up in one list, in array order.
                        if (adMatterMap.containsKey(location)) {
                            adMatterList = adMatterMap.get(location);
                        } else {
                            adMatterList = new ArrayList<>();
                            adMatterMap.put(location, adMatterList);
                        }
                        adMatterList.add(PolyvADMatterVO.fromJSONObject(adMatterObject));
                    }
                }
            }
        }
        String validUrl = videoJson.optString("validUrl", "");
        int settingType = videoJson.optInt("setting_type", 0);
        int teaserTime = videoJson.optInt("teaser_time", 0);
        String enableHost = videoJson.optString("enable_host", "");
        boolean timeoutFlow = videoJson.optBoolean("timeoutflow", false);
        List<Long> tsFileSize = new ArrayList<>();
        JSONArray tsFileSizeJson = videoJson.optJSONArray("tsfilesize");
        if (tsFileSizeJson != null) {
            int jsonLength = tsFileSizeJson.length();
            if (jsonLength != 0) {
                for (int i = 0; i < jsonLength; i++) {
                    // Same 0 default as filesize, so segment sizes keep their quality positions.
                    tsFileSize.add(tsFileSizeJson.optLong(i, 0));
                }
            }
        }
        // Kept as raw text here; the constructor splits it on commas into Long ids.
        String cataTree = videoJson.optString("catatree", "");
        long cataId = videoJson.optLong("cataid", 0);
        String hls15XIndex = videoJson.optString("hls_15x_Index", "");
        List<String> hls15X = new ArrayList<>();
        JSONArray hls15xJson = videoJson.optJSONArray("hls_15x");
        if (hls15xJson != null) {
            int jsonLength = hls15xJson.length();
            if (jsonLength != 0) {
                for (int i = 0; i < jsonLength; i++) {
                    String hls15x = hls15xJson.optString(i, "");
                    // An entry reading "null" is stored as "", so the list keeps its length and
                    // positions while that value is blank.
                    if ("null".equals(hls15x)) {
                        hls15x = "";
                    }
                    hls15X.add(hls15x);
                }
            }
        }
        int seedConst = videoJson.optInt("seed_const", 0);
        String hlsIndex2 = videoJson.optString("hlsIndex2", "");
        List<String> hls2 = new ArrayList<>();
        JSONArray hls2Json = videoJson.optJSONArray("hls2");
        if (hls2Json != null) {
            int jsonLength = hls2Json.length();
            if (jsonLength != 0) {
                for (int i = 0; i < jsonLength; i++) {
                    hls2.add(hls2Json.optString(i, ""));
                }
            }
        }
        List<String> packageUrl = new ArrayList<>();
        JSONArray packageUrlJson = videoJson.optJSONArray("packageUrl");
        if (packageUrlJson != null) {
            int jsonLength = packageUrlJson.length();
            if (jsonLength != 0) {
                for (int i = 0; i < jsonLength; i++) {
                    packageUrl.add(packageUrlJson.optString(i, ""));
                }
            }
        }
        String keepsource = videoJson.optString("keepsource", "");
        String playSourceUrl = videoJson.optString("play_source_url", "");
        long sourceFileSize = videoJson.optLong("source_filesize", 0);
        //转码时间戳（用秒表示）
        long timestamp = videoJson.optLong("timestamp", 0);
        //音频
        String aac_link = videoJson.optString("aac_link", "");
        // The CDN and ts domain lists arrive as comma-joined text and are split after
        // construction.
        String cdnTypes = videoJson.optString("cdn_types", "");
        String tsCdns = videoJson.optString("tsCdns", "");
        //httpdns-ttl过期时间
        long httpTTL = videoJson.optLong("httpdns-ttl", 600);
        //aac大小
        long aac_filesize = videoJson.optLong("aac_filesize", -1);
        //ppt
        String ppt = videoJson.optString("ppt", "");

        // Each keyframe object reads its fields with 0 or "" defaults; non-object entries are
        // skipped, and an absent array leaves an empty list.
        List<PolyvVideoVO.Videokeyframe> videokeyframes = new ArrayList<>();
        JSONArray videokeyframesJSONArray = videoJson.optJSONArray("videokeyframes");
        if (videokeyframesJSONArray != null) {
            for (int i = 0; i < videokeyframesJSONArray.length(); i++) {
                JSONObject childJSONObject = videokeyframesJSONArray.optJSONObject(i);
                if (childJSONObject != null) {
                    int houts = childJSONObject.optInt("houts");
                    int id = childJSONObject.optInt("id");
                    int minutes = childJSONObject.optInt("minutes");
                    int keytime = childJSONObject.optInt("keytime");
                    int seconds = childJSONObject.optInt("seconds");
                    String keycontext = childJSONObject.optString("keycontext");
                    PolyvVideoVO.Videokeyframe videokeyframe = new PolyvVideoVO.Videokeyframe(houts,id,minutes,keytime,seconds,keycontext);
                    videokeyframes.add(videokeyframe);
                }
            }
        }

        // This constructor takes cataTree as text and has no slot for vid, hls_backup, httpTTL,
        // aac_filesize, the CDN lists, keyframes or ppt, so those are set right after it.
        PolyvVideoVO video = new PolyvVideoVO(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink, videoSRT, mp4, resolution,
            teaserShow, hlsIndex, hls, dfNum, interactiveVideo, fileSize, duration, title, firstImage, ratio, disableHost, player, openDanmu, outflow,
            adMatterMap, validUrl, settingType, teaserTime, enableHost, timeoutFlow, isFromDownload, fullmp4, tsFileSize, cataTree, cataId, hls15XIndex,
            hls15X, seedConst, hlsIndex2, hls2, packageUrl, keepsource, playSourceUrl, sourceFileSize, timestamp,aac_link);
        video.setVid(vid);
        video.setHls_backup(hls_backup);
        video.setHttpTTL(httpTTL);
        video.setAac_filesize(aac_filesize);
        // Splitting "a,b" gives ["a", "b"]; an empty value leaves cdnTypes null rather than an
        // empty list, and tsCdns below follows the same rule.
        if (!TextUtils.isEmpty(cdnTypes)) {
            video.setCdnTypes(Arrays.asList(cdnTypes.split(",")));
        }
        if(!TextUtils.isEmpty(tsCdns)){
            video.setTsCdns(Arrays.asList(tsCdns.split(",")));
        }
        video.setVideokeyframes(videokeyframes);
        video.setPpt(ppt);
        return video;
    }

    public static Video copyToVideo(PolyvVideoVO polyvVideoVO) {
        // Null input gives null, which is how a failed load reaches the loadVideo listener.
        if (polyvVideoVO == null) {
            return null;
        }

        // A fresh Player is built from the same four values, so the Video gets its own player
        // object.
        Video.Player newPlayer = new Video.Player(polyvVideoVO.getPlayer().isHaveNewTeaser(), polyvVideoVO.getPlayer().getTeaserUrl(),
            polyvVideoVO.getPlayer().getTeaserShow(), polyvVideoVO.getPlayer().getTeaserTime());
        // Teaser values go through this object's getters, so when the player holds a new teaser
        // the Video's top-level teaser url, show and time are the player's. getCataTree hands over
        // the comma-joined text, not the list, and lists and maps are passed as the same instances
        // the getters return.
        Video video = new Video(polyvVideoVO.getOutBr(), polyvVideoVO.getTeaserUrl(), polyvVideoVO.getSwfLink(), polyvVideoVO.getHlsLevel(),
            polyvVideoVO.getMyBr(), polyvVideoVO.getStatus(), polyvVideoVO.getSeed(), polyvVideoVO.getVideoLink(), polyvVideoVO.getVideoSRT(),
            polyvVideoVO.getMp4(), polyvVideoVO.getResolution(), polyvVideoVO.getTeaserShow(), polyvVideoVO.getHlsIndex(), polyvVideoVO.getHls(),
            polyvVideoVO.getDfNum(), polyvVideoVO.isInteractiveVideo(), polyvVideoVO.getFileSize(), polyvVideoVO.getDuration(), polyvVideoVO.getTitle(),
            polyvVideoVO.getFirstImage(), polyvVideoVO.getRatio(), polyvVideoVO.getDisableHost(), newPlayer, polyvVideoVO.getOpenDanmu(),
            polyvVideoVO.isOutflow(), polyvVideoVO.getAdMatterMap(), polyvVideoVO.getValidUrl(), polyvVideoVO.getSettingType(), polyvVideoVO.getTeaserTime(),
            polyvVideoVO.getEnableHost(), polyvVideoVO.isTimeoutFlow(), polyvVideoVO.isFromDownload(), polyvVideoVO.getFullmp4(),
            polyvVideoVO.getTsFileSize(), polyvVideoVO.getCataTree(), polyvVideoVO.getCataId(), polyvVideoVO.getHls15XIndex(), polyvVideoVO.getHls15X(),
            polyvVideoVO.getSeedConst(), polyvVideoVO.getHlsIndex2(), polyvVideoVO.getHls2(), polyvVideoVO.getPackageUrl(), polyvVideoVO.getKeepsource(),
            polyvVideoVO.getPlaySourceUrl(), polyvVideoVO.getSourceFileSize(), polyvVideoVO.getTimestamp(),polyvVideoVO.getAacLink());

        video.setVid(polyvVideoVO.getVid());
        // cdnTypes, tsCdns, httpTTL and aac_filesize are read straight from the fields; cdnTypes
        // and tsCdns may be null.
        video.setCdnTypes(polyvVideoVO.cdnTypes);
        video.setTsCdns(polyvVideoVO.tsCdns);
        video.setHls_backup(polyvVideoVO.getHls_backup());
        video.setVideokeyframes(polyvVideoVO.getVideokeyframes());
        video.setHttpTTL(polyvVideoVO.httpTTL);
        video.setAac_filesize(polyvVideoVO.aac_filesize);
        video.setPpt(polyvVideoVO.getPpt());
        return video;
    }

    /**
     * Every field keeps its Java default, apart from isFromDownload false and seedConst 0 from
     * their initializers.
     */
    public PolyvVideoVO() {
    }

    /**
     * @param fullmp4 是否可拖动播放
     * @param vid 视频id
     * @param outBr 非vip码率数量
     * @param teaserUrl 片头片尾的地址
     * @param swfLink 播放地址
     * @param hlsLevel 默认的HLS清晰度
     * @param myBr 码率数量
     * @param status 视频状态
     * @param seed 是否加密，0:不加密，1:加密
     * @param videoLink 视频链接(MP4格式)
     * @param videoSRT SRT文件链接
     * @param mp4 mp4文件的地址
     * @param resolution 分辨率
     * @param teaserShow 是否显示片头片尾
     * @param hlsIndex 默认的ts清晰度下的索引文件
     * @param hls ts清晰度下的索引文件
     * @param dfNum 清晰度的个数
     * @param seedConst 是否是预览
     * @param interactiveVideo 是否是交互式视频
     * @param fileSize 视频加密前的大小
     * @param duration 视频时长，以秒为单位
     * @param title 视频标题
     * @param firstImage 视频第一帧图片
     * @param ratio 视频尺寸
     * @param disableHost 1不允许其他的host播放该视频
     * @param player 视频皮肤设置对象
     * @param openDanmu 是否开启弹幕 1：开启，0：关闭
     * @param outflow 是否开启流量管理，true表示开启
     * @param adMatterMap 广告素材，按location分组
     * @param validUrl 链接地址的过期时间
     * @param settingType 水印设置类型
     * @param teaserTime 当teaserShow为2时，图片持续时间
     * @param enableHost 白名单的域名
     * @param timeoutFlow 是否超量时不可观看，true表示不可观看
     * @param isFromDownload 是否来自下载的视频
     * @param tsFileSize 视频分段的大小
     * @param cataTree 视频分类下的选项
     * @param cataId 视频分类id
     * @param hls15XIndex Iframe 下ts的索引文件
     * @param hls15X Iframe 列表
     * @param hlsIndex2 hlsIndex2地址url
     * @param hls2 hls2地址列表
     * @param packageUrl 视频更换封面的底图
     * @param keepsource 是否保存过源文件
     * @param playSourceUrl 源文件地址
     * @param sourceFileSize 源文件大小
     * @param timestamp 转码时间戳（用秒表示）
     * @param aac_link 音频地址
     * @param cdnTypes cdn类型
     */
    public PolyvVideoVO(int fullmp4, String vid, int outBr, String teaserUrl, String swfLink, String hlsLevel, int myBr, int status,
        int seed, String videoLink, Map<String, String> videoSRT, List<String> mp4, List<PolyvResolutionVO> resolution, int teaserShow, String hlsIndex,
        List<String> hls, int dfNum, int seedConst, boolean interactiveVideo, List<Long> fileSize, String duration, String title, String firstImage,
        double ratio, String disableHost, PolyvPlayerVO player, int openDanmu, boolean outflow, Map<String, List<PolyvADMatterVO>> adMatterMap,
        String validUrl, int settingType, int teaserTime, String enableHost, boolean timeoutFlow, boolean isFromDownload, List<Long> tsFileSize,
        List<Long> cataTree, long cataId, String hls15XIndex, List<String> hls15X, String hlsIndex2, List<String> hls2,
        List<String> packageUrl, String keepsource, String playSourceUrl, long sourceFileSize, long timestamp, String aac_link, List<String> cdnTypes) {
        // Takes the already-split lists directly, including cataTree as Long ids, vid and
        // cdnTypes; it sets no hls_backup, httpTTL, aac_filesize, keyframes or ppt.
        this.fullmp4 = fullmp4;
        this.vid = vid;
        this.outBr = outBr;
        this.teaserUrl = teaserUrl;
        this.swfLink = swfLink;
        this.hlsLevel = hlsLevel;
        this.myBr = myBr;
        this.status = status;
        this.seed = seed;
        this.videoLink = videoLink;
        this.videoSRT = videoSRT;
        this.mp4 = mp4;
        this.resolution = resolution;
        this.teaserShow = teaserShow;
        this.hlsIndex = hlsIndex;
        this.hls = hls;
        this.dfNum = dfNum;
        this.seedConst = seedConst;
        this.interactiveVideo = interactiveVideo;
        this.fileSize = fileSize;
        this.duration = duration;
        this.title = title;
        this.firstImage = firstImage;
        this.ratio = ratio;
        this.disableHost = disableHost;
        this.player = player;
        this.openDanmu = openDanmu;
        this.outflow = outflow;
        this.adMatterMap = adMatterMap;
        this.validUrl = validUrl;
        this.settingType = settingType;
        this.teaserTime = teaserTime;
        this.enableHost = enableHost;
        this.timeoutFlow = timeoutFlow;
        this.isFromDownload = isFromDownload;
        this.tsFileSize = tsFileSize;
        this.cataTree = cataTree;
        this.cataId = cataId;
        this.hls15XIndex = hls15XIndex;
        this.hls15X = hls15X;
        this.hlsIndex2 = hlsIndex2;
        this.hls2 = hls2;
        this.packageUrl = packageUrl;
        this.keepsource = keepsource;
        this.playSourceUrl = playSourceUrl;
        this.sourceFileSize = sourceFileSize;
        this.timestamp = timestamp;
        this.aac_link = aac_link;
        this.cdnTypes = cdnTypes;
    }

    /**
     * @param outBr 非vip码率数量
     * @param teaserUrl 片头片尾的地址
     * @param swfLink 播放地址
     * @param hlsLevel 默认的HLS清晰度
     * @param myBr 码率数量
     * @param status 视频状态
     * @param seed 是否加密，0:不加密，1:加密
     * @param videoLink 视频链接(MP4格式)
     * @param videoSRT SRT文件链接
     * @param mp4 mp4文件的地址
     * @param resolution 分辨率
     * @param teaserShow 是否显示片头片尾
     * @param hlsIndex 默认的ts清晰度下的索引文件
     * @param hls ts清晰度下的索引文件
     * @param dfNum 清晰度的个数
     * @param interactiveVideo 是否是交互式视频
     * @param fileSize 视频加密前的大小
     * @param duration 视频时长，以秒为单位
     * @param title 视频标题
     * @param firstImage 视频第一帧图片
     * @param ratio 视频尺寸
     * @param disableHost 1不允许其他的host播放该视频
     * @param player 视频皮肤设置对象
     * @param openDanmu 是否开启弹幕 1：开启，0：关闭
     * @param outflow 是否开启流量管理，true表示开启
     * @param adMatterMap 广告素材，按location分组
     * @param validUrl 链接地址的过期时间
     * @param settingType 水印设置类型
     * @param teaserTime 当teaserShow为2时，图片持续时间
     * @param enableHost 白名单的域名
     * @param timeoutFlow 是否超量时不可观看，true表示不可观看
     * @param isFromDownload 是否来自下载的视频
     * @param fullmp4 是否可拖动播放
     * @param tsFileSize 视频分段的大小
     * @param cataTree 视频分类下的选项，以","分隔的id
     * @param cataId 视频分类id
     * @param hls15XIndex Iframe 下ts的索引文件
     * @param hls15X Iframe 列表
     * @param seedConst 是否是预览
     * @param hlsIndex2 hlsIndex2地址url
     * @param hls2 hls2地址列表
     * @param packageUrl 视频更换封面的底图
     * @param keepsource 是否保存过源文件
     * @param playSourceUrl 源文件地址
     * @param sourceFileSize 源文件大小
     * @param timestamp 转码时间戳（用秒表示）
     * @param aac_link 音频地址
     */
    public PolyvVideoVO(int outBr, String teaserUrl, String swfLink, String hlsLevel, int myBr, int status, int seed, String videoLink,
        Map<String, String> videoSRT, List<String> mp4, List<PolyvResolutionVO> resolution, int teaserShow, String hlsIndex, List<String> hls, int dfNum,
        boolean interactiveVideo, List<Long> fileSize, String duration, String title, String firstImage, double ratio, String disableHost,
        PolyvPlayerVO player, int openDanmu, boolean outflow, Map<String, List<PolyvADMatterVO>> adMatterMap, String validUrl, int settingType,
        int teaserTime, String enableHost, boolean timeoutFlow, boolean isFromDownload, int fullmp4, List<Long> tsFileSize, String cataTree,
        long cataId, String hls15XIndex, List<String> hls15X, int seedConst, String hlsIndex2, List<String> hls2, List<String> packageUrl,
        String keepsource, String playSourceUrl, long sourceFileSize, long timestamp, String aac_link) {
        this.fullmp4 = fullmp4;
        this.outBr = outBr;
        this.teaserUrl = teaserUrl;
        this.swfLink = swfLink;
        this.hlsLevel = hlsLevel;
        this.myBr = myBr;
        this.status = status;
        this.seed = seed;
        this.videoLink = videoLink;
        this.videoSRT = videoSRT;
        this.mp4 = mp4;
        this.resolution = resolution;
        this.teaserShow = teaserShow;
        this.hlsIndex = hlsIndex;
        this.hls = hls;
        this.dfNum = dfNum;
        this.interactiveVideo = interactiveVideo;
        this.fileSize = fileSize;
        this.duration = duration;
        this.title = title;
        this.firstImage = firstImage;
        this.ratio = ratio;
        this.disableHost = disableHost;
        this.player = player;
        this.openDanmu = openDanmu;
        this.outflow = outflow;
        this.adMatterMap = adMatterMap;
        this.validUrl = validUrl;
        this.settingType = settingType;
        this.teaserTime = teaserTime;
        this.enableHost = enableHost;
        this.timeoutFlow = timeoutFlow;
        this.isFromDownload = isFromDownload;
        this.tsFileSize = tsFileSize;
        // Splits the comma-joined category text: "12,34" gives [12, 34], while null or "" gives an
        // empty list. Each piece must parse as a long, so "12, 34" with a space throws
        // NumberFormatException.
        List<Long> longList = new ArrayList<>();
        if (!TextUtils.isEmpty(cataTree)) {
            String[] ids = cataTree.split(",");
            for (String id : ids) {
                longList.add(Long.parseLong(id));
            }
        }
        this.cataTree = longList;
        this.cataId = cataId;
        this.hls15XIndex = hls15XIndex;
        this.hls15X = hls15X;
        this.seedConst = seedConst;
        this.hlsIndex2 = hlsIndex2;
        this.hls2 = hls2;
        this.packageUrl = packageUrl;
        this.keepsource = keepsource;
        this.playSourceUrl = playSourceUrl;
        this.sourceFileSize = sourceFileSize;
        this.timestamp = timestamp;
        this.aac_link = aac_link;
    }

    /**
     * 不带转码时间戳和音频地址的构造，timestamp取0，aac_link取空串
     */
    public PolyvVideoVO(int outBr, String teaserUrl, String swfLink, String hlsLevel, int myBr, int status, int seed, String videoLink,
        Map<String, String> videoSRT, List<String> mp4, List<PolyvResolutionVO> resolution, int teaserShow, String hlsIndex, List<String> hls, int dfNum,
        boolean interactiveVideo, List<Long> fileSize, String duration, String title, String firstImage, double ratio, String disableHost,
        PolyvPlayerVO player, int openDanmu, boolean outflow, Map<String, List<PolyvADMatterVO>> adMatterMap, String validUrl, int settingType,
        int teaserTime, String enableHost, boolean timeoutFlow, boolean isFromDownload, int fullmp4, List<Long> tsFileSize, String cataTree,
        long cataId, String hls15XIndex, List<String> hls15X, int seedConst, String hlsIndex2, List<String> hls2, List<String> packageUrl,
        String keepsource, String playSourceUrl, long sourceFileSize) {
        // Passes timestamp 0 and an empty audio link, so hasAudioPath returns false for objects
        // built this way.
        this(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink, videoSRT, mp4, resolution, teaserShow, hlsIndex, hls, dfNum,
            interactiveVideo, fileSize, duration, title, firstImage, ratio, disableHost, player, openDanmu, outflow, adMatterMap, validUrl,
            settingType, teaserTime, enableHost, timeoutFlow, isFromDownload, fullmp4, tsFileSize, cataTree, cataId, hls15XIndex, hls15X,
            seedConst, hlsIndex2, hls2, packageUrl, keepsource, playSourceUrl, sourceFileSize, 0L, "");
    }

    public String getAacLink() {
        return aac_link;
    }

    public void setAacLink(String aacLink) {
        // Same field fromJSONObject fills from "aac_link"; hasAudioPath tests it.
        aac_link = aacLink;
    }

    /**
     * 获取是否可拖动播放
     *
     * @return 1表示可以播放
     */
    public int getFullmp4() {
        return fullmp4;
    }

    public void setFullmp4(int fullmp4) {
        this.fullmp4 = fullmp4;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * 获取非vip码率数量
     */
    public int getOutBr() {
        return outBr;
    }

    /**
     * 获取片头片尾的地址
     */
    public String getTeaserUrl() {
        // When the player holds a new teaser its url wins over the top-level teaser_url.
        if (getPlayer().isHaveNewTeaser()) {
            return getPlayer().getTeaserUrl();
        }

        return teaserUrl;
    }

    /**
     * 获取播放地址
     */
    public String getSwfLink() {
        return swfLink;
    }

    /**
     * 获取默认的HLS清晰度
     */
    public String getHlsLevel() {
        return hlsLevel;
    }

    /**
     * 获取码率数量
     */
    public int getMyBr() {
        return myBr;
    }

    /**
     * 获取视频状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取是否加密<br>
     * 只有为1的时候才为加密<br>
     * 其他值都作非加密格式处理
     */
    public int getSeed() {
        return seed;
    }

    /**
     * 获取视频链接(MP4格式)
     */
    public String getVideoLink() {
        return videoLink;
    }

    /**
     * 获取SRT文件链接
     */
    public Map<String, String> getVideoSRT() {
        return videoSRT;
    }

    /**
     * 获取mp4的文件地址列表
     */
    public List<String> getMp4() {
        return mp4;
    }

    /**
     * 获取分辨率列表
     */
    public List<PolyvResolutionVO> getResolution() {
        return resolution;
    }

    /**
     * 获取是否显示片头片尾
     */
    public int getTeaserShow() {
        if (getPlayer().isHaveNewTeaser()) {
            // The player's show value wins when it holds a new teaser.
            return getPlayer().getTeaserShow();
        }

        return teaserShow;
    }

    /**
     * 获取默认的ts清晰度下的索引文件
     */
    public String getHlsIndex() {
        return hlsIndex;
    }

    /**
     * 获取ts清晰度下的索引文件
     */
    public List<String> getHls() {
        return hls;
    }

    /**
     * 清晰度的个数
     */
    public int getDfNum() {
        return dfNum;
    }

    /**
     * 是否是预览
     */
    public int getSeedConst() {
        return seedConst;
    }

    /**
     * 是否是交互式视频
     */
    public boolean isInteractiveVideo() {
        return interactiveVideo;
    }

    /**
     * 获取视频加密前的大小
     */
    public List<Long> getFileSize() {
        return fileSize;
    }

    /**
     * 获取视频时长，以秒为单位
     */
    public String getDuration() {
        return duration;
    }

    /**
     * 获取时长，以毫秒为单位
     */
    public long getDuration2Millisecond() {
        long duration;
        try {
            // "12.5" seconds becomes 12500 ms; the product is cast toward zero, so fractions of a
            // millisecond are dropped. Null, "" or non-numeric text is logged and yields 0.
            duration = (long) (Float.parseFloat(getDuration()) * 1000);
        } catch (Exception e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            duration = 0;
        }
        return duration;
    }

    public void setAac_filesize(long aac_filesize) {
        this.aac_filesize = aac_filesize;
    }

    /**
     * 获取音频文件大小
     */
    public long getAac_filesize() {
        // Returns -1 when the parsed JSON had no "aac_filesize".
        return aac_filesize;
    }

    /**
     * 获取视频标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取视频第一帧图片
     */
    public String getFirstImage() {
        return firstImage;
    }

    /**
     * 获取视频尺寸
     */
    public double getRatio() {
        return ratio;
    }

    /**
     * 获取是否允许其他的host播放该视频 1为禁止
     */
    public String getDisableHost() {
        return disableHost;
    }

    /**
     * 获取视频皮肤设置对象
     */
    public PolyvPlayerVO getPlayer() {
        return player;
    }

    /**
     * 获取是否开启弹幕 1：开启，0：关闭
     */
    public int getOpenDanmu() {
        return openDanmu;
    }

    /**
     * 获取是否开启流量管理，true表示开启
     */
    public boolean isOutflow() {
        return outflow;
    }

    /**
     * 获取广告素材，按location分组
     */
    public Map<String, List<PolyvADMatterVO>> getAdMatterMap() {
        return adMatterMap;
    }

    /**
     * 获取链接地址的过期时间
     */
    public String getValidUrl() {
        return validUrl;
    }

    /**
     * 获取水印设置类型
     */
    public int getSettingType() {
        return settingType;
    }

    /**
     * 当teaserShow为2时，图片持续时间
     */
    public int getTeaserTime() {
        if (getPlayer().isHaveNewTeaser()) {
            // The player's image time wins when it holds a new teaser.
            return getPlayer().getTeaserTime();
        }

        return teaserTime;
    }

    /**
     * 获取白名单的域名
     */
    public String getEnableHost() {
        return enableHost;
    }

    /**
     * 是否超量时不可观看，true表示不可观看
     */
    public boolean isTimeoutFlow() {
        return timeoutFlow;
    }

    /**
     * 是否来自下载的视频
     */
    public boolean isFromDownload() {
        return isFromDownload;
    }

    public void setFromDownload(boolean fromDownload) {
        isFromDownload = fromDownload;
    }

    /**
     * 获取视频分段的大小
     */
    public List<Long> getTsFileSize() {
        return tsFileSize;
    }

    /**
     * 获取视频分段的大小，没有分段大小时返回视频加密前的大小
     *
     * @param rate 清晰度，从1开始
     * @return 如果大小不合法，返回-1
     */
    @Deprecated
    public long getTsFileSize(int rate) {
        // With no segment sizes, falls back to getFileSize with the same rate counted from 1.
        if (tsFileSize.isEmpty()) {
            return getFileSize(rate);
        }

        // Same rule counted from 1: with two sizes, rate 2 reads index 1 and rate 3 returns -1.
        if (tsFileSize.size() >= rate) {
            return tsFileSize.get(rate - 1);
        }
        return -1;
    }

    /**
     * 获取视频分类下的选项
     *
     * @return 将cataTree控制的分类下的选项id用","连接起来
     */
    public String getCataTree() {
        // Joins ids with commas and no trailing comma: [12, 34] gives "12,34", an empty list gives
        // "". index counts ids already written, so a comma goes only between two ids.
        StringBuilder stringBuilder = new StringBuilder();
        int length = cataTree.size();
        int index = 0;
        for (long id : cataTree) {
            stringBuilder.append(id);
            index++;
            if (index < length) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 获取视频分类下的选项
     *
     * @return cataTree控制的分类下的选项id列表
     */
    public List<Long> getCataTreeList() {
        // Returns the stored list itself, which the advert checks search for ad category ids.
        return cataTree;
    }

    /**
     * 获取视频分类id
     */
    public long getCataId() {
        return cataId;
    }

    /**
     * hls Iframe播放的url
     */
    public String getHls15XIndex() {
        return hls15XIndex;
    }

    /**
     * hls Iframe 列表
     */
    public List<String> getHls15X() {
        return hls15X;
    }

    public String getHlsIndex2() {
        return hlsIndex2;
    }

    public List<String> getHls2() {
        return hls2;
    }

    public List<String> getPackageUrl() {
        return packageUrl;
    }

    /**
     * 是否保存过源文件
     *
     * @return keepsource为1表示保存过
     */
    public String getKeepsource() {
        return keepsource;
    }

    /**
     * 获取源文件地址
     */
    public String getPlaySourceUrl() {
        return playSourceUrl;
    }

    /**
     * 获取源文件的大小
     */
    @Deprecated
    public long getSourceFileSize() {
        // Returned by the size methods for type 4, whatever quality is asked for.
        return sourceFileSize;
    }

    /**
     * 获取转码时间戳
     */
    public long getTimestamp() {
        // fromJSONObject fills it from "timestamp", with 0 when missing.
        return timestamp;
    }

    /**
     * 源文件是否是mp3
     */
    public boolean isMp3Source() {
        // Needs type 4 (keepsource "1") and a source url ending in ".mp3" in any letter case, so
        // "clip.MP3" also counts.
        return getVideoType() == 4 && getPlaySourceUrl().toLowerCase().endsWith(".mp3");
    }

    /**
     * 按文件类型获取文件大小，fileType为0时取视频大小，为1时取音频大小
     *
     * @return 如果类型不合法，返回-1
     */
    public long getFileSizeMatchFileType(int rate, int fileType) {
        // fileType is compared with the PolyvDownloader constants: video sizes follow
        // getVideoType, audio returns aac_filesize, and any other value returns -1.
        if (fileType == PolyvDownloader.FILE_VIDEO) {
            return getFileSizeMatchVideoType(rate);
        } else if (PolyvDownloader.FILE_AUDIO == fileType) {
            return getAac_filesize();
        }
        return -1;
    }

    /**
     * 获取对应文件类型的文件大小
     *
     * @param rate 清晰度，从1开始
     * @param fileType 0为视频，1为音频
     * @return 如果大小不合法，返回-1
     */
    public long getFileSizeMatchVideoType(int rate, int fileType) {
        // A second name for getFileSizeMatchFileType with the same arguments and result.
        return getFileSizeMatchFileType(rate, fileType);
    }
    /**
     * 获取对应视频类型的文件大小
     *
     * @param rate 清晰度，从1开始
     * @return 如果大小不合法，返回-1
     */
    public long getFileSizeMatchVideoType(int rate) {
        // Type 1 reads fileSize by quality, types 2 and 3 read segment sizes, which fall back to
        // fileSize when empty, and type 4 ignores rate and returns the source size.
        switch (getVideoType()) {
            case 1:
                return getFileSize(rate);
            case 2:
            case 3:
                return getTsFileSize(rate);
            case 4:
                return getSourceFileSize();
            default:
                return getFileSize(rate);
        }
    }

    /**
     * 获取对应视频类型的所有清晰度的文件大小
     */
    public List<Long> getFileSizeList() {
        // Type 4 wraps the single source size in a new one-element list; other types hand back the
        // stored list itself.
        switch (getVideoType()) {
            case 1:
                return getFileSize();
            case 2:
            case 3:
                return getTsFileSize();
            case 4:
                List<Long> result = new ArrayList<>();
                result.add(getSourceFileSize());
                return result;
            default:
                return getFileSize();
        }
    }

    /**
     * 获取视频类型，取值：<br>
     * 4：keepsource为1<br>
     * 1：seed为0且fullmp4为0，或seed和fullmp4都不为1<br>
     * 2：seed为0且fullmp4为1<br>
     * 3：其余情况<br>
     */
    public int getVideoType() {
        // Checked in order, so keepsource "1" wins over seed and fullmp4. Examples: seed 0 with
        // fullmp4 1 gives 2; seed 1 with fullmp4 0 gives 3; seed 2 with fullmp4 0 falls through to
        // 1.
        if ("1".equals(getKeepsource())) {
            return 4;
        } else if (getSeed() == 0 && getFullmp4() == 0) {
            return 1;
        } else if (getSeed() == 0 && getFullmp4() == 1) {
            return 2;
        } else if (getSeed() == 1 || getFullmp4() == 1) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * 该视频是否有片头广告素材（图片或者视频）
     */
    public boolean isHaveAdvertFirst() {
        // Location "1" holds the opening ads. An ad counts only if its category id is in this
        // video's cataTree list and its url looks like an image or a video; the first match
        // returns true.
        if (!getAdMatterMap().isEmpty()) {
            if (getAdMatterMap().containsKey("1")) {
                List<PolyvADMatterVO> list = getAdMatterMap().get("1");
                if (!list.isEmpty()) {
                    List<Long> cataTreeList = getCataTreeList();
                    for (PolyvADMatterVO adMatter : list) {
                        if (cataTreeList.contains(adMatter.getCataId())) {
                            String url = adMatter.getMatterUrl();
                            if (PolyvSDKUtil.isImageUrl(url)) {
                                return true;
                            } else if (PolyvSDKUtil.isVideoUrl(url)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 该视频是否有片尾广告素材（图片或者视频）
     */
    public boolean isHaveAdvertLast() {
        // Same test as isHaveAdvertFirst, applied to location "3".
        if (!getAdMatterMap().isEmpty()) {
            if (getAdMatterMap().containsKey("3")) {
                List<PolyvADMatterVO> list = getAdMatterMap().get("3");
                if (!list.isEmpty()) {
                    List<Long> cataTreeList = getCataTreeList();
                    for (PolyvADMatterVO adMatter : list) {
                        if (cataTreeList.contains(adMatter.getCataId())) {
                            String url = adMatter.getMatterUrl();
                            if (PolyvSDKUtil.isImageUrl(url)) {
                                return true;
                            } else if (PolyvSDKUtil.isVideoUrl(url)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 是否有片头视频
     */
    public boolean isHaveTeaser() {
        // A new teaser's own flag decides; otherwise teaserShow must be non-zero and the teaser
        // url must look like a video or an image.
        if (getPlayer().isHaveNewTeaser()) {
            return getPlayer().isHaveTeaser();
        }

        return (getTeaserShow() != 0 && (PolyvSDKUtil.isVideoUrl(getTeaserUrl()) || PolyvSDKUtil.isImageUrl(getTeaserUrl())));
    }

    /**
     * 是否有音频地址
     */
    public boolean hasAudioPath(){
        // True for any non-empty link; null or "" means no audio.
        return !TextUtils.isEmpty(aac_link);
    }

    public List<String> getCdnTypes() {
        // May be null when no CDN types were parsed or set.
        return cdnTypes;
    }

    public void setCdnTypes(List<String> cdnTypes) {
        this.cdnTypes = cdnTypes;
    }

    public List<String> getTsCdns() {
        // May be null when "tsCdns" was absent or empty.
        return tsCdns;
    }

    public void setTsCdns(List<String> tsCdns) {
        this.tsCdns = tsCdns;
    }


    public List<Videokeyframe> getVideokeyframes() {
        return videokeyframes;
    }

    public void setVideokeyframes(List<Videokeyframe> videokeyframes) {
        this.videokeyframes = videokeyframes;
    }

    public boolean isSecure() {
        return isSecure;
    }

    public void setSecure(boolean secure) {
        isSecure = secure;
    }

    public long getSaveTimeMillis() {
        // Separate from the token's own save time, which getTokenVO checks.
        return saveTimeMillis;
    }

    public void setSaveTimeMillis(long saveTimeMillis) {
        this.saveTimeMillis = saveTimeMillis;
    }

    /**
     * Key-point record parsed from "videokeyframes"; fields are kept as parsed, with 0 or "" for
     * missing keys.
     */
    public static class Videokeyframe {
        private int houts;
        private int id;
        private int minutes;
        private int keytime;
        private int seconds;
        private String keycontext;

        public Videokeyframe(int houts, int id, int minutes, int keytime, int seconds, String keycontext) {
            this.houts = houts;
            this.id = id;
            this.minutes = minutes;
            this.keytime = keytime;
            this.seconds = seconds;
            this.keycontext = keycontext;
        }

        public int getHouts() {
            return houts;
        }

        public void setHouts(int houts) {
            this.houts = houts;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMinutes() {
            return minutes;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        public int getKeytime() {
            return keytime;
        }

        public void setKeytime(int keytime) {
            this.keytime = keytime;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public String getKeycontext() {
            return keycontext;
        }

        public void setKeycontext(String keycontext) {
            this.keycontext = keycontext;
        }

        @Override
        public String toString() {
            // Debug text listing every field.
            return "Videokeyframe{" + "houts=" + houts + ", id=" + id + ", minutes=" + minutes + ", keytime=" + keytime + ", seconds=" + seconds
                + ", keycontext='" + keycontext + '\'' + '}';
        }
    }

    public String getPpt() {
        return ppt;
    }

    public void setPpt(String ppt) {
        this.ppt = ppt;
    }

    public boolean hasPPT() {
        // Exact, case-sensitive match: only the text "true" counts, so "True" or "1" do not.
        return "true".equals(ppt);
    }

    public boolean isPpt() {
        // Alias of hasPPT.
        return hasPPT();
    }

    /**
     * Cached token and the hook that can refresh it; getTokenVO reads both.
     */
    private PolyvTokenVO tokenVO = null;
    private IPolyvVideoTokenRequestListener tokenRequestListener = null;

    /**
     * set加密token对象
     * @param tokenVO 新的token数据
     */

    public void setTokenVO(PolyvTokenVO tokenVO) {
        // Also the way a tokenRequestListener delivers a fresh token, since getTokenVO reads this
        // field again after requestToken returns true.
        this.tokenVO = tokenVO;
    }

    /**
     * Returns null when no token can be had. A missing token triggers requestToken first; a cached
     * one is refreshed when it was saved over 5 minutes ago or its expiry time has passed.
     * needShowError is only passed on to the listener.
     */
    private PolyvTokenVO getTokenVO(boolean needShowError) {
        if (tokenVO == null) {
            if (tokenRequestListener == null || !tokenRequestListener.requestToken(this,needShowError)) {
                return null;
            }
        }
        long curTime = System.currentTimeMillis();
        // Logs the token's age and remaining time before the decision below.
        Log.d(TAG, "currentTimeMillis - this.tokenVO.getSaveTimeMillis() = " + curTime + " - " + this.tokenVO.getSaveTimeMillis() + " = " + (curTime - this.tokenVO.getSaveTimeMillis()) + " > " + 5 * 60 * 1000);
        Log.d(TAG, "currentTimeMillis > this.tokenVO.getTokenDataVO().getExpiredTime()" + curTime + " > " + this.tokenVO.getTokenDataVO().getExpiredTime() + " = " + (this.tokenVO.getTokenDataVO().getExpiredTime() - curTime));
        // 保存超过5分钟或已过期时重新请求token
        if (curTime - this.tokenVO.getSaveTimeMillis() > 5 * 60 * 1000 || curTime > this.tokenVO.getTokenDataVO().getExpiredTime()) {
            // No listener, or one returning false, gives null even though an older token is still
            // cached.
            if (tokenRequestListener == null || !tokenRequestListener.requestToken(this,needShowError)) {
                return null;
            }
        }
        return tokenVO;
    }

    /**
     * get加密token的httphost
     * @param needShowError 错误是否需要提示
     * @return token的httphost
     */
    public String getTokenHost(boolean needShowError) {
        // Null when getTokenVO cannot supply a token.
        PolyvTokenVO tempTokenVO = getTokenVO(needShowError);
        if (tempTokenVO == null) {
            return null;
        }
        return tempTokenVO.getTokenHost();
    }

    /**
     * get加密token的数据
     * @param needShowError 错误是否需要提示
     * @return token的数据
     */
    public String getToken(boolean needShowError) {
        // Null under the same conditions as getTokenHost; otherwise the token text inside the
        // token data.
        PolyvTokenVO tempTokenVO = getTokenVO(needShowError);
        if (tempTokenVO == null) {
            return null;
        }
        return tempTokenVO.getTokenDataVO().getToken();
    }

    /**
     * set加密token请求接口
     * @param tokenRequestListener 自定义的token请求接口
     */
    public void setTokenRequestListener(IPolyvVideoTokenRequestListener tokenRequestListener) {
        // Without a listener, tokens come only from setTokenVO and turn to null once the age or
        // expiry rule in getTokenVO fires.
        this.tokenRequestListener = tokenRequestListener;
    }

}
