package com.easefun.polyvsdk.video;

import android.app.Activity;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.live.chat.IPolyvPPTView;
import com.easefun.polyvsdk.live.video.PolyvPlaybackParam;
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;
import com.easefun.polyvsdk.question.PolyvQuestionDoneAction;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The view is itself a PolyvBaseMediaController.MediaPlayerControl. The same object can therefore
 * be passed to IPolyvMediaController.setMediaPlayer(IPolyvVideoView) and to code that expects a
 * player control.
 */
public interface IPolyvVideoView extends PolyvBaseMediaController.MediaPlayerControl {

    // ====== 播放状态 ======

    /**
     * 是否准备状态
     *
     * @return true 准备状态，false 不是
     */
    boolean isPreparedState();

    /**
     * 是否播放状态
     *
     * @return true 播放状态，false 不是
     */
    boolean isPlayState();

    /**
     * 是否暂停状态
     *
     * @return true 暂停状态，false 不是
     */
    boolean isPauseState();

    /**
     * 是否暂停状态
     *
     * @return true 暂停状态，false 不是
     * @deprecated 建议使用 {@link #isPauseState()}
     */
    @Deprecated
    boolean isPausState();

    /**
     * 是否缓冲状态
     *
     * @return true 缓冲状态，false 不是
     */
    boolean isBufferState();

    /**
     * 是否结束状态
     *
     * @return true 结束状态，false 不是
     */
    boolean isCompletedState();

    /**
     * 是否处于可播放状态
     *
     * @param isContainEnd true 包括结束状态
     * @return true 可以播放，false 不可以播放
     */
    boolean isPlayState(boolean isContainEnd);

    /**
     * 是否可以开始
     *
     * @return true 可以，false 不可以
     */
    boolean canStart();

    /**
     * 是否播放完或播放错误过
     *
     * @return true 播放完或播放错误过，false 不是
     */
    boolean isExceptionCompleted();

    /**
     * 是否在播放视图状态
     *
     * @return true 播放视图状态，false 没有
     */
    boolean isInPlaybackState();

    /**
     * Deprecated. The undeprecated state queries are the is...State methods, canStart,
     * isExceptionCompleted and isInPlaybackState above.
     */
    @Deprecated
    boolean isPlayStageMain();


    // ====== 播放控制 ======

    /**
     * 锁屏处理
     */
    boolean onActivityStop();

    /**
     * 锁屏恢复处理
     */
    void onActivityResume();

    /**
     * The setVid, changeBitRate, switchLevel and setPriorityMode overloads also take their own
     * startNow flag on each call.
     */
    void setAutoPlay(boolean enable);

    /**
     * Deprecated together with its getter isStartOnPrepared below.
     */
    @Deprecated
    void setStartOnPrepared(boolean startOnPrepared);

    @Deprecated
    boolean isStartOnPrepared();

    /**
     * 开启播放器声音
     */
    void openSound();

    /**
     * 关闭播放器声音
     */
    void closeSound();

    /**
     * 播放器声音是否开启
     *
     * @return true 开启，false 关闭
     */
    boolean isOpenSound();

    /**
     * 获取播放器当前所使用的音量
     *
     * @return 当前的音量
     */
    int getVolume();

    /**
     * 设置播放器音量
     *
     * @param level 要设置的音量
     */
    void setVolume(int level);

    /**
     * Brightness can be read with or without an Activity argument.
     */
    int getBrightness();

    int getBrightness(Activity activity);

    void setBrightness(Activity activity, int brightness);

    /**
     * Unlike setBrightness(Activity, int), this form returns a boolean result.
     */
    boolean setBrightness(int brightness);

    /**
     * 开启/禁用禁止截屏
     *
     * @param activity     Activity对象
     * @param isDisableCAP 是否禁止截屏
     */
    void disableScreenCAP(Activity activity, boolean isDisableCAP);

    /**
     * 当前是否禁止截屏
     *
     * @return true 禁止截屏，false 允许截屏
     */
    boolean isDisableScreenCAP();

    /**
     * IPolyvMediaController declares release and destroy under the same names for the controller
     * side.
     */
    void release();

    void destroy();


    // ====== 获取播放信息 ======

    int getLevel();

