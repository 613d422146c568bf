/*
 * Plays videos in a PolyvVideoView inside a Robolectric activity against StandInCloud. It covers
 * online mp4 playback with progress, seeks and completion, the downloaded-copy path, encrypted hls
 * with a token and key, the error reasons for bad videos, bitrate, route and mode switches, and
 * device controls, gestures and load timeouts. setUp writes the same three media files under three
 * vids and an info.json for each. It then registers prepared, play/pause and error listeners that
 * append to events and errors for the tests to assert on. tearDown destroys the view after each
 * test.
 */
package com.easefun.polyvsdk.video;

import static com.easefun.polyvsdk.StandInCloud.play;
import static com.easefun.polyvsdk.StandInCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.StandInCloud;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.util.PolyvVideoProgressDatabaseUtil;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player view V1 and V2 from an activity, against the video-cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    private static final String MP4 = StandInCloud.vid(31);
    private static final String HLS = StandInCloud.vid(32);
    private static final String SECURE = StandInCloud.vid(33);
    @Rule
    public StandInCloud cloud = new StandInCloud();
    private Activity activity;
    private PolyvVideoView videoView;
    private final List<String> events = new ArrayList<>();
    /**
     * Error reasons in arrival order; playErrorReasons reads them by index.
     */
    private final List<Integer> errors = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // v1, v2 and a.mp3 are written under every vid, so any bitrate, mode or route switch finds
        // a file.
        for (String vid : new String[]{MP4, HLS, SECURE}) {
            cloud.write(vid + "/v1.mp4", "1");
            cloud.write(vid + "/v2.mp4", "2");
            cloud.write(vid + "/a.mp3", "a");
        }
        // Two bitrates and an audio link. With no bitrate given, the test expects v2.mp4, bitrate
        // 2, to be played.
        video(MP4, "\"df_num\":2,\"mp4\":[\"" + media(MP4, "v1.mp4") + "\",\"" + media(MP4, "v2.mp4") + "\"],\"aac_link\":\"" + media(MP4, "a.mp3") + "\"");
        // cdn_types "a,b" gives two routes, and the play path shows the chosen one as route=a or
        // route=b. This hls entry has no duration query because the play address adds its sign.
        video(HLS, "\"df_num\":1,\"fullmp4\":1,\"cdn_types\":\"a,b\",\"hls\":[\"" + StandInCloud.media(HLS, "v1.mp4") + "\"]");
        video(SECURE, "\"df_num\":1,\"seed\":1,\"hls\":[\"" + StandInCloud.media(SECURE, "v1.m3u8") + "\"]");
        // The key name is the first 32 characters of the vid plus "_1".
        String key = SECURE.substring(0, 32) + "_1";
        // The playlist names an AES-128 key on the playsafe path; the encrypted-video test expects
        // the player to fetch it once.
        cloud.write(SECURE + "/v1.m3u8", "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"${server}/playsafe/" + key + ".key\"\nv1.ts\n");
        // The key file holds 16 characters, the length of an AES-128 key.
        cloud.write(SECURE + "/" + key + ".key", "0123456789abcdef");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        videoView = new PolyvVideoView(activity);
        activity.setContentView(videoView);
        videoView.setOnPreparedListener(() -> events.add("prepared"));
        videoView.setOnPlayPauseListener(new com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener() {
            @Override
            public void onPlay() {
                events.add("play");
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onCompletion() {
                events.add("completion");
            }
        });
        videoView.setOnVideoPlayErrorListener((int errorReason) -> errors.add(errorReason));
    }

    @After
    public void tearDown() {
        videoView.destroy();
    }

    private void video(String vid, String info) throws IOException {
        cloud.write(vid + "/info.json", "{\"status\":60," + info + "}");
    }

    /**
     * A media address whose stand-in player lasts 10 s (an hls address takes no query: the play address adds its sign).
     */
    private static String media(String vid, String name) {
        return StandInCloud.media(vid, name) + "?duration=10000";
    }



    @Test
    public void playsOnlineSavesProgressLogsSeeksAndCompletes() throws Exception {
        final List<Integer> positions = new ArrayList<>();
        // Asks for the position every 500 ms.
        videoView.setOnGetCurrentPositionListener(500, (vid, time) -> positions.add(time));
        videoView.setVid(MP4);
        waitFor(() -> videoView.isPlayState());
        assertEquals("prepared", events.get(0));
        assertEquals("play", events.get(1));
        // The default play path is the second bitrate's address with the play id appended after
        // the duration query.
        assertTrue(videoView.getCurrentPlayPath(), videoView.getCurrentPlayPath().contains("/v2.mp4?duration=10000&pid=" + videoView.getPlayId()));
        assertFalse(videoView.isLocalPlay());
        assertEquals(2, videoView.getBitRate());

        play(3000);
        // After 3 s, at least four reports have arrived and the last is at 2500 ms or more, each
        // 500 ms after the one before.
        assertTrue(positions.size() >= 4 && positions.get(positions.size() - 1) >= 2500);
        assertEquals("at the interval asked", 500, positions.get(positions.size() - 1) - positions.get(positions.size() - 2));
        // Watch time is counted in whole seconds: 3 after 3 s.
        assertEquals(3, videoView.getWatchTimeDuration());
        videoView.pause();
        assertTrue(videoView.isPauseState());
        // The saved last position is in seconds, 3 here.
        assertEquals("the player saves the position", 3, com.easefun.polyvsdk.util.PolyvVodPlayerUtil.lastPositionWithVid(MP4));

        videoView.seekTo(8000);
        videoView.start();
        // The seek to 8000 ms is logged in seconds as "seek_time_later: 8".
        waitFor(() -> cloud.server.received("elog").toString().contains("seek_time_later: 8"));
        // 2.5 s from 8 s passes the 10 s end, so completion fires.
        play(2500);
        assertEquals("completion", events.get(events.size() - 1));
        assertTrue(videoView.isCompletedState());
        // A completed video stores progress 0, and release() does not overwrite it with the end
        // position.
        assertEquals(0, PolyvVideoProgressDatabaseUtil.getVideoProgress(MP4));
        videoView.release();
        assertEquals("a finished video stays at 0", 0, PolyvVideoProgressDatabaseUtil.getVideoProgress(MP4));
    }

    @Test
    public void playsTheDownloadedCopyFirst() throws Exception {
        File downloadDir = new File(cloud.getRoot(), "downloads");
        downloadDir.mkdirs();
        PolyvSDKClient.getInstance().setDownloadDir(downloadDir);
        // A local copy is named by the first 32 characters of the vid, then "_" and the bitrate,
        // so this file is bitrate 1.
        File local = new File(downloadDir, MP4.substring(0, 32) + "_1.mp4");
        local.createNewFile();
        videoView.setVid(MP4, 1);
        waitFor(() -> videoView.isPlayState());
        assertTrue(videoView.isLocalPlay());
        assertEquals(local.getAbsolutePath(), videoView.getCurrentPlayPath());

        videoView.setVidByStrategy(HLS, PolyvVideoView.PLAY_LOCAL);
        // HLS has no local copy, so the PLAY_LOCAL strategy reports an error instead of going
        // online.
        waitFor(() -> !errors.isEmpty());
        assertEquals(PolyvPlayErrorReason.NOT_LOCAL_VIDEO, (int) errors.get(0));
    }

    @Test
    public void encryptedVideoGetsATokenFirst() throws Exception {
        videoView.setVid(SECURE);
        waitFor(() -> videoView.isPlayState());
        // One token request before playing, and the token the view holds is one the server
        // accepts.
        assertEquals(1, cloud.server.received("token").size());
        assertTrue(cloud.server.isTokenValid(videoView.getVideo().getToken(false)));
        assertEquals("the player takes the playlist's key with the token", 1, cloud.server.received("key").size());

        // A wrong secret makes the token sign fail, so the next setVid reports a token error.
        PolyvSDKClient.getInstance().setAccount(StandInCloud.USER_ID, "wrong");
        videoView.setVid(SECURE);
        waitFor(() -> !errors.isEmpty());
        assertEquals(PolyvPlayErrorReason.USER_TOKEN_ERROR, (int) errors.get(0));
    }

    @Test
    public void playErrorReasons() throws Exception {
        final List<IjkVideoView.ErrorReason.ErrorType> legacy = new ArrayList<>();
        videoView.setOnVideoPlayErrorListener((int errorReason) -> {
            errors.add(errorReason);
            return false;
        });
        // Records the legacy type and returns false, because add returns true.
        videoView.setOnVideoPlayErrorListener((IjkVideoView.ErrorReason reason) -> legacy.add(reason.getType()) && false);
        String low = StandInCloud.vid(34);
        cloud.write(low + "/info.json", "{\"status\":10}");
        String out = StandInCloud.vid(35);
        cloud.write(out + "/info.json", "{\"status\":60,\"outflow\":true}");
        // In order: a malformed vid, an owner the cloud does not know, a vid with no info.json,
        // status 10, and outflow true. Each is paired with the reason at the same index below.
        String[] vids = {"bad", "zzzzzzzzzz0000000000000000000001_a", StandInCloud.vid(36), low, out};
        int[] reasons = {PolyvPlayErrorReason.VID_ERROR, PolyvPlayErrorReason.NOT_PERMISSION, PolyvPlayErrorReason.VIDEO_JSON_SERVER_ERROR,
                PolyvPlayErrorReason.VIDEO_STATUS_ERROR, PolyvPlayErrorReason.OUT_FLOW};
        for (int i = 0; i < vids.length; i++) {
            // errors grows by one per vid, so the wait for count entries ties each reason to its
            // vid.
            final int count = i + 1;
            videoView.setVid(vids[i]);
            waitFor(() -> errors.size() == count);
            assertEquals(vids[i], reasons[i], (int) errors.get(i));
        }
        // The legacy listener also gets the last error, typed OUT_FLOW.
        assertEquals(IjkVideoView.ErrorReason.ErrorType.OUT_FLOW, legacy.get(legacy.size() - 1));
    }

    @Test
    public void switchesBitRateRouteAndMode() throws Exception {
        final List<String> modes = new ArrayList<>();
        videoView.setOnChangeModeListener(modes::add);
        videoView.setVid(MP4, 1);
        waitFor(() -> videoView.isPlayState());
        play(2000);
        // The video plays at bitrate 1 already, and MP4 offers only 2 bitrates, so 1 and 3 are
        // refused.
        assertFalse("the same bitrate", videoView.changeBitRate(1));
        assertFalse("a bitrate the video lacks", videoView.changeBitRate(3));
        assertTrue(videoView.changeBitRate(2));
        waitFor(() -> videoView.isPlayState() && videoView.getCurrentPlayPath().contains("/v2.mp4"));
        // The new bitrate resumes from the old position rather than from 0.
        assertTrue("it goes on where it was", videoView.getCurrentPosition() >= 2000);

        videoView.changeMode(PolyvVideoVO.MODE_AUDIO);
        waitFor(() -> videoView.isPlayState() && videoView.getCurrentPlayPath().contains("/a.mp3"));
        assertEquals(PolyvVideoVO.MODE_AUDIO, modes.get(0));

        videoView.setVid(HLS);
        waitFor(() -> videoView.isPlayState());
        // Route numbers start at 1, so route 2 is b and route 3 does not exist.
        assertEquals(2, videoView.getRouteCount());
        assertTrue(videoView.getCurrentPlayPath(), videoView.getCurrentPlayPath().contains("route=a"));
        assertTrue(videoView.changeRoute(2));
        waitFor(() -> videoView.isPlayState() && videoView.getCurrentPlayPath().contains("route=b"));
        assertFalse(videoView.changeRoute(3));
    }

    @Test
    public void deviceControlsGesturesAndTimeouts() throws Exception {
        videoView.closeSound();
        assertFalse(videoView.isOpenSound());
        videoView.setVolume(100);
        assertEquals(100, videoView.getVolume());
        videoView.setBrightness(activity, 30);
        assertEquals(30, videoView.getBrightness());
        videoView.disableScreenCAP(activity, true);
        // disableScreenCAP sets FLAG_SECURE on the activity window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(videoView.setAspectRatio(com.easefun.polyvsdk.ijk.widget.media.IjkVideoView.AR_MATCH_PARENT));
        // 9 is not a known aspect ratio, so it is refused.
        assertFalse(videoView.setAspectRatio(9));

        final List<String> gestures = new ArrayList<>();
        videoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {
            @Override
            public void callback(boolean start, int times, boolean end) {
                gestures.add("left " + start + " " + end);
            }
        });
        videoView.setOnGestureLeftUpListener((first, end) -> gestures.add("up " + first + " " + end));
        // A 1000 × 500 px layout makes x below 500 the left half, where the upward drag starts.
        videoView.layout(0, 0, 1000, 500);
        // A mostly horizontal leftward drag: 300 px left, 10 px down. It reports a swipe start
        // first and an end last.
        drag(600, 200, 300, 210);
        assertEquals("left true false", gestures.get(0));
        assertEquals("left false true", gestures.get(gestures.size() - 1));
        gestures.clear();
        // A mostly vertical upward drag of 300 px in the left half reports left-up, starting with
        // first = true.
        drag(100, 400, 110, 100);
        assertEquals("up true false", gestures.get(0));

        final List<Integer> timeouts = new ArrayList<>();
        videoView.setOnVideoTimeoutListener((bufferTime, maxWaitTime) -> timeouts.add(maxWaitTime));
        // A 1 s load timeout; vid(37) has no files written, so its load is expected to time out
        // within 1.5 s of play and to send a "loadTimeout" elog.
        videoView.setLoadTimeoutSecond(true, 1);
        videoView.setVid(StandInCloud.vid(37));
        play(1500);
        assertEquals(1, (int) timeouts.get(0));
        waitFor(() -> cloud.server.received("elog").toString().contains("loadTimeout"));
    }

    /**
     * Sends one down, five moves and one up, 20 ms apart. Each move steps a fifth of the way, so
     * the first move of drag(600, 200, 300, 210) is at (540, 202).
     */
    private void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        videoView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            videoView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        videoView.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
