/*
 * Runs the SDK's core helpers the way an app would and checks their results: URL building against
 * the configured server, finding a local download in a sub dir, saved playback progress, question
 * text splitting, time formatting, the video model built from info JSON, and small utilities. Each
 * test reads and changes the one shared PolyvSDKClient instance. The @Before method therefore puts
 * account, strategy, server and database back to the same starting state before every test. Later
 * tests do not depend on settings made by earlier ones.
 */
package com.easefun.polyvsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.util.Md5Utils;
import com.easefun.polyvsdk.util.PolyvUtils;
import com.easefun.polyvsdk.util.PolyvVideoProgressDatabaseUtil;
import com.easefun.polyvsdk.util.PolyvVodPlayerUtil;
import com.easefun.polyvsdk.util.ReformPrefs;
import com.easefun.polyvsdk.util.TimeTool;
import com.easefun.polyvsdk.video.PolyvVideoUtil;
import com.easefun.polyvsdk.vo.PolyvQAFormatVO;
import com.easefun.polyvsdk.vo.PolyvValidateLocalVideoVOList;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The core jobs C1, C7-C11, called as an app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    static final String USER_ID = StandInCloud.USER_ID;
    /**
     * USER_ID has 10 characters, so VID has 34; its first 32 characters (user id plus 22 digits)
     * are the base of local file names, as the mp4 name below shows.
     */
    static final String VID = USER_ID + "0123456789abcdef012345_a";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;

    /**
     * Runs before every test, because configuredServerAndDirsAreUsed switches the singleton to
     * strategy 2 and sets its download dirs, and those settings would otherwise carry into the
     * next test.
     */
    @Before
    public void configure() {
        context = RuntimeEnvironment.getApplication();
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.setAccount(USER_ID, "secret");
        client.setChildAppId(null);
        client.setSDKStrategy(0);
        client.setServer("http://127.0.0.1:8123");
        // The database service must be set up before savedProgressIsRead saves and reads progress
        // rows through the client.
        client.initDatabaseService(context);
    }

    @Test
    public void configuredServerAndDirsAreUsed() throws Exception {
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        // every built-in URL goes to the server, path kept; a direct URL stays as it is
        List<PolyvNetUrlVO> urls = PolyvNetHelper.createVideoJosnRequestUrls(VID);
        // The video JSON request gives six URLs. Only the first is checked, and it takes the
        // configured host with the /videojson/<vid>.json path.
        assertEquals(6, urls.size());
        assertEquals("http://127.0.0.1:8123/videojson/" + VID + ".json", urls.get(0).getUrl());
        assertEquals("http://127.0.0.1:8123/v2/elog/" + VID + "/store", PolyvNetHelper.createVodElogRequestUrl(VID).getUrl());
        // A full URL given to createZipRequestUrls keeps its own host and is not moved to the
        // configured server.
        assertEquals("http://cdn.example/a.m3u8", PolyvNetHelper.createZipRequestUrls("http://cdn.example/a.m3u8").get(0).getOriginUrl());
        // With strategy 2 the token request gives four URLs, the first still on the configured
        // server.
        client.setSDKStrategy(2);
        List<PolyvNetUrlVO> alternate = PolyvNetHelper.createTokenRequestUrls();
        assertEquals("http://127.0.0.1:8123/service/v1/token", alternate.get(0).getUrl());
        assertEquals(4, alternate.size());

        // a download found in a sub dir, behind an empty main dir
        File sub = folder.newFolder("sub");
        // The main dir is left empty, so the file can only be found through the sub dir list.
        client.setDownloadDir(folder.newFolder("main"));
        client.setSubDirList(new ArrayList<>(Arrays.asList(sub)));
        // The name is the 32-character base plus "_2". validateLocalVideo reports that 2 as the
        // bitrate.
        File mp4 = new File(sub, VID.substring(0, 32) + "_2.mp4");
        assertTrue(mp4.createNewFile());
        PolyvValidateLocalVideoVOList found = PolyvVideoUtil.validateLocalVideo(VID);
        assertTrue(found.hasLocalVideo());
        assertEquals(mp4.getAbsolutePath(), found.getFilePath());
        assertEquals(2, found.getBitrate());
    }

    @Test
    public void savedProgressIsRead() {
        // Progress is saved in milliseconds. lastPositionWithVid then gives whole seconds, so
        // 65400 reads back as 65.
        PolyvSDKClient.getInstance().getVideoProgressService().saveVideoProgress(VID, 65400);
        assertEquals(65400, PolyvVideoProgressDatabaseUtil.getVideoProgress(VID));
        assertEquals(65, PolyvVodPlayerUtil.lastPositionWithVid(VID));
        assertTrue(PolyvVodPlayerUtil.lastPositionTimestampWithVid(VID) > 0);
        // get(0) is this vid because it is the only progress row saved in this test.
        assertEquals(VID, PolyvVideoProgressDatabaseUtil.listVideoProgress().get(0).getVid());
        // A vid with no saved row reads as 0 rather than failing.
        assertEquals(0, PolyvVideoProgressDatabaseUtil.getVideoProgress("unknown"));
    }

    @Test
    public void questionTextSplitsIntoSegments() {
        // Four segments are expected: the plain "see " text, the bracketed link, the [[q=1]]
        // bracket, and the trailing " end" with its leading space kept.
        List<PolyvQAFormatVO> parts = PolyvQuestionUtil.parseQA2("see [[http://a.example/x]][[q=1]] end");
        assertEquals(4, parts.size());
        assertEquals(PolyvQAFormatVO.StringType.STRING, parts.get(0).getType());
        assertEquals("http://a.example/x", parts.get(1).getStr());
        assertEquals(PolyvQAFormatVO.StringType.URL, parts.get(2).getType());
        // The [[q=1]] bracket becomes a URL segment whose text ends in gs.php?q=1.
        assertTrue(parts.get(2).getStr().endsWith("gs.php?q=1"));
        assertEquals(" end", parts.get(3).getStr());
    }

    @Test
    public void timeText() {
        // The fraction of "3725.6" is dropped: 3725 s is 1 h (3600) plus 2 min (120) plus 5 s,
        // giving 01:02:05.
        TimeTool.setTime("3725.6");
        assertEquals("01:02:05", TimeTool.getHMS());
        // 65999 ms is cut to 65 s and not rounded up, so it reads as 1 min 5 s.
        assertEquals("00:01:05", TimeTool.generateTime(65999));
    }

    @Test
    public void videoModelAnswersFromItsInfo() throws Exception {
        JSONObject json = new JSONObject("{\"seed\":0,\"fullmp4\":1,\"catatree\":\"1,7\",\"tsfilesize\":[10,20],"
                + "\"filesize\":[1,2],\"teaser_show\":1,\"teaser_url\":\"http://x/t.mp4\","
                + "\"adMatter\":[{\"location\":\"1\",\"cataid\":7,\"matterurl\":\"http://x/ad.png\"},"
                + "{\"location\":\"3\",\"cataid\":9,\"matterurl\":\"http://x/ad.mp4\"}]}");
        PolyvVideoVO video = PolyvVideoVO.fromJSONObject(VID, json);
        // With seed 0 and fullmp4 1 the type is 2. Further down, seed 1 gives 3, and adding
        // keepsource "1" gives 4.
        assertEquals(2, video.getVideoType());
        // Asking with 2 gives 20, the second entry of tsfilesize. Asking with 3, past both
        // two-entry arrays, gives -1.
        assertEquals(20, video.getFileSizeMatchVideoType(2));
        assertEquals(-1, video.getFileSizeMatchVideoType(3));
        // The location "1" ad has cataid 7, which is in the catatree "1,7", so a first ad is
        // found. The other ad's cataid 9 is not in the tree.
        assertTrue(video.isHaveAdvertFirst());
        assertFalse("the end ad's category is not the video's", video.isHaveAdvertLast());
        assertTrue(video.isHaveTeaser());
        Video copy = PolyvVideoVO.copyToVideo(video);
        assertEquals("1,7", copy.getCataTree());
        assertEquals(VID, copy.getVid());

        json.put("seed", 1);
        assertEquals(3, PolyvVideoVO.fromJSONObject(VID, json).getVideoType());
        json.put("keepsource", "1");
        assertEquals(4, PolyvVideoVO.fromJSONObject(VID, json).getVideoType());
        json.put("player", new JSONObject("{\"teaser_show\":0}"));
        assertFalse("the player's own teaser setting wins", PolyvVideoVO.fromJSONObject(VID, json).isHaveTeaser());
    }

    @Test
    public void smallUtilities() {
        // The digest is expected as uppercase hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.md5("abc"));
        assertTrue(PolyvUtils.getUserAgent().startsWith(PolyvSDKClient.getSdkNameVersion() + " "));
        // No bitrate has been saved in this test's application, so the load gives null until
        // saveBitRate runs.
        assertNull(ReformPrefs.loadBitRate(context));
        ReformPrefs.saveBitRate(context, PolyvBitRate.gaoQing);
        assertEquals(PolyvBitRate.gaoQing, ReformPrefs.loadBitRate(context));
        assertFalse(ReformPrefs.isReformDone(context));
        ReformPrefs.markReformDone(context);
        assertTrue(ReformPrefs.isReformDone(context));
    }
}
