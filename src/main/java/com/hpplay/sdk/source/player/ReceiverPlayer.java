package com.hpplay.sdk.source.player;

import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.push.PublicCastClient;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A player that drives its receiver with HTTP commands through the cast client, at the address the
 * receiver was found at. A command it accepts (2xx) goes on to its next step; any other answer, or
 * none, tells the listener onError(210010, the answer's status, or 210013 when none came).
 */
abstract class ReceiverPlayer extends BaseLelinkPlayer {
    static final int PUSH_ERROR = 210010;
    static final int NO_ANSWER = 210013;
    /**
     * How much addVolume and subVolume change the volume, of 100.
     */
    static final int VOLUME_STEP = 5;
    private final int connectType;
    volatile ILelinkPlayerListener listener;

    /**
     * The receiver plays the media: the push is reported and remembered, and the listener told.
     */
    final PublicCastClient.Answer started = new PublicCastClient.Answer() {
        @Override
        public void onAnswer(int status, String body) {
            reportPushSend(connectType);
            saveReportPushDevice();
            ILelinkPlayerListener current = listener;
            if (current != null) {
                current.onStart();
            }
        }
    };

    final PublicCastClient.Answer stopped = new PublicCastClient.Answer() {
        @Override
        public void onAnswer(int status, String body) {
            ILelinkPlayerListener current = listener;
            if (current != null) {
                current.onStop();
            }
        }
    };

    /**
     * The connect type (SourceDataReport.CONNECT_SN_*) its pushes are reported with.
     */
    ReceiverPlayer(int connectType) {
        this.connectType = connectType;
    }

    @Override
    public void setPlayerListener(ILelinkPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * A POST of the body, of the given type (null for none), to the path on the receiver.
     */
    Request.Builder post(String path, String type, String body) {
        return new Request.Builder().url(PublicCastClient.url(serviceBrowser, path))
                .post(RequestBody.create(type == null ? null : MediaType.get(type), body));
    }

    /**
     * Sends the command; then (may be null) gets the answer when the receiver accepts it.
     */
    void send(Request.Builder request, final PublicCastClient.Answer then) {
        PublicCastClient.getInstance().send(request.build(), new PublicCastClient.Answer() {
            @Override
            public void onAnswer(int status, String body) {
                ILelinkPlayerListener current = listener;
                if (status / 100 == 2) {
                    if (then != null) {
                        then.onAnswer(status, body);
                    }
                } else if (current != null) {
                    current.onError(PUSH_ERROR, status == 0 ? NO_ANSWER : status);
                }
            }
        });
    }
}
