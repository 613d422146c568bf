/*
 * Declares the hooks through which a player view reports events to app code: play errors,
 * preparation, completion, seeking, buffering, size changes, load timeouts, position polling,
 * subtitles, questions, gestures, advertisements, teasers, PPT status, play and pause, video
 * status and preload play. Most events are offered through several overloads that differ only in
 * the listener type: a raw ijk IMediaPlayer listener, an older IPolyvOn listener and a newer
 * listener whose name ends in 2. The older forms carry @Deprecated, so new callers should pick the
 * 2 form where one exists. The interface holds no state and fixes no order of calls, so how
 * listeners are stored and when they fire is left to the implementer.
 */
package com.easefun.polyvsdk.video;

import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnChangeModeListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnExceptionCompletedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureDoubleClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGetCurrentPositionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGetVideoJsonTimeListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPPTStatusListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreloadPlayListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTPreparedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoTimeoutListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放器事件监听接口
 */
public interface IPolyvVideoViewListenerEvent {
    /**
     * @param onErrorListener 播放错误回调
     * @deprecated 推荐使用 {@link #setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2)}，方法名有拼写错误
     */
    @Deprecated
    void setOnVideoPlayErrorLisener(IPolyvOnVideoPlayErrorListener onErrorListener);

    /**
     * 播放错误回调
     *
     * @param onVideoPlayErrorListener
     * @deprecated 建议使用 {@link #setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2)}
     */
    @Deprecated
    void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener onVideoPlayErrorListener);

    /**
     * 播放错误回调
     *
     * @param onVideoPlayErrorListener
     */
    void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener);

    /**
     * 播放准备完成回调
     *
     * @param onPreparedListener
     */
    @Deprecated
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener);

    /**
     * 播放准备完成回调
     *
     * @param onPreparedListener
     */
    @Deprecated
    void setOnPreparedListener(IPolyvOnPreparedListener onPreparedListener);

    /**
     * 播放准备完成回调
     *
     * @param onPreparedListener
     */
    void setOnPreparedListener(IPolyvOnPreparedListener2 onPreparedListener);

    /**
     * PPT状态监听回调
     *
     * @param onPPTStatusListener
     */
    void setOnPPTStatusListener(IPolyvOnPPTStatusListener onPPTStatusListener);

    /**
     * 播放视频完成回调
     *
     * @param onCompletionListener
     */
    @Deprecated
    void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener);

    /**
     * @param completionListener
     * @deprecated 推荐使用 {@link #setOnCompletionListener(IPolyvOnCompletionListener2)}
     */
    @Deprecated
    void setOnCompletionListener(IPolyvOnCompletionListener completionListener);

    /**
     * 播放视频完成回调
     *
     * @param completionListener
     */
    void setOnCompletionListener(IPolyvOnCompletionListener2 completionListener);

    /**
     * @param seekCompleteListener
     * @deprecated 推荐使用 {@link #setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2)}
     */
    @Deprecated
    void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener seekCompleteListener);

    /**
     * 播放视频跳转位置完成回调
     *
     * @param seekCompleteListener
     */
    void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 seekCompleteListener);

    /**
     * 播放视图播放错误回调
     *
     * @param onErrorListener
     */
    @Deprecated
    void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener);

    /**
     * @param onErrorListener
     * @deprecated 推荐使用 {@link #setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2)}
     */
    @Deprecated
    void setOnErrorListener(IPolyvOnErrorListener onErrorListener);

    /**
     * 播放视图播放错误回调
     *
     * @param onErrorListener
     */
    @Deprecated
    void setOnErrorListener(IPolyvOnErrorListener2 onErrorListener);

    /**
     * 播放消息回调
     *
     * @param onInfoListener
     */
    @Deprecated
    void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener);

    /**
     * @param infoListener
     * @deprecated 推荐使用 {@link #setOnInfoListener(IPolyvOnInfoListener2)}
     */
    @Deprecated
    void setOnInfoListener(IPolyvOnInfoListener infoListener);

    /**
     * 播放消息回调
     *
     * @param onInfoListener
     */
    void setOnInfoListener(IPolyvOnInfoListener2 onInfoListener);

    /**
     * 播放缓冲进度回调
     *
     * @param onBufferingUpdateListener
     */
    @Deprecated
    void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener);

    /**
     *
     * @param bufferingUpdateListener
     * @deprecated 推荐使用 {@link #setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2)}
     */
    @Deprecated
    void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener bufferingUpdateListener);

    /**
     * 播放缓冲进度回调
     *
     * @param onBufferingUpdateListener
     */
    void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2 onBufferingUpdateListener);

    /**
     * 加载视频超时回调
     *
     * @param listener
     */
    void setOnVideoTimeoutListener(IPolyvOnVideoTimeoutListener listener);

    /**
     * @param videoSizeChangedListener
     * @deprecated 建议使用 {@link #setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2)}
     */
    @Deprecated
    void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener videoSizeChangedListener);

    /**
     * 视频准备好后视频大小改变回调
     *
     * @param sizeChangedListener
     */
    void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 sizeChangedListener);


    /**
     * 获取播放时间的回调
     *
     * @param intervalDuration 时间间隔
     * @param listener         回调
     */
    void setOnGetCurrentPositionListener(long intervalDuration, IPolyvOnGetCurrentPositionListener listener);

    /**
     * 获取播放时间的回调
     *
     * @param listener 回调
     */
    void setOnGetCurrentPositionListener(IPolyvOnGetCurrentPositionListener listener);

    /**
     * 播放器切换模式回调
     *
     * @param onChangeModeListener
     */
    void setOnChangeModeListener(IPolyvOnChangeModeListener onChangeModeListener);

    /**
     * 获取视频中字幕回调
     *
     * @param videoSRTListener
     */
    void setOnVideoSRTListener(IPolyvOnVideoSRTListener videoSRTListener);

    /**
     * 获取视频中字幕的json内容回调
     *
     * @param listener
     */
    void setOnGetVideoJsonTimeListener(IPolyvOnGetVideoJsonTimeListener listener);

    /**
     * 获取问题弹出时回调
     *
     * @param onQuestionListener
     */
    void setOnQuestionListener(IPolyvOnQuestionListener onQuestionListener);

    @Deprecated
    void setOnQuestionOutListener(IPolyvOnQuestionOutListener listener);

    /**
     * Newer listener type for the same question-out event, yet it is itself deprecated. Code that
     * moves off the first overload still keeps a deprecation warning. Check which registration the
     * implementer still calls before removing either method.
     */
    @Deprecated
    void setOnQuestionOutListener(IPolyvOnQuestionOutListener2 listener);

    /**
     * 无网络或解码错误等情况导致播放或加载视频出错回调
     *
     * @param listener
     */
    @Deprecated
    void setOnExceptionCompletedListener(IPolyvOnExceptionCompletedListener listener);

    /**
     * 视频答题环节的倒计时等问题提醒
     *
     * @param listener
     */
    @Deprecated
    void setOnQuestionAnswerTipsListener(IPolyvOnQuestionAnswerTipsListener listener);

    /**
     * 获取暂停或播放事件回调
     *
     * @param listener
     */
    void setOnPlayPauseListener(IPolyvOnPlayPauseListener listener);

    /**
     * Gesture registrations start here, with one setter per gesture type and no deprecated twin.
     * IPolyvVideoView separately exposes setNeedGestureDetector and getGestureDetector. Nothing in
     * this interface says whether these listeners fire while that switch is off.
     */
    void setOnGestureDoubleClickListener(IPolyvOnGestureDoubleClickListener gestureDoubleClickListener);

    /**
     * Single-tap counterpart to the double-click setter above. The interface does not say whether
     * a double tap also reports a single click first; that depends on the implementer's gesture
     * handling.
     */
    void setOnGestureClickListener(IPolyvOnGestureClickListener onGestureClickListener);

    /**
     * The left and right swipe events use separate listener types. A caller that wants both
     * horizontal directions must register two objects.
     */
    void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener gestureSwipeLeftListener);

    /**
     * Mirror of the left-swipe registration for the opposite horizontal direction.
     */
    void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener gestureSwipeRightListener);

    /**
     * The left-side gestures are split into down and up, each with its own listener type.
     * Listening for both directions needs two registrations.
     */
    void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener gestureLeftDownListener);

    /**
     * Pairs with the left-side down registration above and takes its own listener type.
     */
    void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener gestureLeftUpListener);

    /**
     * The right-side gestures repeat the left-side split into down and up. Both this setter and
     * the next are needed to cover the two directions.
     */
    void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener gestureRightDownListener);

    /**
     * Last gesture setter. Together with the seven above it, it gives eight gesture listener
     * types, one per setter.
     */
    void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener gestureRightUpListener);

    /**
     * The advertisement countdown has one overload only. The advertisement event and out callbacks
     * below each have a deprecated form and a 2 form.
     */
    void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener listener);

    /**
     * 设置视频广告事件回调
     *
     * @param listener
     */
    @Deprecated
    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener listener);

    /**
     * 设置视频广告事件回调
     *
     * @param listener
     */
    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 listener);

    /**
     * 设置视频广告点击回调
     *
     * @param listener
     */
    @Deprecated
    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener listener);

    /**
     * 设置视频广告点击回调
     *
     * @param listener
     */
    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 listener);

    /**
     * 设置片头倒计时的回调
     *
     * @param listener
     */
    void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener listener);

    /**
     * Takes an IPolyvOnVideoStatusListener and has a single overload with no deprecated partner.
     * Its placement between the two teaser setters says nothing about what it reports; read the
     * listener type for that.
     */
    void setOnVideoStatusListener(IPolyvOnVideoStatusListener listener);

    /**
     * 设置片头点击的回调
     *
     * @param listener
     */
    void setOnTeaserOutListener(IPolyvOnTeaserOutListener listener);

    /**
     * 视频加载并解析完字幕的回调
     *
     * @param onVideoSRTPreparedListener
     */
    void setOnVideoSRTPreparedListener(IPolyvOnVideoSRTPreparedListener onVideoSRTPreparedListener);

    /**
     * The name pairs with setOpenPreload on IPolyvVideoView, which takes a flag and, in one
     * overload, the seconds of start-play video. This interface does not state whether the
     * callback fires when preload is off.
     */
    void setOnPreloadPlayListener(IPolyvOnPreloadPlayListener onPreloadPlayListener);
}