    /**
     * 获取当前播放的视频id
     *
     * @return 当前播放的视频id
     */
    String getCurrentVideoId();

    /**
     * 获取当前播放的视频的播放路径
     *
     * @return 播放路径
     */
    String getCurrentPlayPath();

    /**
     * 根据码率获取视频的播放路径
     *
     * @param bitRate 码率
     * @return 播放路径
     */
    String getPlayPathWithBitRate(int bitRate);

    /**
     * 获取当前使用的码率
     *
     * @return 码率
     */
    int getBitRate();

    /**
     * 获取当前使用的播放模式
     *
     * @return 播放模式
     */
    String getCurrentMode();

    /**
     * 获取是否是本地视频播放
     *
     * @return true 是本地视频，false 是服务器视频
     */
    boolean isLocalPlay();


    // ====== 视频数据源 ======

    /**
     * 直接设置视频播放路径
     *
     * @param videoPath       视频播放路径
     * @param serverIpAddress 视频服务器地址
     */
    void setVideoPath(String videoPath, final Map<String, String> serverIpAddress);

    /**
     * 设置播放码率优先级
     *
     * @param priority 优先级
     */
    void setPriorityMode(String priority);

    String getPriorityMode();

    /**
     * 指定vid来设置视频播放数据源
     *
     * @param vid 视频vid
     */
    void setVid(final String vid);

    /**
     * Has the same shape as setVid(String), plus a viewerId.
     */
    void setVidWithViewerId(final String vid, final String viewerId);

    /**
     * Deprecated. It takes the same parameters as setVidWithViewerId(String, String), with
     * studentId in place of viewerId.
     */
    @Deprecated
    void setVidWithStudentId(final String vid, final String studentId);

    void setVid(final String vid, boolean startNow);

    /**
     * Deprecated, like changeHlsSpeedType and getHlsSpeedType. The undeprecated setVid overloads
     * take no Video.HlsSpeedType.
     */
    @Deprecated
    void setVid(final String vid, boolean startNow, final Video.HlsSpeedType hlsSpeedType);

    /**
     * 同 {@link #setVidWithViewerId(String, boolean, String)}，
     * 只是viewerId参数换成studentId
     */
    @Deprecated
    void setVidWithStudentId(final String vid, boolean startNow, final String studentId);

    /**
     *
     * @param vid      视频vid
     * @param startNow 视频准备好后是否立刻播放
     * @param viewerId 查看者的id
     */
    void setVidWithViewerId(final String vid, boolean startNow, final String viewerId);

    /**
     * 指定vid和码率来设置视频播放数据源
     *
     * @param vid     视频vid
     * @param bitrate 码率
     */
    void setVid(final String vid, int bitrate);

    /**
     * Adds a viewerId to setVid(String, int).
     */
    void setVidWithViewerId(final String vid, final int bitrate, final String viewerId);

    /**
     * Deprecated. It takes studentId where setVidWithViewerId(String, int, String) takes viewerId.
     */
    @Deprecated
    void setVidWithStudentId(final String vid, final int bitrate, final String studentId);

    /**
     * Adds a startNow flag to setVid(String, int).
     */
    void setVid(final String vid, int bitrate, boolean startNow);

    /**
     * Deprecated because of its Video.HlsSpeedType argument. setVid(String, int, boolean) has the
     * same shape without it.
     */
    @Deprecated
    void setVid(final String vid, int bitrate, boolean startNow, final Video.HlsSpeedType hlsSpeedType);

    /**
     * 同 {@link #setVidWithViewerId(String, int, boolean, String)}，
     * 只是viewerId参数换成studentId
     */
    @Deprecated
    void setVidWithStudentId(final String vid, final int bitrate, boolean startNow, final String studentId);

    /**
     * 指定vid、码率和是否立刻播放来设置视频播放数据源
     *
     * @param vid      视频vid
     * @param bitrate  码率
     * @param startNow 视频准备好后是否立刻播放
     * @param viewerId 查看者的id
     */
    void setVidWithViewerId(final String vid, final int bitrate, boolean startNow, final String viewerId);

    /**
     * 指定vid和起止播放策略来设置视频播放数据源
     *
     * @param vid      视频vid
     * @param playsafe 播放策略
     */
    void setVidByStrategy(final String vid, final int playsafe);

