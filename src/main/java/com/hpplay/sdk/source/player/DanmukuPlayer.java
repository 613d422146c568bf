package com.hpplay.sdk.source.player;

import com.hpplay.sdk.source.bean.DanmukuBean;

/**
 * Pushes to a lelink receiver: AirPlay's commands, and bullet comments that it shows over what it
 * plays (/danmuku, the text).
 */
public class DanmukuPlayer extends AirPlayPlayer {

    @Override
    public void sendDanmuku(DanmukuBean info) {
        send(post("/danmuku", "text/plain; charset=utf-8", String.valueOf(info.getText())), null);
    }
}
