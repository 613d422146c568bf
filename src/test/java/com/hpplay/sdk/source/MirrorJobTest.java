/*
 * Runs a full screen mirror from LelinkMirrorPlayer, or from a connected LelinkPlayerImpl, to a
 * local MirrorSink. mirror starts the player and answers the capture activity-for-result with a
 * grant or a cancel. On a grant it hands the last started service intent to the ScreenCastService
 * built in start, whose binder is registered for bindService. Robolectric's codec gets an AVC
 * encoder that copies input to output and sets SPS and PPS as csd-0 and csd-1; it refuses
 * configuration while rejections is positive. stream resumes the session's virtual display and
 * checks the sink's packets, and frame queues FRAME into the session's encoder. Listener calls are
 * logged as strings in events, which the tests compare.
 */
package com.hpplay.sdk.source;

import static com.hpplay.sdk.source.CastJobsTest.await;
import static com.hpplay.sdk.source.PushJobsTest.info;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.hpplay.sdk.source.api.ILelinkPlayer;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.mirror.LelinkMirrorPlayer;
import com.hpplay.sdk.source.mirror.MirrorManagerImpl;
import com.hpplay.sdk.source.mirror.ScreenCastService;
import com.hpplay.sdk.source.player.LelinkPlayerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.MirrorSink;
import standin.TvReceiver;