    /**
     * Adds a viewerId to setVidByStrategy(String, int).
     */
    void setVidByStrategyWithViewerId(final String vid, final int playsafe, final String viewerId);

    /**
     * Deprecated. It takes studentId where setVidByStrategyWithViewerId takes viewerId.
     */
    @Deprecated
    void setVidByStrategyWithStudentId(final String vid, final int playsafe, final String studentId);

    /**
     * 指定vid、码率和起止播放策略来设置视频播放数据源
     *
     * @param vid      视频vid
     * @param playsafe 播放策略
     * @param bitrate  码率
     */
    void setVidByStrategy(final String vid, final int playsafe, final int bitrate);

    /**
     * Adds a viewerId to setVidByStrategy(String, int, int). playsafe comes before bitrate, the
     * same order as that method.
     */
    void setVidByStrategyWithViewerId(final String vid, final int playsafe, final int bitrate, final String viewerId);

    /**
     * Deprecated. It takes studentId where the matching viewerId overload takes viewerId.
     */
    @Deprecated
    void setVidByStrategyWithStudentId(final String vid, final int playsafe, final int bitrate, final String studentId);

    /**
     * 设置开启预加载
     *
     * @param isOpenPreload       是否开启预加载
     * @param secondWithStartPlay 起播视频使用秒数
     */
    void setOpenPreload(boolean isOpenPreload, int secondWithStartPlay);

    /**
     * 设置开启预加载
     *
     * @param isOpenPreload 是否开启预加载
     */
    void setOpenPreload(boolean isOpenPreload);

    /**
     * 是否开启预加载
     *
     * @return true 开启预加载，false 关闭预加载
     */
    boolean isOpenPreload();

    /**
     * Deprecated. No other member of this interface sets a user agent.
     */
    @Deprecated
    void setUserAgent(String userAgent);

    /**
     * 切换码率
     *
     * @param bitrate 码率
     */
    boolean changeBitRate(final int bitrate);

    /**
     * Adds a startNow flag to changeBitRate(int), matching the startNow flag on the setVid
     * overloads.
     */
    boolean changeBitRate(final int bitrate, boolean startNow);

    /**
     * Adds a position argument. switchLevel(int, int) and changeMode(String, int) have the same
     * shape.
     */
    boolean changeBitRate(final int bitrate, int position);

    /**
     * 切换线路
     *
     * @param priority 线路号
     */
    boolean changeRoute(final int priority);

    int getCurrentRoute();

    /**
     * 获取可容许切换的线路条数
     *
     * @return 线路条数
     */
    int getRouteCount();

    /**
     * 切换模式
     *
     * @param videoSetId 视频质量模式的id
     */
    void changeMode(String videoSetId);

    /**
     * Adds a position argument to changeMode(String).
     */
    void changeMode(final String videoSetId, int position);

    /**
     * 切换使用的字幕
     *
     * @param language 字幕
     */
    boolean changeSRT(String language);

    /**
     * 获取正在播放的字幕
     */
    String getCurrSRTKey();

    /**
     * 获取播放的视频实体类
     */
    PolyvVideoVO getVideo();

    /**
     * 获取当前播放的视频id
     */
    String getCurrentVid();


    // ====== 手势管理 ======

    GestureDetector getGestureDetector();

    /**
     * 是否需要手势识别器
     *
     * @return true 需要，false 不需要
     */
    boolean getNeedGestureDetector();
    /**
     * 设置是否需要控制手势（亮度、音量、快进/后）
     *
     * @param isNeedGestureDetector true 需要，false 不需要
     */
    void setNeedGestureDetector(boolean isNeedGestureDetector);

    /**
     * 设置手势结束后一定间隔清除手势结束提示
     */
    @Deprecated
    void clearGestureInfo();

    void setSeekType(int seekType);

    int getSeekType();

    /**
     * Setter for the view that getAuxiliaryVideoView returns.
     */
    void setAuxiliaryVideoView(PolyvAuxiliaryVideoView auxiliaryVideoView);

    /**
     * 获取附属视频窗口
     */
    PolyvAuxiliaryVideoView getAuxiliaryVideoView();


    // ====== 控制器 ======

    void setMediaController(PolyvBaseMediaController controller);

