package com.easefun.polyvsdk.video;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 播放错误的原因
 */
public class PolyvPlayErrorReason {
    public static final int VIDEO_JSON_CLIENT_ERROR = 20001;// 获取视频信息失败
    public static final int VIDEO_JSON_SERVER_ERROR = 20002;// 视频信息服务器出错
    public static final int NETWORK_DENIED = 20003;// 没有网络
    public static final int OUT_FLOW = 20004;// 流量超标
    public static final int TIMEOUT_FLOW = 20005;// 账号过期
    public static final int LOCAL_VIEWO_ERROR = 20007;// 本地视频文件损坏
    public static final int START_ERROR = 20008;// 播放器出错
    public static final int NOT_PERMISSION = 20009;// 没有权限播放
    public static final int USER_TOKEN_ERROR = 20010;// 获取token失败
    public static final int VIDEO_STATUS_ERROR = 20011;// 视频状态不可播放
    public static final int QUESTION_JSON_ERROR = 20012;
    public static final int QUESTION_JSON_PARSE_ERROR = 20013;
    public static final int VID_ERROR = 20014;// 视频id不正确
    public static final int BITRATE_ERROR = 20015;// 码率不存在
    public static final int VIDEO_NULL = 20016;
    public static final int MP4_LINK_NUM_ERROR = 20017;// mp4地址数量不足
    public static final int M3U8_LINK_NUM_ERROR = 20018;// m3u8地址数量不足
    public static final int HLS_SPEED_TYPE_NULL = 30001;
    public static final int NOT_LOCAL_VIDEO = 30002;// 本地没有视频
    public static final int HLS_15X_INDEX_EMPTY = 30003;
    public static final int HLS_15X_ERROR = 30004;
    public static final int HLS_15X_URL_ERROR = 30005;
    public static final int M3U8_15X_LINK_NUM_ERROR = 30006;
    public static final int CHANGE_EQUAL_BITRATE = 30007;
    public static final int CHANGE_EQUAL_HLS_SPEED = 30008;
    public static final int CAN_NOT_CHANGE_BITRATE = 30009;// 当前不能切换码率
    public static final int CAN_NOT_CHANGE_HLS_SPEED = 30010;
    public static final int LOADING_VIDEO_ERROR = 30011;
    public static final int QUESTION_ERROR = 30012;

    @IntDef({VIDEO_JSON_CLIENT_ERROR, VIDEO_JSON_SERVER_ERROR, NETWORK_DENIED, OUT_FLOW, TIMEOUT_FLOW, LOCAL_VIEWO_ERROR,
            START_ERROR, NOT_PERMISSION, USER_TOKEN_ERROR, VIDEO_STATUS_ERROR, QUESTION_JSON_ERROR, QUESTION_JSON_PARSE_ERROR,
            VID_ERROR, BITRATE_ERROR, VIDEO_NULL, MP4_LINK_NUM_ERROR, M3U8_LINK_NUM_ERROR, HLS_SPEED_TYPE_NULL, NOT_LOCAL_VIDEO,
            HLS_15X_INDEX_EMPTY, HLS_15X_ERROR, HLS_15X_URL_ERROR, M3U8_15X_LINK_NUM_ERROR, CHANGE_EQUAL_BITRATE,
            CHANGE_EQUAL_HLS_SPEED, CAN_NOT_CHANGE_BITRATE, CAN_NOT_CHANGE_HLS_SPEED, LOADING_VIDEO_ERROR, QUESTION_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayErrorReason {
    }
}
