package com.hpplay.sdk.source.player;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.bean.DanmukuBean;
import com.hpplay.sdk.source.common.cloud.SourceDataReport;
import com.hpplay.sdk.source.push.PublicCastClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pushes to a receiver over its message link (IM): each command is one JSON message
 * {"action", "value"} posted to /message: play (the media's address), pause, resume, seek
 * (seconds), volume, step (a volume change), stop, and danmuku (a bullet comment's text).
 */
public class DanmukuClientPlayer extends ReceiverPlayer {
    private static final String TAG = "DanmukuClientPlayer";

    public DanmukuClientPlayer() {
        super(SourceDataReport.CONNECT_SN_IM);
    }

    @Override
    public void start() {
        message("play", playerInfo.getUrl(), started);
    }

    @Override
    public void pause() {
        message("pause", null, null);
    }

    @Override
    public void resume() {
        message("resume", null, null);
    }

    @Override
    public void seekTo(int progress) {
        message("seek", progress, null);
    }

    @Override
    public void setVolume(int volume) {
        message("volume", volume, null);
    }

    @Override
    public void addVolume() {
        message("step", VOLUME_STEP, null);
    }

    @Override
    public void subVolume() {
        message("step", -VOLUME_STEP, null);
    }

    @Override
    public void stop() {
        message("stop", null, stopped);
    }

    @Override
    public void sendDanmuku(DanmukuBean info) {
        message("danmuku", info.getText(), null);
    }

    private void message(String action, Object value, PublicCastClient.Answer then) {
        try {
            String message = new JSONObject().put("action", action).put("value", value).toString();
            send(post("/message", "application/json; charset=utf-8", message), then);
        } catch (JSONException e) {
            LeLog.w(TAG, e);
        }
    }
}
