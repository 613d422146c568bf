/*
 * Tests the cast SDK's pin-code lookup, receiver browsing with its relation report, the cloud
 * device list, data reports, and the request and cipher helpers. A local CastCloudServer and
 * TvReceiver serve every call. start sends each test's traffic to them by overwriting static hosts
 * and URLs in BrowserAdapter and CloudAPI, and it seeds the shared Session. The tests then read
 * back the forms the cloud received. await polls a condition while idling the Robolectric main
 * looper, and idleFor advances that looper's clock so delayed posts fire. MirrorJobTest reuses
 * await.
 */
package com.hpplay.sdk.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.hpplay.sdk.source.browse.adapter.BrowserAdapter;
import com.hpplay.sdk.source.browse.api.IPinCodeListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.impl.BrowserManager;
import com.hpplay.sdk.source.browse.impl.LelinkDeviceManager;
import com.hpplay.sdk.source.browse.impl.PinCodeControl;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.common.cloud.CloudAPI;
import com.hpplay.sdk.source.common.cloud.SourceDataReport;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.mirror.AesUtils;
import com.hpplay.sdk.source.protocol.RequestBuilder2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.CastCloudServer;
import standin.TvReceiver;

/**
 * The screen-cast core L1-L4 and L7 against the cloud and receiver stand-ins on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CastJobsTest {
    private Context context;
    private CastCloudServer cloud;
    private TvReceiver receivers;

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cloud = new CastCloudServer(0);
        receivers = new TvReceiver(0);
        // These are static fields, so they outlive a test; each start points them at that test's
        // freshly built servers, and the search port comes from receivers.port() rather than a
        // fixed number.
        BrowserAdapter.sSearchHost = "127.0.0.1";
        BrowserAdapter.sSearchPort = receivers.port();
        CloudAPI.sPinUrl = cloud.address() + "/pin";
        CloudAPI.sReportUrl = cloud.address() + "/report";
        CloudAPI.sDeviceListUrl = cloud.address() + "/device/list";
        CloudAPI.sDeviceAddUrl = cloud.address() + "/device/add";
        CloudAPI.sDeviceDeleteUrl = cloud.address() + "/device/delete";
        // Session is a shared singleton; isDelayToGetIMEI is reset here because the report test
        // sets it to true.
        Session.getInstance().appKey = "app1";
        Session.getInstance().token = "token1";
        Session.getInstance().isDelayToGetIMEI = false;
    }

    @After
    public void stop() {
        cloud.stop();
        receivers.stop();
    }

    @Test
    public void pinCodesNameReceiversLocallyOrThroughTheCloud() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.9"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A copy-on-write list, because cloud answers are added from another thread while the test
        // thread reads them.
        final List<Object[]> answers = new CopyOnWriteArrayList<>();
        IPinCodeListener listener = (code, info) -> answers.add(new Object[]{code, info});

        PinCodeControl.verifyPinCode(context, "900154321", listener);
        LelinkServiceInfo local = (LelinkServiceInfo) answers.get(0)[1];
        assertEquals(1, answers.get(0)[0]);
        assertEquals("127.0.0.1", local.getIp());
        assertEquals(54321, local.getBrowserInfos().get(BrowserInfo.TYPE_LELINK).getPort());
        // An eight-digit code also answers at once, with result 0 and a null info.
        PinCodeControl.verifyPinCode(context, "90015432", listener);
        assertEquals(0, answers.get(1)[0]);
        assertNull(answers.get(1)[1]);

        // putPin registers the JSON the cloud returns for this code; the lookup goes to
        // CloudAPI.sPinUrl off the test thread, so the third answer is awaited.
        cloud.putPin("123456789", "{\"ip\":\"127.0.0.1\",\"name\":\"Hall\",\"link_port\":\"52244\",\"mac\":\"a0b1c2\",\"version\":\"3\"}");
        PinCodeControl.verifyPinCode(context, "123456789", listener);
        await(() -> answers.size() == 3);
        LelinkServiceInfo remote = (LelinkServiceInfo) answers.get(2)[1];
        assertEquals(1, answers.get(2)[0]);
        assertEquals("127.0.0.1", remote.getIp());
        assertEquals("Hall", remote.getName());
        // The string link_port "52244" comes back as the int port of browser info 1, and mac is
        // stored in its extras as devicemac.
        assertEquals(52244, remote.getBrowserInfos().get(1).getPort());
        assertEquals("a0b1c2", remote.getBrowserInfos().get(1).getExtras().get("devicemac"));
        // The pin request form carries the Session app key as appid.
        assertEquals("app1", cloud.received("pin").get(0).get("appid"));
        // A code the cloud has no entry for still reaches the listener, with result 0 and null
        // info.
        PinCodeControl.verifyPinCode(context, "223456789", listener);
        await(() -> answers.size() == 4);
        assertEquals(0, answers.get(3)[0]);
        assertNull(answers.get(3)[1]);
    }

    @Test
    public void browsingFindsTheReceiversAndTheRelationReportListsTheOnlineUids() throws Exception {
        receivers.add(receiver("Living room", "uid-a", "52244"));
        receivers.add(receiver("Study", "uid-b", "52245"));
        // This receiver has no uid, so the relation report below is expected to leave it out.
        receivers.add(receiver("Old set", null, "52246"));
        // An active, connected Wi-Fi network is reported before the BrowserManager is created.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        BrowserManager manager = new BrowserManager(context, false);
        manager.initBrowser();
        final List<List<LelinkServiceInfo>> found = new CopyOnWriteArrayList<>();
        manager.setBrowseListener((code, list) -> found.add(list));
        manager.browse(1);
        // The third listener call carries all three receivers, in the order they were added, each
        // online at 127.0.0.1.
        await(() -> found.size() == 3);
        List<String> names = new ArrayList<>();
        for (LelinkServiceInfo info : found.get(2)) {
            names.add(info.getName());
            assertEquals("127.0.0.1", info.getIp());
            assertTrue(info.getBrowserInfos().get(1).isOnline());
        }
        assertEquals("[Living room, Study, Old set]", names.toString());
        manager.release();

        // the relation report browses 2 s after the manager starts and reports 10 s later
        idleFor(2);
        // The receivers must have answered a second query, the relation report's own browse,
        // before the clock moves on.
        await(() -> receivers.answered() == 2);
        // Gives the browse results time to arrive before the 10 s are advanced.
        Thread.sleep(300);
        idleFor(10);
        await(() -> events().contains("relation"));
        // Online uids are joined with commas in receiver order; "Old set" has no uid and is
        // absent.
        assertEquals("uid-a,uid-b", report("relation").get("list"));
    }

    @Test
    public void theCloudDeviceListIsUsedOnlyOnceAuthorised() throws Exception {
        // PushJobsTest.info builds the LelinkServiceInfo from the receiver's property map.
        LelinkServiceInfo tv = PushJobsTest.info(receiver("Living room", "uid-a", "52244"));
        LelinkDeviceManager devices = LelinkDeviceManager.getInstance();
        devices.init(context);
        devices.addDevices(tv);
        devices.syncDevices();
        idleFor(1);
        // Before setAuthorized, neither add nor sync reaches the cloud, even after a second of
        // looper time.
        assertTrue(cloud.received("add").isEmpty() && cloud.received("list").isEmpty());

        devices.setAuthorized();
        // init is run again after authorising; from here the listener gets one list per add, sync
        // and delete.
        devices.init(context);
        final List<List<LelinkServiceInfo>> updates = new CopyOnWriteArrayList<>();
        devices.setListener((code, list) -> updates.add(list));
        devices.addDevices(tv);
        await(() -> updates.size() == 1);
        devices.syncDevices();
        await(() -> updates.size() == 2);
        // After the sync, the list holds exactly one device, with tv's name and Lelink port.
        LelinkServiceInfo kept = updates.get(1).get(0);
        assertEquals(1, updates.get(1).size());
        assertEquals("Living room", kept.getName());
        assertEquals(52244, kept.getBrowserInfos().get(1).getPort());
        // The device list request carries the Session token.
        assertEquals("token1", cloud.received("list").get(0).get("token"));
        devices.deleteDevices(tv);
        await(() -> updates.size() == 3);
        assertTrue(updates.get(2).isEmpty());
    }

    @Test
    public void reportsGoAtOnceOrThirtySecondsLaterWhileTheImeiIsAwaited() throws Exception {
        // With isDelayToGetIMEI false, the login report goes out at once.
        SourceDataReport.getInstance().login("1.0");
        await(() -> events().contains("login"));
        assertEquals("1.0", report("login").get("appVersionName"));

        // With the IMEI awaited, pushStart is held back: after 29 s it is still unsent (the sleep
        // lets any send arrive), and after the 30th second it goes out.
        Session.getInstance().isDelayToGetIMEI = true;
        SourceDataReport.getInstance().onPushStart("push1", 1, 102);
        idleFor(29);
        Thread.sleep(300);
        assertFalse(events().contains("pushStart"));
        idleFor(1);
        await(() -> events().contains("pushStart"));
        assertEquals("push1", report("pushStart").get("sid"));
        // The int mime type 102 is sent as the string "102".
        assertEquals("102", report("pushStart").get("mimeType"));
    }

    @Test
    public void requestTextAndStreamCipher() throws Exception {
        String info = RequestBuilder2.buildServerInfoRequest("0xa0b1", "c1", "c1", "3.2", "s1");
        // Only the head and tail of each request are checked; the headers between them are not.
        assertTrue(info.startsWith("GET /server-info HTTP/1.1\r\nX-LeLink-Device-ID: 0xa0b1\r\n"));
        assertTrue(info.endsWith("Content-Length: 0\r\nUser-Agent: HappyCast3,1\r\nX-LeLink-Session-ID: s1\r\n\r\n"));
        String reverse = RequestBuilder2.buildReverseRequest("s2");
        assertTrue(reverse.startsWith("POST /reverse HTTP/1.1\r\nUpgrade: PTTH/1.0\r\n"));
        assertTrue(reverse.endsWith("User-Agent: MediaControl/1.0\r\nX-Apple-Session-ID: s2\r\n\r\n"));

        // Exactly 32 bytes, two AES blocks, since AES/CBC/NoPadding takes only whole 16-byte
        // blocks.
        byte[] plain = "thirty-two bytes of screen data!".getBytes("UTF-8");
        byte[] sealed = new byte[32];
        // As the decryption below shows, this sets AES/CBC/NoPadding with key MD5("key") and IV
        // MD5("hash").
        AesUtils.initCipher("hash", "key");
        // updateCipher returns the bytes written, here 32; an output array of 16 bytes for 32
        // bytes of input gives -1.
        assertEquals(32, AesUtils.updateCipher(plain, 0, 32, sealed, 0));
        assertEquals(-1, AesUtils.updateCipher(plain, 0, 32, new byte[16], 0));
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.digest("key".getBytes("UTF-8")), "AES"),
                new IvParameterSpec(md5.digest("hash".getBytes("UTF-8"))));
        assertArrayEquals(plain, cipher.doFinal(sealed));
        // Each byte becomes two lowercase hex digits with a leading zero: 0x0f gives "0f", 0xa0
        // gives "a0".
        assertEquals("0fa0", AesUtils.toHex(new byte[]{0x0f, (byte) 0xa0}));
    }

    private static Map<String, String> receiver(String name, String uid, String port) {
        // A LinkedHashMap keeps the properties in insertion order; uid is left out when null.
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("name", name);
        if (uid != null) {
            properties.put("uid", uid);
        }
        properties.put("lelinkport", port);
        return properties;
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        // Iterates over a copy of the received report forms and collects each one's event name, in
        // arrival order.
        for (Map<String, String> form : new ArrayList<>(cloud.received("report"))) {
            events.add(form.get("event"));
        }
        return events;
    }

    private Map<String, String> report(String event) {
        // events() and received("report") share their order, so the index of the first form with
        // this event picks that form; an absent event gives -1 and makes get throw.
        return cloud.received("report").get(events().indexOf(event));
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock by the given seconds, running the posts that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 10 s, idling the main looper each round so posted callbacks
        // can run; on timeout it fails with "in time".
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
