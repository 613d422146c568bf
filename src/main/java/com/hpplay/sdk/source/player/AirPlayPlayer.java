package com.hpplay.sdk.source.player;

import com.hpplay.sdk.source.common.cloud.SourceDataReport;
import com.hpplay.sdk.source.mirror.LelinkMirrorPlayer;
import com.hpplay.sdk.source.push.PublicCastClient;

/**
 * Pushes to a receiver with AirPlay's HTTP commands: /play with the media's location, /rate 0 and 1
 * to pause and resume, /scrub to a position in seconds, /stop; and /volume, to a value or by a step.
 * A mirror source (type 2) is not pushed: the screen is mirrored to the receiver by LelinkMirrorPlayer, until stop().
 */
public class AirPlayPlayer extends ReceiverPlayer {
    private LelinkMirrorPlayer mirror;

    public AirPlayPlayer() {
        super(SourceDataReport.CONNECT_SN_LELINK);
    }

    @Override
    public void start() {
        if (playerInfo.getType() == 2) {
            mirror = new LelinkMirrorPlayer(context);
            mirror.setPlayerListener(listener);
            mirror.connect(serviceInfo);
            mirror.setDataSource(playerInfo);
            mirror.start();
            return;
        }
        send(post("/play", "text/parameters", "Content-Location: " + playerInfo.getUrl() + "\nStart-Position: 0\n"), started);
    }

    @Override
    public void pause() {
        command("/rate?value=0", null);
    }

    @Override
    public void resume() {
        command("/rate?value=1", null);
    }

    @Override
    public void seekTo(int progress) {
        command("/scrub?position=" + progress, null);
    }

    @Override
    public void setVolume(int volume) {
        command("/volume?value=" + volume, null);
    }

    @Override
    public void addVolume() {
        command("/volume?step=" + VOLUME_STEP, null);
    }

    @Override
    public void subVolume() {
        command("/volume?step=-" + VOLUME_STEP, null);
    }

    @Override
    public void stop() {
        if (mirror != null) {
            mirror.stop();
            mirror = null;
            return;
        }
        command("/stop", stopped);
    }

    private void command(String path, PublicCastClient.Answer then) {
        send(post(path, null, ""), then);
    }
}
