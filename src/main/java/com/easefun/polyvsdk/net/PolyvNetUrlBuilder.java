/*
 * Builds the ordered list of request URLs for one request kind, where each entry pairs a URL with
 * a strategy flag (NORMAL or NOT_USE_HTTPDNS). getUrlList reads the SDK strategy from the
 * PolyvSDKClient singleton: 2 or 3 selects buildAlternateUrls and any other value selects
 * buildDefaultUrls. It then passes the list through toServer, which moves built-in URLs onto a
 * configured server. getFirstUrl takes only the head of that list. Both the strategy and the
 * server are read again on every call, so a change in the client applies to the next URL built.
 */
package com.easefun.polyvsdk.net;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import static com.easefun.polyvsdk.net.PolyvNetUrlVO.NORMAL;
import static com.easefun.polyvsdk.net.PolyvNetUrlVO.NOT_USE_HTTPDNS;

/**
 * 描述：网络请求URL生成器
 */
class PolyvNetUrlBuilder {

    /**
     * Values 1 to 18 each select one case in both builders below; any other value gets an empty
     * list, which getFirstUrl cannot handle.
     */
    static final int TYPE_VIDEO_JSON = 1;// 获取JSON接口
    static final int TYPE_DIRECT_ZIP = 2;// 直接使用传递的url
    static final int TYPE_HLS_TOKEN = 3;// 获取token
    static final int TYPE_DIRECT_M3U8 = 4;// 直接使用传递的url
    static final int TYPE_SECURE_JSON = 5;// 获取secure json
    static final int TYPE_EXAM_GET = 6;// 获取习题
    static final int TYPE_EXAMLOG_SAVE = 7;// 保存习题日志
    static final int TYPE_QOS_REPORT = 8;// qos数据上报
    static final int TYPE_VIEW_PRTAS = 9;// prtas观看数据上报
    static final int TYPE_VIEW_RTAS = 10;// rtas观看数据上报
    static final int TYPE_ELOG_STORE = 11;// 存储日志
    static final int TYPE_LIVE_ELOG = 12;// 直播频道日志
    static final int TYPE_CREATE_CHILD_TOKEN = 13;// 创建子token
    static final int TYPE_PPT_ZIP_EXIST = 14;// ppt是否存在
    static final int TYPE_DIRECT_PPT_ZIP = 15;// 直接使用传递的url
    static final int TYPE_PPT_JSON = 16;// 获取ppt json

    static final int TYPE_DIRECT_SRT = 17;// 直接使用传递的url
    static final int TYPE_PLAYSAFE_KEY = 18;// 下载加密视频的key

    /**
     * With no members and source retention, this only marks urlType parameters in source; nothing
     * here makes the compiler check that a value is one of the TYPE_ constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface UrlType {
    }

    /**
     * Both tables put a NORMAL entry first, except for the two elog types. With strategy 0 and no
     * server, TYPE_VIDEO_JSON gives the player.polyv.net/videojson URL, while strategy 2 gives the
     * player.polyv.net/secure URL. An empty list makes ArrayList.get(0) throw
     * IndexOutOfBoundsException.
     */
    static PolyvNetUrlVO getFirstUrl(@UrlType int urlType, String suffix) {
        ArrayList<PolyvNetUrlVO> urlList = getUrlList(urlType, suffix);
        return urlList.get(0);
    }

    static ArrayList<PolyvNetUrlVO> getUrlList(@UrlType int urlType, String suffix) {
        // The strategy is not cached. Every value other than 2 and 3, including 0 and negative
        // ones, falls to the default table.
        switch (PolyvSDKClient.getInstance().getSDKStrategy()) {
            case 2:
            case 3:
                // The server rewrite runs after either table is built, so both tables get the same
                // host replacement.
                return toServer(urlType, buildAlternateUrls(urlType, suffix));
            default:
                return toServer(urlType, buildDefaultUrls(urlType, suffix));
        }
    }

