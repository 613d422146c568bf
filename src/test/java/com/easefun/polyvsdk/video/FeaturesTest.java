/*
 * Exercises a PolyvVideoView placed in a Robolectric activity: interactive questions, subtitles,
 * head ads with a teaser, the marquee, PPT pages and preload. The StandInCloud rule serves all
 * video info and media. Each test writes the JSON and media it needs through video() and registers
 * listeners that append strings to the shared events list. It then calls setVid and advances the
 * players' clock with play() or playUntil() before it asserts on the recorded order. setUp gives
 * the view a window before each test, and tearDown destroys the view so its players stop between
 * tests.
 */
package com.easefun.polyvsdk.video;

import static com.easefun.polyvsdk.StandInCloud.play;
import static com.easefun.polyvsdk.StandInCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.StandInCloud;
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;
import com.easefun.polyvsdk.marquee.style.PlainShadowMarqueeStyle;
import com.easefun.polyvsdk.po.ppt.PolyvPptPageInfo;
import com.easefun.polyvsdk.question.PolyvQuestionDoneAction;
import com.easefun.polyvsdk.srt.PolyvSRTItemVO;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The player view's features V3-V8 from an activity, against the video-cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {
    /**
     * One video id is shared by every test here, so each test writes its own files under that id
     * before it calls setVid.
     */
    private static final String VID = StandInCloud.vid(41);
    @Rule
    public StandInCloud cloud = new StandInCloud();
    private Activity activity;
    private PolyvVideoView videoView;
    /**
     * Listener callbacks append short strings here, so assertions check both which callbacks fired
     * and in what order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the view added below is
        // attached to a resumed window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        videoView = new PolyvVideoView(activity);
        layout.addView(videoView);
        activity.setContentView(layout);
    }

    @After
    public void tearDown() {
        videoView.destroy();
    }

    /**
     * The info argument is pasted inside the JSON object after the mp4 list, so it must be empty
     * or begin with a comma. For example, video(",\"ppt\":\"true\"") ends the body with
     * "mp4":[...],"ppt":"true"}. The ad test relies on catatree "7": its two ads with cataid 7
     * show and the one with cataid 8 does not.
     */
    private void video(String info) throws IOException {
        cloud.write(VID + "/v.mp4", "v");
        cloud.write(VID + "/info.json", "{\"status\":60,\"df_num\":1,\"catatree\":\"7\",\"mp4\":[\"" + media("v.mp4", 20000) + "\"]" + info + "}");
    }

    /**
     * The duration query sets how long the played media lasts, in milliseconds. media("v.mp4",
     * 20000) gives the video's address plus "?duration=20000", a 20 s main video.
     */
    private static String media(String name, int duration) {
        return StandInCloud.media(VID, name) + "?duration=" + duration;
    }


    /**
     * Lets the players' clock run until the condition holds.
     */
    private static void playUntil(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds of 100 ms, so 25 s of player time. The 10 ms real sleep lets
        // background loading catch up between rounds. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            play(100);
            Thread.sleep(10);
        }
        assertTrue("played too long", condition.call());
    }


    @Test
    public void questionsPopUpAndAreAnsweredRightWrongOrSkipped() throws Exception {
        video(",\"interactive_video\":true");
        // q1 pops at 2 s with choice index 1 right, q2 at 5 s may be skipped, and q9 at 9 s has
        // type 1, which the end of the test expects never to pop.
        cloud.write(VID + "/questions.json", "[{\"examId\":\"q1\",\"seconds\":2,\"question\":\"2+2?\",\"choices\":[\"3\",\"4\"],\"answer\":\"1\",\"wrongTime\":0},"
                + "{\"examId\":\"q2\",\"seconds\":5,\"skip\":true},{\"examId\":\"q9\",\"seconds\":9,\"type\":1}]");
        videoView.setOnQuestionListener(new IPolyvOnQuestionListener() {
            @Override
            public void onPopUp(PolyvQuestionVO questionVO) {
                events.add("pop " + questionVO.getExamId());
            }

            @Override
            public void onAnswerResult(boolean right, PolyvQuestionVO questionVO, String answer, int wrongTimes) {
                events.add(right + " " + answer + " " + wrongTimes);
            }

            @Override
            public void onSkipCallback(PolyvQuestionVO questionVO) {
                events.add("skip " + questionVO.getExamId());
            }
        });
        videoView.setOnQuestionOutListener((PolyvQuestionVO vo) -> events.add("out"));
        videoView.setVid(VID);
        // The question clock only counts once playback has started, so 2.5 s of play from here
        // passes q1's 2 s mark.
        waitFor(() -> videoView.isPlayState());
        play(2500);
        assertEquals(Arrays.asList("pop q1", "out"), events);
        assertFalse("a question pauses the video", videoView.isPlaying());

        // Index 0 is "3", the wrong choice, so the listener records "false 0 1" with one wrong
        // try. BACK then rewinds below 1 s, so the next 2.5 s reach q1 again.
        videoView.answerQuestion2(Arrays.asList(0));
        videoView.doneQuestion(PolyvQuestionDoneAction.BACK);
        assertTrue(videoView.getCurrentPosition() < 1000);
        play(2500);
        assertEquals(Arrays.asList("pop q1", "out", "false 0 1", "pop q1", "out"), events);
        // Index 1 is right; wrongTimes still reports the earlier miss, giving "true 1 1". CONTINUE
        // resumes, and 3.5 s more passes q2's 5 s mark.
        videoView.answerQuestion2(Arrays.asList(1));
        videoView.doneQuestion(PolyvQuestionDoneAction.CONTINUE);
        play(3500);
        assertEquals("true 1 1", events.get(5));
        assertEquals("pop q2", events.get(6));
        videoView.skipQuestion2();
        // Index 7, between "pop q2" and "skip q2", is left unchecked.
        assertEquals("skip q2", events.get(8));

        // With this overdue setting, q3 inserted at 7 s must pop within 2.5 s and then close
        // itself 1.5 s later, so the video plays on although nobody answered.
        videoView.setQuestionOverdueTime(-1, 0, 1);
        videoView.insertQuestion(PolyvQuestionVO.formatJSONObject(new org.json.JSONArray("[{\"examId\":\"q3\",\"seconds\":7}]"), false).get(0));
        play(2500);
        assertEquals("pop q3", events.get(9));
        play(1500);
        assertTrue("an unanswered question is closed when overdue", videoView.isPlaying());
        play(2000);
        // By now playback is past 9 s, so q9 would have shown had type-1 questions popped.
        assertFalse("only type-0 questions pop up", events.contains("pop q9"));
    }

    @Test
    public void subtitlesAreParsedAndShownAtTheirTimes() throws Exception {
        // Three subtitle keys are offered; the test expects zh to be chosen first. "bad" points to
        // a file that is not a subtitle.
        video(",\"video_srt\":{\"zh\":\"" + StandInCloud.media(VID, "zh.srt") + "\",\"bad\":\"" + StandInCloud.media(VID, "bad.srt") + "\",\"de\":\"" + StandInCloud.media(VID, "de.srt") + "\"}");
        cloud.write(VID + "/de.srt", "1\n00:00:09,000 --> 00:00:10,000\nwelt\n");
        // zh uses CRLF line endings and de uses LF only, so both line styles must parse. Cues run
        // 1–2.5 s and 3–4 s; after 3.5 s of play the listener has seen hello, then null when the
        // first cue ends, then world.
        cloud.write(VID + "/zh.srt", "1\r\n00:00:01,000 --> 00:00:02,500\r\nhello\r\n\r\n2\r\n00:00:03,000 --> 00:00:04,000\r\nworld\r\n");
        cloud.write(VID + "/bad.srt", "not a subtitle");
        final List<String> shown = new ArrayList<>();
        videoView.setOnVideoSRTPreparedListener(() -> events.add("srt prepared"));
        videoView.setOnVideoSRTListener(new IPolyvOnVideoSRTListener() {
            @Override
            public void onVideoSRT(PolyvSRTItemVO subTitleItem) {
                shown.add(subTitleItem == null ? null : subTitleItem.getSubTitle());
            }
        });
        videoView.setVid(VID);
        waitFor(() -> videoView.isPlayState() && events.contains("srt prepared"));
        assertEquals("zh", videoView.getCurrSRTKey());
        play(3500);
        assertEquals(Arrays.asList("hello", null, "world"), shown);

        // fr is not among the keys, so the switch is refused.
        assertFalse(videoView.changeSRT("fr"));
        assertTrue(videoView.changeSRT("de"));
        // A second "srt prepared" means de has loaded.
        waitFor(() -> events.size() == 2);
        assertEquals("the cue on screen is taken off", Arrays.asList("hello", null, "world", null), shown);
        assertTrue(videoView.changeSRT("bad"));
        // Waits until the server actually served bad.srt, so the following check is not satisfied
        // just because nothing was fetched yet.
        waitFor(() -> cloud.server.received("media").toString().contains("bad.srt"));
        play(3000);
        // Still two events: the unparsable file never reports prepared.
        assertEquals("a file that doesn't parse shows nothing", 2, events.size());
    }

    @Test
    public void imageAndVideoAdsThenTeaserPlayBeforeTheVideo() throws Exception {
        cloud.write(VID + "/ad.png", "png");
        cloud.write(VID + "/ad.mp4", "mp4");
        cloud.write(VID + "/teaser.jpg", "jpg");
        // The image ad lasts timesize 2 s, the video ad runs 1000 ms with no timesize, and the
        // teaser image shows for 1 s after the ads.
        video(",\"adMatter\":[{\"location\":\"1\",\"cataid\":7,\"matterurl\":\"" + StandInCloud.media(VID, "ad.png") + "\",\"timesize\":2},"
                + "{\"location\":\"1\",\"cataid\":7,\"matterurl\":\"" + media("ad.mp4", 1000) + "\"},"
                + "{\"location\":\"1\",\"cataid\":8,\"matterurl\":\"" + StandInCloud.media(VID, "other.png") + "\"}],"
                + "\"player\":{\"teaser_show\":1,\"teaser_url\":\"" + StandInCloud.media(VID, "teaser.jpg") + "\",\"teaser_time\":1}");
        // Ads and the teaser play in the auxiliary view, not in the main view.
        PolyvAuxiliaryVideoView auxiliary = new PolyvAuxiliaryVideoView(activity);
        videoView.setAuxiliaryVideoView(auxiliary);
        videoView.setOnAdvertisementCountDownListener(new IPolyvOnAdvertisementCountDownListener() {
            @Override
            public void onCountDown(int second) {
                events.add("count " + second);
            }

            @Override
            public void onEnd() {
                events.add("ad end");
            }
        });
        videoView.setOnAdvertisementEventListener(new IPolyvOnAdvertisementEventListener2() {
            @Override
            public void onShow(PolyvADMatterVO adMatter) {
                events.add("show " + adMatter.getTimeSize());
            }

            @Override
            public void onClick(PolyvADMatterVO adMatter) {
                events.add("click");
            }
        });
        videoView.setOnTeaserCountDownListener(() -> events.add("teaser end"));
        videoView.setVid(VID);
        waitFor(() -> auxiliary.isPlaying());
        // The click is recorded right after the first ad's show event.
        auxiliary.performClick();
        play(2000);
        // The image ad counts 2, 1, 0 and then ends; the video ad then shows with timesize 0. The
        // cataid 8 ad never appears.
        assertEquals(Arrays.asList("count 2", "show 2", "click", "count 1", "count 0", "ad end", "show 0"), events);
        assertFalse(videoView.isPlayStageMain());
        playUntil(() -> videoView.isPlayState());
        // The teaser ends after the last ad, and only then does the main stage play.
        assertEquals(Arrays.asList("ad end", "teaser end"), events.subList(events.size() - 2, events.size()));
        assertTrue(videoView.isPlayStageMain());
    }

    @Test
    public void marqueeMovesOverThePlayingVideo() throws Exception {
        video("");
        PolyvMarqueeView marqueeView = new PolyvMarqueeView(activity);
        // Gives the marquee an 800 × 100 px size without a layout pass, so its text offset has a
        // width to move across.
        marqueeView.layout(0, 0, 800, 100);
        PlainShadowMarqueeStyle style = new PlainShadowMarqueeStyle();
        style.setText("viewer 42");
        style.setSpeed(10);
        videoView.setMarqueeView(marqueeView, new PolyvMarqueeItem(style));
        videoView.setOpenMarquee(true);
        // The marquee starts with playback, not when it is opened.
        assertFalse("not before the video plays", marqueeView.isRunning());
        videoView.setVid(VID);
        waitFor(() -> videoView.isPlayState());
        play(500);
        assertTrue(marqueeView.isRunning());
        // After half a second of playback, the text offset is expected below 600 px in the 800 px
        // wide view.
        assertTrue(marqueeView.getTextOffset() < 800 - 200);
        videoView.pause();
        assertFalse(marqueeView.isRunning());
    }

    @Test
    public void pptPagesFollowThePlayback() throws Exception {
        video(",\"ppt\":\"true\"");
        cloud.write(VID + "/ppt.json", "{\"ppt\":{\"page\":[{\"title\":\"a\",\"index\":0,\"sec\":0,\"img\":\"a.jpg\",\"t_img\":\"a_t.jpg\"},"
                + "{\"title\":\"b\",\"index\":1,\"sec\":3,\"img\":\"b.jpg\",\"t_img\":\"b_t.jpg\"}]}}");
        final List<String> pages = new ArrayList<>();
        videoView.setPPTLiveDrawView((PolyvPptPageInfo page) -> pages.add(page.getTitle()), false);
        // Records the status type, the toggle flag and the page count. The first record must read
        // "success true 2" for the two pages written above.
        videoView.setOnPPTStatusListener((type, togglePPT, pptInfo) -> events.add(type + " " + togglePPT + " " + pptInfo.getPages().size()));
        videoView.setPPTVid(VID, 1, false);
        waitFor(() -> videoView.isPlayState() && !events.isEmpty());
        assertEquals("success true 2", events.get(0));
        play(3500);
        assertEquals(Arrays.asList("a", "b"), pages);
    }

    @Test
    public void preloadPreparesBeforeStart() throws Exception {
        video("");
        videoView.setOnPreloadPlayListener(() -> events.add("preload play"));
        // The second argument false asks not to start playing yet.
        videoView.setVid(VID, false);
        play(1000);
        assertFalse("without preload nothing is opened before start()", videoView.isInPlaybackState());

        // The preload position is given in seconds: 4 becomes a prepared position of 4000 ms.
        videoView.setOpenPreload(true, 4);
        videoView.setVid(VID, false);
        waitFor(() -> videoView.isPreparedState());
        assertEquals(4000, videoView.getCurrentPosition());
        // The preload-play callback waits for start(), not for preparation.
        assertTrue(events.isEmpty());
        videoView.start();
        assertTrue(videoView.isPlaying());
        assertEquals(Arrays.asList("preload play"), events);
        // This info carries no subtitles, so no subtitle key is chosen.
        assertNull(videoView.getCurrSRTKey());
    }

    @Test
    public void aStartDuringTheHeadAdPlaysThePreloadedVideoAfterIt() throws Exception {
        cloud.write(VID + "/ad.png", "png");
        video(",\"adMatter\":[{\"location\":\"1\",\"cataid\":7,\"matterurl\":\"" + StandInCloud.media(VID, "ad.png") + "\",\"timesize\":2}]");
        PolyvAuxiliaryVideoView auxiliary = new PolyvAuxiliaryVideoView(activity);
        videoView.setAuxiliaryVideoView(auxiliary);
        // The video prepares at 2 s while the 2 s head ad plays in the auxiliary view.
        videoView.setOpenPreload(true, 2);
        videoView.setVid(VID, false);
        waitFor(() -> auxiliary.isPlaying() && videoView.isPreparedState());
        videoView.start();
        // start() during the ad only marks the main video to play after the ad ends.
        assertFalse(videoView.isPlaying());
        playUntil(() -> videoView.isPlaying());
        assertFalse(auxiliary.isPlaying());
    }
}
