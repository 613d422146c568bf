/*
 * Calls the request classes directly against the StandInCloud server: video info (plain and
 * secure), questions, PPT pages, tokens with play-URL building, and e-logs. start() writes info
 * for four vids before each test: a plain mp4 with questions and PPT pages, an hls video with seed
 * 0, an hls video with seed 1, and a video that keeps its source. Each test checks the parsed
 * results and also counts requests the server logged under a name with server.received, which
 * shows caching, token reuse and retries. The errors and logs lists collect the messages the
 * requests append.
 */
package com.easefun.polyvsdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.StandInCloud;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.net.PolyvNetPptJsRequest;
import com.easefun.polyvsdk.net.PolyvNetPptJsRequestResult;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequest;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequestResult;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequest;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequestResult;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsVideoPlay;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.VideoCloudServer;

/**
 * The network jobs C2-C6 against the video-cloud stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * The vids come from StandInCloud.vid; the videoInfoErrors test builds a vid the cloud never
     * serves by appending a long suffix to USER_ID.
     */
    static final String USER_ID = StandInCloud.USER_ID;
    static final String MP4 = StandInCloud.vid(1);
    static final String HLS = StandInCloud.vid(2);
    static final String SECURE = StandInCloud.vid(3);
    static final String SOURCE = StandInCloud.vid(4);

    @Rule
    public StandInCloud cloud = new StandInCloud();
    private VideoCloudServer server;
    private Context context;
    /**
     * Passed into each request, which appends its messages here; videoInfoErrors looks here for
     * the 403 message.
     */
    private final ArrayList<String> errors = new ArrayList<>();
    private final ArrayList<String> logs = new ArrayList<>();

    @Before
    public void start() throws IOException {
        cloud.write(MP4 + "/info.json", "{\"status\":60,\"title\":\"mp4\",\"mp4\":[\"" + StandInCloud.media(MP4, "v_1.mp4") + "\"]}");
        cloud.write(MP4 + "/questions.json", "[{\"examId\":\"e1\",\"vid\":\"" + MP4 + "\",\"seconds\":5,\"question\":\"2+2?\","
                + "\"choices\":[\"3\",\"4\"],\"answer\":\"1\"}]");
        cloud.write(MP4 + "/ppt.json", "{\"ppt\":{\"page\":[{\"title\":\"p\",\"index\":0,\"t_img\":\"a_t.jpg\",\"sec\":3,\"img\":\"a.jpg\"}]}}");
        // Seed 0 with fullmp4 gives a signed hls play URL that the server checks.
        cloud.write(HLS + "/info.json", "{\"status\":60,\"seed\":0,\"fullmp4\":1,\"hls\":[\"" + StandInCloud.media(HLS, "v_1.m3u8") + "\"]}");
        cloud.write(HLS + "/v_1.m3u8", "#EXTM3U\n");
        // Seed 1 makes the video need a token, fetched through getToken.
        cloud.write(SECURE + "/info.json", "{\"status\":60,\"seed\":1,\"hls\":[\"" + StandInCloud.media(SECURE, "v_1.m3u8") + "\"]}");
        // keepsource "1" plus play_source_url makes the play URL point at s.mp3 instead of an mp4
        // or hls entry.
        cloud.write(SOURCE + "/info.json", "{\"status\":60,\"keepsource\":\"1\",\"play_source_url\":\"" + StandInCloud.media(SOURCE, "s.mp3") + "\"}");
        server = cloud.server;
        context = cloud.context;
    }

    @Test
    public void videoInfoIsFetchedOnceThenServedFromTheCache() {
        // Two identical requests but one "videojson" hit on the server, so the second answer comes
        // from the cache.
        for (int i = 0; i < 2; i++) {
            PolyvNetVideoJSONRequestResult result = PolyvNetVideoJSONRequest.requestVideoJSON(context, MP4, errors, logs);
            assertEquals(PolyvNetRequestResult.SUCCESS, result.getResultType());
            assertEquals("mp4", result.getVideoVO().getTitle());
        }
        assertEquals(1, server.received("videojson").size());
        // The secure request uses its own "secure" endpoint, counted separately from "videojson".
        PolyvVideoVO secure = PolyvNetVideoJSONRequest.requestVideoJSONFromSecure(context, MP4, errors, logs).getVideoVO();
        assertTrue(secure.isSecure());
        assertEquals(1, server.received("secure").size());
    }

    @Test
    public void videoInfoErrors() throws IOException {
        // not served: a non-200 answer
        assertEquals(PolyvNetRequestResult.SERVER_ERROR, PolyvNetVideoJSONRequest.requestVideoJSON(context, USER_ID + "99999999999999999999999_a", errors, logs).getResultType());
        // an owner the cloud doesn't know: code 403
        String stranger = "zzzzzzzzzz0000000000000000000001_a";
        cloud.write(stranger + "/info.json", "{}");
        // Cleared so the failure message of the next assert lists only this request's errors.
        errors.clear();
        assertEquals(PolyvNetRequestResult.SERVER_ERROR, PolyvNetVideoJSONRequest.requestVideoJSON(context, stranger, errors, logs).getResultType());
        assertTrue(errors.toString(), errors.contains("code[403] is error"));
        // an empty body
        cloud.write(MP4 + "/info.json", "");
        // The request with the extra true flag still goes through, and an empty body yields no
        // video object.
        assertNull(PolyvNetVideoJSONRequest.requestVideoJSON(context, MP4, true, errors, logs).getVideoVO());
    }

    @Test
    public void questionsAreFetched() {
        PolyvNetQuestionRequestResult result = PolyvNetQuestionRequest.getQuestion(context, MP4, errors, logs);
        assertEquals(PolyvNetRequestResult.SUCCESS, result.getResultType());
        assertEquals("2+2?", result.getQuestionList().get(0).getQuestion());
        // getShowTime reports the question's "seconds" field, 5.
        assertEquals(5, result.getQuestionList().get(0).getShowTime());
        assertEquals(2, result.getQuestionList().get(0).getChoices().size());
    }

    @Test
    public void pptPagesAreFetched() {
        PolyvNetPptJsRequestResult result = PolyvNetPptJsRequest.requestPptJs(context, MP4);
        assertEquals(PolyvNetRequestResult.SUCCESS, result.getResultType());
        assertEquals("a.jpg", result.getPptInfo().getPages().get(0).getImg());
        assertEquals(3, result.getPptInfo().getPages().get(0).getSec());
        // HLS has no ppt.json, so its PPT request fails.
        assertEquals(PolyvNetRequestResult.SERVER_ERROR, PolyvNetPptJsRequest.requestPptJs(context, HLS).getResultType());
    }

    @Test
    public void tokenThenPlayUrlForEachVideoType() throws IOException {
        PolyvVideoVO secure = PolyvNetVideoJSONRequest.requestVideoJSON(context, SECURE, errors, logs).getVideoVO();
        String token = secure.getToken(false);
        assertTrue(server.isTokenValid(token));
        // The token host is the loopback address of the local server.
        assertEquals("127.0.0.1", secure.getTokenHost(false));
        assertEquals(token, secure.getToken(false));
        // The second getToken call returns the same token without a new "token" request.
        assertEquals("a fresh token is reused", 1, server.received("token").size());
        // The secure play URL carries only the pid, not a sign.
        assertEquals(server.address() + "/media/" + SECURE + "/v_1.m3u8?pid=p",
                PolyvVideoUrlUtil.buildPlayUrl("p", PolyvBitRate.liuChang, Video.HlsSpeedType.SPEED_1X, 0, false, false, secure));

        PolyvVideoVO hls = PolyvNetVideoJSONRequest.requestVideoJSON(context, HLS, errors, logs).getVideoVO();
        String signed = PolyvVideoUrlUtil.buildPlayUrl("p", PolyvBitRate.liuChang, Video.HlsSpeedType.SPEED_1X, 0, false, false, hls);
        // The signed hls URL is accepted; putting an extra 0 after "sign=" breaks the sign and the
        // server answers 403.
        assertEquals(200, status(signed));
        assertEquals(403, status(signed.replace("sign=", "sign=0")));

        PolyvVideoVO mp4 = PolyvNetVideoJSONRequest.requestVideoJSON(context, MP4, errors, logs).getVideoVO();
        assertEquals(server.address() + "/media/" + MP4 + "/v_1.mp4?pid=p",
                PolyvVideoUrlUtil.buildPlayUrl("p", PolyvBitRate.liuChang, Video.HlsSpeedType.SPEED_1X, 0, false, false, mp4));
        PolyvVideoVO source = PolyvNetVideoJSONRequest.requestVideoJSON(context, SOURCE, errors, logs).getVideoVO();
        // The ziDong bitrate still picks the source file for a keepsource video.
        assertTrue(PolyvVideoUrlUtil.buildPlayUrl("p", PolyvBitRate.ziDong, Video.HlsSpeedType.SPEED_1X, 0, false, false, source).endsWith("/s.mp3?pid=p"));
    }

    @Test
    public void refusedTokenSignGivesNoToken() {
        PolyvVideoVO secure = PolyvNetVideoJSONRequest.requestVideoJSON(context, SECURE, errors, logs).getVideoVO();
        // A wrong secret makes the server refuse the token sign.
        PolyvSDKClient.getInstance().setAccount(USER_ID, "wrong");
        assertNull(secure.getToken(false));
        // The server logs six token requests before getToken gives up and returns null.
        assertEquals(6, server.received("token").size());
    }

    @Test
    public void eLogsArriveSigned() throws InterruptedException {
        PolyvLogFile.launcher(new PolyvStatisticsVideoPlay(MP4, 1, PolyvStatisticsVideoPlay.PLAY_ERROR), null, null);
        PolyvVideoUtil.sendSeekELog(65000, 5000, 3, 10, 20, 0, "p", MP4, 1);
        // waitFor polls this same list, so the test relies on received returning a list the server
        // keeps adding to.
        List<String> received = server.received("elog");
        waitFor(received, 2);
        String all = received.toString();
        // The play-error statistic and the seek log arrive as two elogs; the seek count 3 passed
        // above shows up as "seek_count: 3".
        assertTrue(all, all.contains("\"event\":\"playError\"") && all.contains("seek_count: 3") && all.contains("\"videoId\":\"" + MP4));

        PolyvSDKClient.getInstance().setAccount(USER_ID, "wrong");
        PolyvVideoUtil.sendSeekELog(65000, 5000, 4, 10, 20, 0, "p", MP4, 1);
        // With the wrong secret, the next seek log lands in "refused" and the elog list stays at
        // two.
        waitFor(server.received("refused"), 1);
        assertEquals(2, received.size());
    }

    /**
     * Polls up to 100 times 50 ms, 5 s in all. It then asserts the exact size, so too many entries
     * also fail.
     */
    private static void waitFor(List<String> list, int size) throws InterruptedException {
        for (int i = 0; i < 100 && list.size() < size; i++) {
            Thread.sleep(50);
        }
        assertEquals(list.toString(), size, list.size());
    }

    private static int status(String url) throws IOException {
        // Casts the connection to HttpURLConnection and returns the status code of the request
        // that getResponseCode sends.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