    /**
     * 设置了服务器地址时，内置地址的协议、主机和端口换成它的，路径不变；直接使用的地址不换
     */
    private static ArrayList<PolyvNetUrlVO> toServer(@UrlType int urlType, ArrayList<PolyvNetUrlVO> urls) {
        // A null server leaves every list unchanged.
        String server = PolyvSDKClient.getInstance().getServer();
        // Direct types are excluded because their suffix is a full URL chosen by the caller, not a
        // built-in host.
        if (server == null || urlType == TYPE_DIRECT_ZIP || urlType == TYPE_DIRECT_M3U8 || urlType == TYPE_DIRECT_PPT_ZIP || urlType == TYPE_DIRECT_SRT) {
            return urls;
        }
        // A new list is built, so the table's list is dropped and entry order and count stay the
        // same.
        ArrayList<PolyvNetUrlVO> serverUrls = new ArrayList<>();
        for (PolyvNetUrlVO urlVO : urls) {
            serverUrls.add(new PolyvNetUrlVO(urlVO.getStrategyType(), urlVO.getOriginUrl().replaceFirst("^https?://[^/]+", server)));
        }
        return serverUrls;
    }

    /**
     * 生成默认的URL
     */
    private static ArrayList<PolyvNetUrlVO> buildDefaultUrls(@UrlType int urlType, String suffix) {
        // Entries keep insertion order and repeated URLs are kept, so a host appears once per
        // listed entry. In this table the last entry for each host passes NOT_USE_HTTPDNS as the
        // first argument and the others pass NORMAL. The two elog types pass NOT_USE_HTTPDNS on
        // their only entry.
        ArrayList<PolyvNetUrlVO> urls = new ArrayList<>();

        // Each case fills a fresh list. The lists from separate calls share no state.
        switch (urlType) {
            case TYPE_PPT_ZIP_EXIST:
                // The suffix is appended right after "exist", so the caller supplies any query
                // string itself. String.format writes a null suffix as "null".
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://api.polyv.net/v2/video/ppt/zip/exist%s", suffix)));
                break;
            case TYPE_QOS_REPORT:
                // As with the ppt check, the suffix follows the path directly, here and in the two
                // view-report cases below.
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://prtas.videocc.net/qos%s", suffix)));
                break;
            case TYPE_VIEW_PRTAS:
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://prtas.videocc.net/v2/view%s", suffix)));
                break;
            case TYPE_VIEW_RTAS:
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://rtas.videocc.net/v2/view%s", suffix)));
                break;
            case TYPE_ELOG_STORE:
                // Here the suffix fills a path segment, not a query.
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, String.format("https://api.polyv.net/v2/elog/%s/store", suffix)));
                break;
            case TYPE_LIVE_ELOG:
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, String.format("https://api.polyv.net/live/v2/channels/%s/elog", suffix)));
                break;
            case TYPE_VIDEO_JSON:
                // The list is three entries on the videojson path and then three on the v3 secure
                // path, so the v3 entries are tried only after the player host's.
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/videojson/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/videojson/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, String.format("https://player.polyv.net/videojson/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://v3.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://v3.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, String.format("https://v3.polyv.net/secure/%s.json", suffix)));
                break;
            // The v3 entries here are the same URLs as the second half of TYPE_VIDEO_JSON, so the
            // two types differ only in their first three URLs.
            case TYPE_SECURE_JSON:
                // https://player.polyv.net/secure/{vid}.json
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, String.format("https://player.polyv.net/secure/%s.json", suffix)));
                // https://v3.polyv.net/secure/{vid}.json
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://v3.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://v3.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, String.format("https://v3.polyv.net/secure/%s.json", suffix)));
                break;
            case TYPE_HLS_TOKEN:
                // The token URLs are constants and ignore the suffix. Any request data must be
                // carried outside the URL.
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls.videocc.net/service/v1/token"));
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls.videocc.net/service/v1/token"));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, "https://hls.videocc.net/service/v1/token"));
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls2.videocc.net/service/v1/token"));
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls2.videocc.net/service/v1/token"));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, "https://hls2.videocc.net/service/v1/token"));
                break;
            case TYPE_CREATE_CHILD_TOKEN:
                // Only one host is listed for child tokens, so every entry points to the same URL.
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls.videocc.net/service/v2/token/create-child"));
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls.videocc.net/service/v2/token/create-child"));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, "https://hls.videocc.net/service/v2/token/create-child"));
                break;
            // For the direct types suffix is the whole URL and is used unchanged. The direct types
            // differ only in entry count and in which entries pass NOT_USE_HTTPDNS.
            case TYPE_DIRECT_ZIP:
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, suffix));
                break;
            case TYPE_DIRECT_M3U8:
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, suffix));
                break;
            case TYPE_DIRECT_PPT_ZIP:
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, suffix));
                break;
            case TYPE_DIRECT_SRT:
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, suffix));
                break;
            case TYPE_EXAM_GET:
                // The suffix becomes the vid query value exactly as given; this code does no URL
                // encoding.
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://v.polyv.net/uc/exam/get?vid=%s", suffix)));
                break;
            case TYPE_EXAMLOG_SAVE:
                // Like the token cases, this ignores the suffix.
                urls.add(new PolyvNetUrlVO(NORMAL, "https://v.polyv.net/uc/examlog/save"));
                break;
            case TYPE_PLAYSAFE_KEY:
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://hls.videocc.net/playsafe/%s.key", suffix)));
                break;
            case TYPE_PPT_JSON:
                // The ppt json path ends in ".js", not ".json".
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/pptjson/%s.js", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/pptjson/%s.js", suffix)));
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, String.format("https://player.polyv.net/pptjson/%s.js", suffix)));
                break;
            default:
                break;
        }

        return urls;
    }

    /**
     * 生成SDK策略为2、3时使用的URL
     */
    private static ArrayList<PolyvNetUrlVO> buildAlternateUrls(@UrlType int urlType, String suffix) {
        // This table holds the same URLs as the default one, but every entry except the two elog
        // types' passes NORMAL. Hosts listed three times there appear twice here (six video-json
        // entries become four), while the direct types keep their counts.
        ArrayList<PolyvNetUrlVO> urls = new ArrayList<>();

        // Unknown types also fall through to an empty list here.
        switch (urlType) {
            case TYPE_PPT_ZIP_EXIST:
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://api.polyv.net/v2/video/ppt/zip/exist%s", suffix)));
                break;
            case TYPE_QOS_REPORT:
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://prtas.videocc.net/qos%s", suffix)));
                break;
            case TYPE_VIEW_PRTAS:
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://prtas.videocc.net/v2/view%s", suffix)));
                break;
            case TYPE_VIEW_RTAS:
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://rtas.videocc.net/v2/view%s", suffix)));
                break;
            case TYPE_ELOG_STORE:
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, String.format("https://api.polyv.net/v2/elog/%s/store", suffix)));
                break;
            case TYPE_LIVE_ELOG:
                urls.add(new PolyvNetUrlVO(NOT_USE_HTTPDNS, String.format("https://api.polyv.net/live/v2/channels/%s/elog", suffix)));
                break;
            case TYPE_VIDEO_JSON:
                // TYPE_VIDEO_JSON uses the secure path here, not videojson, so under strategies 2
                // and 3 it yields exactly the same list as TYPE_SECURE_JSON.
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://v3.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://v3.polyv.net/secure/%s.json", suffix)));
                break;
            case TYPE_SECURE_JSON:
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://v3.polyv.net/secure/%s.json", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://v3.polyv.net/secure/%s.json", suffix)));
                break;
            case TYPE_HLS_TOKEN:
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls.videocc.net/service/v1/token"));
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls.videocc.net/service/v1/token"));
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls2.videocc.net/service/v1/token"));
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls2.videocc.net/service/v1/token"));
                break;
            case TYPE_CREATE_CHILD_TOKEN:
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls.videocc.net/service/v2/token/create-child"));
                urls.add(new PolyvNetUrlVO(NORMAL, "https://hls.videocc.net/service/v2/token/create-child"));
                break;
            // Each direct type repeats the caller's URL unchanged, with NORMAL on every entry.
            case TYPE_DIRECT_ZIP:
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                break;
            case TYPE_DIRECT_M3U8:
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                break;
            case TYPE_DIRECT_PPT_ZIP:
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                break;
            case TYPE_DIRECT_SRT:
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                urls.add(new PolyvNetUrlVO(NORMAL, suffix));
                break;
            case TYPE_EXAM_GET:
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://v.polyv.net/uc/exam/get?vid=%s", suffix)));
                break;
            case TYPE_EXAMLOG_SAVE:
                urls.add(new PolyvNetUrlVO(NORMAL, "https://v.polyv.net/uc/examlog/save"));
                break;
            case TYPE_PLAYSAFE_KEY:
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://hls.videocc.net/playsafe/%s.key", suffix)));
                break;
            case TYPE_PPT_JSON:
                // Two entries here against three in the default table, both NORMAL.
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/pptjson/%s.js", suffix)));
                urls.add(new PolyvNetUrlVO(NORMAL, String.format("https://player.polyv.net/pptjson/%s.js", suffix)));
                break;
            default:
                break;
        }

        return urls;
    }
}
