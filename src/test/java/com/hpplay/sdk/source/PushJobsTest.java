/*
 * Drives LelinkPlayerImpl against the local receiver server (TvReceiver) and cloud server
 * (CastCloudServer): it pushes media, controls playback and checks the state each receiver keeps.
 * start() points the SDK's static search, report and proxy addresses at those servers before it
 * builds the player. The player's listeners append event strings to the shared events list.
 * expect() consumes one event at a time and fails on any other event, so each step must produce
 * exactly the callbacks named. Receiver state is read from each TvReceiver.Device that serve()
 * returned.
 */
package com.hpplay.sdk.source;

import static com.hpplay.sdk.source.CastJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.bean.DanmukuBean;
import com.hpplay.sdk.source.browse.adapter.BrowserAdapter;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.impl.BrowserManager;
import com.hpplay.sdk.source.browse.impl.PinCodeControl;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.common.cloud.CloudAPI;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.player.LelinkPlayerImpl;
import com.hpplay.sdk.source.proxy.LocalMediaProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CastCloudServer;
import standin.TvReceiver;

/**
 * L5: pushing media to receivers and controlling it, against the receiver and cloud stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Listener callbacks may arrive on SDK threads while the test thread polls, so this list is
     * copy-on-write; expect() removes what it checks, so leftovers show up as failures.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Context context;
    private CastCloudServer cloud;
    private TvReceiver receivers;
    private LelinkPlayerImpl player;

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cloud = new CastCloudServer(0);
        receivers = new TvReceiver(0);
        // These statics are set before the player or a BrowserManager exists: searches go to the
        // receivers' datagram port, reports go to the cloud's /report, and the proxy serves on
        // loopback, the only host Device.load() fetches from.
        BrowserAdapter.sSearchHost = "127.0.0.1";
        BrowserAdapter.sSearchPort = receivers.port();
        CloudAPI.sReportUrl = cloud.address() + "/report";
        LocalMediaProxy.sHost = "127.0.0.1";
        Session.getInstance().isDelayToGetIMEI = false;
        player = new LelinkPlayerImpl(context);
        player.setPlayerListener(new ILelinkPlayerListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }

            @Override
            public void onError(int what, int extra) {
                events.add("error " + what + " " + extra);
            }
        });
        player.setConnectListener(new IConnectListener() {
            @Override
            public void onConnect(LelinkServiceInfo info, int type) {
                events.add("connect " + type);
            }

            @Override
            public void onDisconnect(LelinkServiceInfo info, int what, int extra) {
                events.add("disconnect " + what + " " + extra);
            }
        });
    }

    @After
    public void stop() {
        player.release();
        receivers.stop();
        cloud.stop();
    }

    @Test
    public void mediaIsPushedToEachKindOfReceiverAndControlled() throws Exception {
        Map<String, TvReceiver.Device> tvs = new HashMap<>();
        // Each serve() starts that receiver's own HTTP server and writes its port into the map as
        // "lelinkport", so every device is both announced and commandable.
        for (String protocol : new String[]{"lelink", "airplay", "im", "dlna"}) {
            tvs.put(protocol, receivers.serve(receiver(protocol)));
        }
        BrowserManager browser = new BrowserManager(context, true);
        browser.initBrowser();
        final List<List<LelinkServiceInfo>> found = new CopyOnWriteArrayList<>();
        browser.setBrowseListener((code, list) -> found.add(list));
        browser.browse(1);
        // Waits for four browse callbacks; the loop below walks the list from the fourth one.
        await(() -> found.size() == 4);
        browser.release();

        // Expected connect types as onConnect reports them: lelink and AirPlay share 1, IM is 4
        // and DLNA is 5.
        Map<String, String> connectTypes = new HashMap<>();
        connectTypes.put("lelink", "1");
        connectTypes.put("airplay", "1");
        connectTypes.put("im", "4");
        connectTypes.put("dlna", "5");
        for (LelinkServiceInfo info : found.get(3)) {
            String protocol = info.getName();
            TvReceiver.Device tv = tvs.get(protocol);
            player.connect(info);
            expect("connect " + connectTypes.get(protocol));
            // The "&" in the URL is written as "&amp;" inside a SOAP body and turned back by the
            // receiver, so the equality below checks the query survives every protocol.
            player.setDataSource(media(info, "http://media.invalid/clip.mp4?a=1&b=2"));
            expect("start");
            assertEquals(protocol, "http://media.invalid/clip.mp4?a=1&b=2", tv.state.get("url"));
            player.pause();
            await(() -> "paused".equals(tv.state.get("state")));
            player.resume();
            await(() -> "playing".equals(tv.state.get("state")));
            // A DLNA Seek arrives as H:MM:SS and the receiver converts it back to seconds: 1*3600
            // + 2*60 + 5 = 3725.
            player.seekTo(3725);
            await(() -> "3725".equals(tv.state.get("position")));
            // 30 plus one step must reach 35: a "step" command adds to the kept volume, and
            // apply() clamps the result to 0..100.
            player.setVolume(30);
            player.addVolume();
            await(() -> "35".equals(tv.state.get("volume")));
            // local media can't go over IM; danmuku goes to every connected lelink or IM receiver, once
            assertEquals(!protocol.equals("im"), player.canPlayLocalVideo(info));
            DanmukuBean danmuku = new DanmukuBean();
            danmuku.setText("hello " + protocol);
            player.sendDanmuku(danmuku);
            player.sendRelevantInfo(7, "Episode", 3);
            player.stop();
            expect("stop");
            assertEquals("stopped", tv.state.get("state"));
            // The receiver keeps danmuku only while it is "playing", so lelink and IM should hold
            // exactly the one message and the others none.
            assertEquals(protocol.equals("lelink") || protocol.equals("im") ? Collections.singletonList("hello " + protocol) : Collections.emptyList(), tv.danmuku);
            // The relevant-info body is kept verbatim; the episode number 3 is expected as the
            // string "3".
            assertTrue(tv.relevant.contains("{\"type\":7,\"info\":[\"Episode\",\"3\"]}"));
        }

        // a local file goes through the proxy: the DLNA receiver fetches it from this machine
        File file = File.createTempFile("clip", ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[12345]);
        // No URL, only a local path with type 103, so the player has to hand the receiver a proxy
        // URL on 127.0.0.1.
        LelinkPlayerInfo media = media(info(tvs.get("dlna").properties), null);
        media.setType(103);
        media.setLocalPath(file.getPath());
        player.setDataSource(media);
        expect("start");
        assertEquals("12345", tvs.get("dlna").state.get("loaded"));
        assertTrue(tvs.get("dlna").state.get("url").startsWith("http://127.0.0.1:"));
        // a DLNA receiver without a lelink id gets the DLNA push report, the media's type in its last slot
        await(() -> new ArrayList<>(cloud.received("report")).stream().anyMatch(r -> "dlnaPushSend".equals(r.get("event"))
                && "103".equals(r.get("statusCode"))));
    }

    @Test
    public void aRefusingReceiverOrNoReceiverToConnectEndsInOnError() throws Exception {
        TvReceiver.Device lelink = receivers.serve(receiver("lelink"));
        TvReceiver.Device dlna = receivers.serve(receiver("dlna"));
        player.connect(info(lelink.properties));
        expect("connect 1");
        // From here the receiver answers every command with 403, which surfaces as onError(210010,
        // 403).
        lelink.refuse = true;
        player.setDataSource(media(info(lelink.properties), "http://media.invalid/clip.mp4"));
        expect("error 210010 403");

        // with no connected device setDataSource connects first; nothing answers there
        Map<String, String> gone = receiver("gone");
        // The socket is bound only to learn a free port and is closed at once, so nothing listens
        // on that "lelinkport" and the implicit connect fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            gone.put("lelinkport", String.valueOf(closed.getLocalPort()));
        }
        player.setDataSource(media(info(gone), "http://media.invalid/clip.mp4"));
        expect("error 210010 210013");

        // only a lelink or AirPlay player can mirror
        player.connect(info(dlna.properties));
        expect("connect 5");
        LelinkPlayerInfo mirror = media(info(dlna.properties), null);
        mirror.setType(2);
        player.setDataSource(mirror);
        // The mirror type 2 is only refused on start(), after setDataSource() has taken it.
        player.start();
        expect("error 211000 211004");
    }

    @Test
    public void aReceiverFoundByItsPinIsListedWithItsNameOnceConnected() throws Exception {
        TvReceiver.Device tv = receivers.serve(receiver("lelink"));
        // The shadowed Wi-Fi address is the phone's local address that PinCodeControl reads.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.9"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        List<LelinkServiceInfo> found = new ArrayList<>();
        // The code is "9001" followed by the port padded to five digits, so port 8080 gives
        // "900108080"; found is read right after the call, so the callback must have run by then.
        PinCodeControl.verifyPinCode(context, String.format("9001%05d", Integer.parseInt(tv.properties.get("lelinkport"))),
                (code, info) -> found.add(info));
        player.connect(found.get(0));
        expect("connect 1");
        LelinkServiceInfo connected = player.getConnectLelinkServiceInfos().get(0);
        assertEquals("lelink", connected.getName());
        assertEquals("uid-lelink", connected.getUid());
    }

    /**
     * A LinkedHashMap keeps the announced "key: value" lines in insertion order; serve() later
     * appends "lelinkport".
     */
    private static Map<String, String> receiver(String protocol) {
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("name", protocol);
        properties.put("uid", "uid-" + protocol);
        properties.put("protocols", protocol);
        return properties;
    }

    static LelinkServiceInfo info(Map<String, String> properties) {
        BrowserInfo browser = new BrowserInfo();
        browser.setIp("127.0.0.1");
        browser.setBrowserType(BrowserInfo.TYPE_LELINK);
        browser.getExtras().putAll(properties);
        LelinkServiceInfo info = new LelinkServiceInfo();
        info.updateByBroserInfo(browser);
        return info;
    }

    private static LelinkPlayerInfo media(LelinkServiceInfo info, String url) {
        LelinkPlayerInfo media = new LelinkPlayerInfo();
        // Type 102 is the default for pushed URLs; callers override it for local files (103) and
        // mirroring (2).
        media.setType(102);
        media.setUrl(url);
        media.setLelinkServiceInfo(info);
        return media;
    }

    /**
     * Waits for the event and takes it.
     */
    private void expect(String event) throws Exception {
        // remove() is true only once the event has arrived and takes out one occurrence; the list
        // must then be empty, so a duplicate or stray event fails with the list as the message.
        await(() -> events.remove(event));
        assertTrue(events.toString(), events.isEmpty());
    }
}