    /**
     * Returns PolyvBaseMediaController. The deprecated setMediaController overload below accepts
     * the wider ijk IMediaController type instead.
     */
    PolyvBaseMediaController getMediaController();

    /**
     * 设置播放器控制器
     *
     * @param controller 控制器
     * @deprecated 建议使用 {@link #setMediaController(PolyvBaseMediaController)}
     */
    @Deprecated
    void setMediaController(com.easefun.polyvsdk.ijk.widget.media.IMediaController controller);

    /**
     * 自定义缓冲指示视图
     *
     * @param view 自定义的缓冲视图
     */
    void setPlayerBufferingIndicator(final View view);

    /**
     * @param view 缓冲视图
     * @deprecated 建议使用 {@link #setPlayerBufferingIndicator(View)}
     */
    @Deprecated
    void setMediaBufferingIndicator(View view);


    // ====== 跑马灯 ======

    void setMarqueeView(PolyvMarqueeView marqueeView, PolyvMarqueeItem polyvMarqueeItem);

    void setOpenMarquee(boolean isOpenMarquee);


    // ====== 字幕 ======

    void setOpenSRT(boolean isOpenSRT);


    // ====== 片头片尾、缓冲 ======

    void setOpenTeaser(boolean isOpenTeaser);

    /**
     * 设置自定义的片头片尾
     *
     * @param path     片头片尾视频播放的uri
     * @param teaserId 片头片尾的视频id
     */
    boolean setCustomTeaser(String path, final int teaserId);

    void setOpenAd(boolean isOpenAd);


    // ====== 提问 ======

    void setOpenQuestion(boolean openQuestion);

    void insertQuestion(PolyvQuestionVO insertQuestion);

    void changeQuestion(int position, ArrayList<PolyvQuestionVO> changeQuestionList);

    @Deprecated
    void answerQuestion();

    /**
     * Undeprecated answer call. answerQuestion(), answerQuestion(List<Integer>) and
     * answerQuestion(boolean, String) are all deprecated.
     */
    void answerQuestion2(List<Integer> answerList);

    @Deprecated
    void answerQuestion(List<Integer> answerList);

    @Deprecated
    void answerQuestion(boolean isCorrect, String rightAnswer);

    @Deprecated
    void answerQuestionFault();

    @Deprecated
    void skipQuestion();

    /**
     * Undeprecated skip call. skipQuestion() is deprecated.
     */
    void skipQuestion2();

    /**
     * The DoneAction annotation limits which int values doneAction should take. Pass constants
     * from PolyvQuestionDoneAction rather than bare numbers.
     */
    void doneQuestion(@PolyvQuestionDoneAction.DoneAction int doneAction);

    void setQuestionOverdueTime(int seconds, int leadSeconds, int duration);

    /**
     * Takes the same three int parameters, in the same order, as setQuestionOverdueTime.
     */
    void setQuestionAnswerOverdueTime(int seconds, int leadSeconds, int duration);


    // ====== PPT ======

    boolean isPPTEnabled();

    void setPPTEnabled(final boolean PPTEnabled);

    /**
     * 设置ppt的drawView，来控制ppt的缩放移动
     *
     * @param pptView       ppt视图
     * @param needDrawTouch 是否处理滑动事件
     */
    void setPPTLiveDrawView(final IPolyvPPTView pptView, final boolean needDrawTouch);

    void setPPTStatus(final boolean PPTStatus);

    /**
     * 设置ppt回放视频
     *
     * @param voiceId        ppt视频id
     * @param pptBitRate     ppt清晰度选项
     * @param isSingleLayout 是否切换成单独画面播放
     */
    void setPPTVid(final String voiceId, final int pptBitRate, boolean isSingleLayout);

    /**
     * Deprecated. It takes studentId where setPPTVidWithViewerId takes viewerId.
     */
    @Deprecated
    void setPPTVidWithStudentId(String voiceId, final int pptBitRate, boolean isSingleLayout, final String studentId);

    /**
     * Adds a viewerId to setPPTVid(String, int, boolean).
     */
    void setPPTVidWithViewerId(String voiceId, final int pptBitRate, boolean isSingleLayout, final String viewerId);

    void setPPTVideoURI(Uri pptVideoUri);

    public boolean onPPTLiveTranTouchEvent(MotionEvent event, int touchType);

    void PPTLiveLayoutChange();

