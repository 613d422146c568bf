/*
 * Contract for casting to receivers. It covers connecting and disconnecting with a connect
 * listener, and per-receiver checks for local and online photos, video and audio and for screen
 * mirroring. It also covers playback control of the source given to setDataSource: start, pause,
 * resume, seek, stop and volume. Ads that were shown or closed are reported, and relevant info is
 * exchanged with the receiver through its own listener.
 */
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

/**
 * Casts to receivers: connects, pushes media or mirrors the screen, and controls what plays.
 */
public interface ILelinkPlayer {

    void connect(LelinkServiceInfo info);

    boolean disConnect(LelinkServiceInfo info);

    List<LelinkServiceInfo> getConnectLelinkServiceInfos();

    void setConnectListener(IConnectListener listener);

    boolean canPlayLocalPhoto(LelinkServiceInfo info);

    boolean canPlayLocalVideo(LelinkServiceInfo info);

    boolean canPlayLocalAudio(LelinkServiceInfo info);

    boolean canPlayOnliePhoto(LelinkServiceInfo info);

    boolean canPlayOnlieVideo(LelinkServiceInfo info);

    boolean canPlayOnlieAudio(LelinkServiceInfo info);

    boolean canPlayScreen(LelinkServiceInfo info);

    boolean isSupportDanmuku();

    void setPlayerListener(ILelinkPlayerListener listener);

    void setInteractiveAdListener(InteractiveAdListener listener);

    /**
     * The given LelinkPlayerInfo's type picks mirroring (2) or a media push (101–103), and it also
     * names the receiver.
     */
    void setDataSource(LelinkPlayerInfo info);

    void start();

    void pause();

    void resume();

    void seekTo(int progress);

    void stop();

    void addVolume();

    void subVolume();

    void setVolume(int volume);

    void release();

    void onAdShow(AdInfo adInfo, int position);

    void onAdClosed(AdInfo adInfo, int closeType, int duration);

    void sendRelevantInfo(int type, Object... object);

    void setRelevantInfoListener(IRelevantInfoListener listener);
}