/**
 * L6: mirroring the screen to the sink stand-in, from the handshake through the capture grant, the
 * service and the negotiation to the stream. Robolectric plays the system: the grant comes as the
 * capture activity's result; the test stands in for the display system (it resumes the virtual
 * display) and for what the display renders (frames queued on the encoder, which Robolectric's codec
 * stand-in turns into output).
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorJobTest {
    /**
     * Per stream's asserts, the sink's first packet is byte 1 followed by SPS and PPS, and each
     * frame packet is byte 0 followed by FRAME.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce};
    private static final byte[] FRAME = {0, 0, 0, 1, 0x65, 0x11, 0x22};
    /**
     * A copy-on-write list, because the listener may be called from threads other than the test
     * thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private Activity activity;
    private MirrorSink sink;
    private LelinkMirrorPlayer player;
    private ServiceController<ScreenCastService> service;
    /**
     * How many encoder configurations to refuse; the post-decrement means 1 refuses only the first
     * (1 > 0 throws, then 0 > 0 does not).
     */
    private int rejections;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the system's service manager: the service binds to it, and gets each start command below
        service = Robolectric.buildService(ScreenCastService.class).create();
        // bindService returns the created service's own binder, so the player and the test drive
        // one ScreenCastService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenCastService.class),
                service.get().onBind(null));
        ShadowSettings.setCanDrawOverlays(true);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Copies the queued input unchanged to the output, so the sink receives
                        // the exact FRAME bytes.
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                        // Throws before the csd buffers are set, so a refused configuration leaves
                        // the format untouched.
                        if (rejections-- > 0) {
                            throw new IllegalArgumentException("size not supported");
                        }
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(SPS));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(PPS));
                    }
                }));
    }

    @After
    public void stop() throws Exception {
        // sink is null if a test failed before creating one.
        if (sink != null) {
            sink.stop();
        }
    }

    @Test
    public void aDirectSinkTakesTheScreenAndTheMicrophoneUntilThePlayerStops() throws Exception {
        final byte[] tone = {1, 2, 3, 4};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Each read sleeps 10 ms, writes tone into the first four bytes and reports the whole
            // requested size; an interrupt reads 0 bytes.
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                System.arraycopy(tone, 0, buffer, offset, tone.length);
                return size;
            }
        });
        // With audio on, a sink built with "2" goes through SETUP audio; the one built with "1" in
        // the next test goes through GET_PARAMETER and SET_PARAMETER instead.
        sink = new MirrorSink(0, "2");
        mirror(true, true);
        await(() -> sink.steps().contains("FEEDBACK"));
        // The handshake steps must arrive in exactly this order.
        assertEquals(Arrays.asList("server-info", "OPTIONS", "DESCRIBE", "SETUP video", "SETUP audio", "RECORD", "FEEDBACK"),
                sink.steps());
        stream();
        await(() -> sink.sound().length > 0);
        assertArrayEquals(tone, Arrays.copyOf(sink.sound(), 4));

        // player.stop asks the system to stop the service, but Robolectric only records that; the
        // test destroys the service itself, and only then is TEARDOWN awaited.
        player.stop();
        assertEquals(new ComponentName(app, ScreenCastService.class), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        await(() -> sink.steps().contains("TEARDOWN"));
        // Exactly one start and one stop reach the listener.
        assertEquals(Arrays.asList("start", "stop"), events);
    }

    @Test
    public void anAnnouncedSinkTakesTheScreenWithoutSoundUntilItEndsTheStream() throws Exception {
        sink = new MirrorSink(0, "1");
        mirror(false, true);
        await(() -> sink.steps().contains("FEEDBACK"));
        assertEquals(Arrays.asList("server-info", "OPTIONS", "DESCRIBE", "SETUP video", "RECORD", "GET_PARAMETER",
                "SET_PARAMETER", "FEEDBACK"), sink.steps());
        stream();

        sink.endStreams();
        // Until the listener reports stop, each poll queues another frame, so the encoder keeps
        // producing output after the sink ends its streams.
        await(() -> {
            if (events.contains("stop")) {
                return true;
            }
            frame();
            return false;
        });
        await(() -> sink.steps().contains("TEARDOWN"));
        service.destroy();
        assertEquals(Arrays.asList("start", "stop"), events);
    }

    @Test
    public void aRefusedGrantOrStepReachesTheListenerWithItsCode() throws Exception {
        sink = new MirrorSink(0, "2");
        // The sink answers DESCRIBE with 503; the listener's error is awaited as the string
        // what/extra.
        sink.refuse("DESCRIBE", 503);
        mirror(false, true);
        await(() -> events.contains("211010/211026"));
        sink.stop();
        sink = new MirrorSink(0, "1");
        sink.refuse("RECORD", 400);
        mirror(false, true);
        await(() -> events.contains("211020/211023"));
        // A cancelled capture grant; the assert below shows it as 211000/211001.
        mirror(false, false);
        // the next mirror releases the failed one; the announced flow tells of its start from the looper
        assertTrue(events.remove("start"));
        // After removing the one start, the failures and the stop of the released mirror appear in
        // this order.
        assertEquals(Arrays.asList("211010/211026", "stop", "211020/211023", "211000/211001"), events);

        // a receiver that can't be reached: the handshake goes on, and the mirror's connect fails
        sink.stop();
        events.clear();
        // The sink is stopped, so nothing listens on its port when this mirror connects.
        mirror(false, true);
        await(() -> events.contains("211010/211011"));
    }

    @Test
    public void aLelinkReceiverConnectedToThePushPlayerTakesTheMirror() throws Exception {
        sink = new MirrorSink(0, "1");
        TvReceiver receivers = new TvReceiver(0);
        Map<String, String> properties = new HashMap<>();
        // The push receiver announces lelink and names the sink's port as its mirror property, so
        // the mirror goes to the sink through the push player's connection.
        properties.put("protocols", "lelink");
        properties.put("mirror", String.valueOf(sink.port()));
        TvReceiver.Device device = receivers.serve(properties);
        LelinkServiceInfo tv = info(properties);
        LelinkPlayerImpl push = new LelinkPlayerImpl(activity);
        push.connect(tv);
        await(() -> !push.getConnectLelinkServiceInfos().isEmpty());
        mirror(push, tv, false, true);
        await(() -> sink.steps().contains("RECORD"));
        await(() -> events.contains("start"));
        // Mirroring through the push player sets no url on the device.
        assertNull(device.state.get("url"));
        // Stopping the push player also stops the screen cast service.
        push.stop();
        assertEquals(new ComponentName(app, ScreenCastService.class), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        await(() -> sink.steps().contains("TEARDOWN"));
        push.release();
        receivers.stop();
    }

    @Test
    public void theServiceKeepsTheCpuAwakeUntilItIsDestroyed() throws Exception {
        sink = new MirrorSink(0, "2");
        mirror(false, true);
        // The latest wake lock is held once the grant is given and the service started, and is
        // released only when the service is destroyed.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        await(() -> events.contains("start"));
        player.stop();
        service.destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void aMirrorStartedWithoutAProjectionReportsItAndEnds() throws Exception {
        sink = new MirrorSink(0, "2");
        mirror(false, true);
        await(() -> events.contains("start"));
        // the mirror started again on the service, with no projection given it
        service.get().setMediaProjection(null);
        service.get().startMirror();
        await(() -> events.contains("211000/211001"));
        // The session thread must finish within a second after the error is reported.
        Thread session = (Thread) field(service.get(), "mirrorSession");
        session.join(1000);
        assertFalse(session.isAlive());
        service.destroy();
    }

    @Test
    @Config(shadows = CountedCodec.class)
    public void aCodecThatRefusesTheSizeIsReleasedBeforeTheFallbackOne() throws Exception {
        // The counter is static, so it is reset before each run; with rejections at 1 only the
        // first configure throws, and exactly one release is counted by the time the mirror
        // starts.
        CountedCodec.released.set(0);
        rejections = 1;
        sink = new MirrorSink(0, "2");
        mirror(false, true);
        await(() -> events.contains("start"));
        assertEquals(1, CountedCodec.released.get());
        player.stop();
        service.destroy();
    }

    @Test
    public void eachLowerResolutionLevelMirrorsFewerPixels() {
        MirrorManagerImpl manager = new MirrorManagerImpl(app);
        int[] pixels = new int[3];
        // Reads the private width and height after each level is set; the pixel count must fall
        // strictly from level 1 to 3.
        for (int level = 1; level <= 3; level++) {
            manager.setResolutionLevel(level);
            pixels[level - 1] = (int) field(manager, "width") * (int) field(manager, "height");
        }
        assertTrue(pixels[1] < pixels[0]);
        assertTrue(pixels[2] < pixels[1]);
    }

    /**
     * Robolectric's codec, counting the codecs released.
     */
    @Implements(MediaCodec.class)
    public static class CountedCodec extends ShadowMediaCodec {
        static final AtomicInteger released = new AtomicInteger();

        @Implementation
        protected void native_release() {
            // Only counts the call; the base shadow's release is not run.
            released.incrementAndGet();
        }
    }

    /**
     * Once the display is resumed the writer sends the codec config, then each frame.
     */
    private void stream() throws Exception {
        // The display callback is fetched from the session only after start is reported.
        await(() -> events.contains("start"));
        ((VirtualDisplay.Callback) field(field(service.get(), "mirrorSession"), "displayCallback")).onResumed();
        await(() -> sink.packets().size() == 1);
        assertArrayEquals(concat(new byte[]{1}, SPS, PPS), sink.packets().get(0));
        frame();
        await(() -> sink.packets().size() == 2);
        assertArrayEquals(concat(new byte[]{0}, FRAME), sink.packets().get(1));
    }

    /**
     * What the display renders: a frame into the encoder.
     */
    private void frame() {
        MediaCodec encoder = (MediaCodec) field(field(service.get(), "mirrorSession"), "encoder");
        // The timeout is in microseconds, so the encoder waits up to 10 ms for a free input
        // buffer.
        int index = encoder.dequeueInputBuffer(10000);
        encoder.getInputBuffer(index).put(FRAME);
        encoder.queueInputBuffer(index, 0, FRAME.length, 0, 0);
    }

    private void mirror(boolean audio, boolean granted) throws Exception {
        // The receiver info carries only a Lelink port, the sink's.
        LelinkServiceInfo tv = info(Collections.singletonMap("lelinkport", String.valueOf(sink.port())));
        player = new LelinkMirrorPlayer(activity);
        player.connect(tv);
        mirror(player, tv, audio, granted);
    }

    /**
     * Mirrors through the player, connected to the receiver, to the grant and the service.
     */
    private void mirror(ILelinkPlayer player, LelinkServiceInfo tv, boolean audio, boolean granted) throws Exception {
        LelinkPlayerInfo screen = new LelinkPlayerInfo();
        screen.setType(2);
        screen.setActivity(activity);
        screen.setLelinkServiceInfo(tv);
        screen.setMirrorAudioEnable(audio);
        screen.setResolutionLevel(2);
        screen.setBitRateLevel(5);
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
                events.add(what + "/" + extra);
            }
        });
        player.setDataSource(screen);
        // start leads to the capture request; the activity-for-result it starts is awaited before
        // being answered.
        player.start();
        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent ask = shadow.getNextStartedActivityForResult().intent;
        if (!granted) {
            // A cancel with no data; no service is started, so the method returns before the start
            // command.
            shadow.receiveResult(ask, Activity.RESULT_CANCELED, null);
            return;
        }
        shadow.receiveResult(ask, Activity.RESULT_OK, grant());
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Delivers the last started service intent to the service built in start, then idles so
        // the work it posts runs.
        service.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The capture activity's result as the system gives it: a projection token.
     */
    private static Intent grant() {
        // The proxy answers asBinder with the token, false for boolean methods, 0 for int methods
        // and null otherwise; attachInterface makes the token hand back the proxy when asked for
        // IMediaProjection.
        final Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? token : type == boolean.class ? Boolean.FALSE
                            : type == int.class ? Integer.valueOf(0) : null;
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            all.write(part, 0, part.length);
        }
        return all.toByteArray();
    }

    private static Object field(Object owner, String name) {
        // Reads a private field by name, letting the tests reach the session's encoder, display
        // callback and thread.
        return ReflectionHelpers.getField(owner, name);
    }
}