    void PPTLiveLayoutResume();

    boolean isPPTResume();

    boolean canShowControllerToPPTPlayback();


    // ====== 播放记录 ======

    @Deprecated
    String getViewerId();

    /**
     * Deprecated. A viewer id can instead be passed on each call through the setVidWithViewerId,
     * setVidByStrategyWithViewerId and setPPTVidWithViewerId overloads.
     */
    @Deprecated
    void setViewerId(String viewerId);

    @Deprecated
    String getViewerName();

    @Deprecated
    void setViewerName(String viewerName);

    /**
     * setViewerParam and getViewerParam are the only undeprecated members of this group.
     */
    void setViewerParam(String viewerParam);

    String getViewerParam();


    // ====== UI ======

    void setPriorityMode(String priority, boolean startNow);

    /**
     * The switchLevel overloads mirror changeBitRate: level alone, with startNow, or with a
     * position.
     */
    boolean switchLevel(int level);

    boolean switchLevel(int level, boolean startNow);

    boolean switchLevel(int level, int position);

    /**
     * Deprecated along with getHlsSpeedType and the setVid overloads that take a
     * Video.HlsSpeedType.
     */
    @Deprecated
    void changeHlsSpeedType(Video.HlsSpeedType hlsSpeedType);

    @Deprecated
    void changeHlsSpeedType(Video.HlsSpeedType hlsSpeedType, boolean startNow);

    @Deprecated
    Video.HlsSpeedType getHlsSpeedType();

    int getAspectRatio();

    /**
     *
     * @param aspectRatio 画面比例
     */
    boolean setAspectRatio(int aspectRatio);

    /**
     * Deprecated. getAspectRatio and setAspectRatio stay undeprecated.
     */
    @Deprecated
    void setVideoLayout(int videoLayout);


    // ====== 回放功能 ======

    @Deprecated
    void playNext();

    void setPlackbackParam(PolyvPlaybackParam playbackParam);


    // ====== ijk ======

    @Deprecated
    void setBufferTimeoutSecond(int bufferTimeoutSecond);

    /**
     * Adds an enable flag to the deprecated setBufferTimeoutSecond(int).
     */
    void setBufferTimeoutSecond(boolean enable, int bufferTimeoutSecond);

    @Deprecated
    void setLoadTimeoutSecond(int loadTimeoutSecond);

    /**
     * Adds an enable flag to the deprecated setLoadTimeoutSecond(int).
     */
    void setLoadTimeoutSecond(boolean enable, int loadTimeoutSecond);

    void setAutoContinue(boolean autoContinue);

    /**
     * maxBuffer and maxCacheSize are long. maxCacheDuration and minCacheFrame below are int.
     */
    void setMaxBuffer(long maxBuffer);

    void setMaxCacheSize(long maxCacheSize);

    void setMaxCacheDuration(int maxCacheDuration);

    void setMinCacheFrame(int minCacheFrame);


    // ====== 获取视频播放态数据（开发者二开使用） ======

    @Deprecated
    String getViewLogParam1();

    @Deprecated
    String getViewLogParam2();

    @Deprecated
    String getViewLogParam3();

    @Deprecated
    String getViewLogParam4();

    @Deprecated
    String getViewLogParam5();

    /**
     * 获取播放器已播放的视频时间
     *
     * @return 视频已播放时间
     */
    int getVideoContentPlayedTime();

    /**
     * 获取播放器已播放并保留的视频时间
     *
     * @return 已播放并保留的视频时间
     */
    int getStayTimeDuration();

    int getWatchTimeDuration();

    /**
     * All five view-log getters and setters are deprecated. getVideoContentPlayedTime,
     * getStayTimeDuration, getWatchTimeDuration and getPlayId are not.
     */
    @Deprecated
    void setViewLogParam1(String viewLogParam1);

    @Deprecated
    void setViewLogParam2(String viewLogParam2);

    @Deprecated
    void setViewLogParam3(String viewLogParam3);

    @Deprecated
    void setViewLogParam4(String viewLogParam4);

    @Deprecated
    void setViewLogParam5(String viewLogParam5);

    void enableLocalViewLog(boolean enable);

    /**
     * 获取播放id
     *
     * @return 播放id
     */
    String getPlayId();

}
