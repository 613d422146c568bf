/*
 * Every command goes through action, which wraps an action name and its arguments in a SOAP
 * envelope for instance 0 and posts it with its SOAPACTION header. The base player's send passes
 * only a 2xx answer on to the next step. So start is two requests in a row, and Play follows only
 * an accepted URI. A volume step is also two requests, GetVolume and then SetVolume, and stop
 * tells the listener through stopped.
 */
package com.hpplay.sdk.source.player;

import android.text.TextUtils;

import com.hpplay.sdk.source.common.cloud.SourceDataReport;
import com.hpplay.sdk.source.push.PublicCastClient;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pushes to a DLNA media renderer with UPnP's SOAP actions, posted to /AVTransport/control and
 * /RenderingControl/control: AVTransport sets the media (SetAVTransportURI) and plays, pauses, seeks
 * (REL_TIME) and stops; RenderingControl sets the volume, reading it first (GetVolume) to change it
 * by a step.
 */
public class DlnaPlayer extends ReceiverPlayer {
    private static final String AV_TRANSPORT = "AVTransport";
    private static final String RENDERING_CONTROL = "RenderingControl";
    private static final String MASTER = "<Channel>Master</Channel>";
    /**
     * This takes the digits of the first CurrentVolume element; an answer without one leaves the
     * volume as it was.
     */
    private static final Pattern CURRENT_VOLUME = Pattern.compile("<CurrentVolume>(\\d+)</CurrentVolume>");

    public DlnaPlayer() {
        super(SourceDataReport.CONNECT_SN_DLNA);
    }

    @Override
    public void start() {
        // The URL is HTML-escaped so that characters such as & or < in it keep the XML well
        // formed; the metadata is sent empty.
        action(AV_TRANSPORT, "SetAVTransportURI", "<CurrentURI>" + TextUtils.htmlEncode(String.valueOf(playerInfo.getUrl()))
                + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>", new PublicCastClient.Answer() {
            @Override
            public void onAnswer(int status, String body) {
                // This runs only after the receiver accepts the URI; a refused URI ends in
                // onError, and Play is not sent.
                action(AV_TRANSPORT, "Play", "<Speed>1</Speed>", started);
            }
        });
    }

    @Override
    public void pause() {
        action(AV_TRANSPORT, "Pause", "", null);
    }

    @Override
    public void resume() {
        action(AV_TRANSPORT, "Play", "<Speed>1</Speed>", null);
    }

    @Override
    public void seekTo(int progress) {
        // The progress is in seconds: 3725 gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 =
        // 5, so the target is "01:02:05". The hours do not wrap.
        action(AV_TRANSPORT, "Seek", "<Unit>REL_TIME</Unit><Target>" + String.format(Locale.US, "%02d:%02d:%02d",
                progress / 3600, progress / 60 % 60, progress % 60) + "</Target>", null);
    }

    @Override
    public void setVolume(int volume) {
        action(RENDERING_CONTROL, "SetVolume", MASTER + "<DesiredVolume>" + volume + "</DesiredVolume>", null);
    }

    @Override
    public void addVolume() {
        changeVolume(VOLUME_STEP);
    }

    @Override
    public void subVolume() {
        changeVolume(-VOLUME_STEP);
    }

    @Override
    public void stop() {
        action(AV_TRANSPORT, "Stop", "", stopped);
    }

    private void changeVolume(final int step) {
        action(RENDERING_CONTROL, "GetVolume", MASTER, new PublicCastClient.Answer() {
            @Override
            public void onAnswer(int status, String body) {
                Matcher volume = CURRENT_VOLUME.matcher(body);
                if (volume.find()) {
                    // The new volume is kept within 0 to 100: a volume of 98 plus 5 sets 100, and
                    // 3 minus 5 sets 0.
                    setVolume(Math.max(0, Math.min(100, Integer.parseInt(volume.group(1)) + step)));
                }
            }
        });
    }

    private void action(String service, String name, String arguments, PublicCastClient.Answer then) {
        // For AVTransport this is "urn:schemas-upnp-org:service:AVTransport:1". It is both the
        // action element's namespace and the first part of the quoted "type#name" SOAPACTION
        // value.
        String type = "urn:schemas-upnp-org:service:" + service + ":1";
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + name + " xmlns:u=\"" + type
                + "\"><InstanceID>0</InstanceID>" + arguments + "</u:" + name + "></s:Body></s:Envelope>";
        send(post("/" + service + "/control", "text/xml; charset=utf-8", envelope)
                .header("SOAPACTION", "\"" + type + "#" + name + "\""), then);
    }
}
