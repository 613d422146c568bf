/*
 * Drives whole downloads from PolyvDownloaderManager against StandInCloud's local server and then
 * checks the files, database rows and callbacks they leave. Each test first writes a video's
 * info.json and media into the cloud folder. It then starts a downloader and blocks on an Ending
 * listener until success or failure. Only after that does it inspect the download dir through
 * PolyvVideoUtil. The @Before method gives every test a mounted, writable external dir as the
 * download dir, already holding an old-style playlist. oldPlaylistsAreRewrittenOnce then waits for
 * that playlist to be rewritten. checkedFailures clears the download dir last, and the @Before
 * method sets it again for the next test.
 */
package com.easefun.polyvsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.database.Cursor;
import android.os.Environment;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.ppt.IPolyvDownloaderPptListener;
import com.easefun.polyvsdk.video.PolyvValidateM3U8VideoReturnType;
import com.easefun.polyvsdk.video.PolyvVideoUtil;
import com.easefun.polyvsdk.vo.PolyvValidatePptVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The download jobs D1-D6 from the downloader manager, against the video-cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * The base name of a playlist from before the migration: the first 32 characters of vid 19,
     * plus "_1".
     */
    private static final String OLD = StandInCloud.vid(19).substring(0, 32) + "_1";
    @Rule
    public StandInCloud cloud = new StandInCloud();
    private File downloadDir;

    @Before
    public void setDownloadDir() throws IOException {
        // Without this permission and a mounted state, the external dir would not be usable as a
        // download dir.
        Shadows.shadowOf(cloud.context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloadDir = ShadowEnvironment.addExternalDir("videos");
        ShadowEnvironment.setExternalStorageState(downloadDir, Environment.MEDIA_MOUNTED);
        // a playlist from before the one-time migration
        java.nio.file.Files.write(new File(downloadDir, OLD + ".m3u8").toPath(),
                ("#EXT-X-KEY:METHOD=AES-128,URI=\"https://keys.example/k/" + OLD + ".key\"\n" + OLD + "_0.ts\n").getBytes());
        PolyvSDKClient.getInstance().setDownloadDir(downloadDir);
    }

    /**
     * Waits for a downloader's end and gives its failure, or null on success.
     */
    static class Ending implements IPolyvDownloaderProgressListener {
        /**
         * A count of one, so the first end, success or failure, releases await.
         */
        final CountDownLatch ended = new CountDownLatch(1);
        final List<Long> progress = new ArrayList<>();
        PolyvDownloaderErrorReason failure;

        @Override
        public void onDownload(long current, long total) {
            // Stores progress as a whole percentage, for example 1 of 4 becomes 25, so tests can
            // check how far the download got.
            progress.add(current * 100 / total);
        }

        @Override
        public void onDownloadSuccess() {
            ended.countDown();
        }

        @Override
        public void onDownloadFail(PolyvDownloaderErrorReason errorReason) {
            // The reason is stored before the countdown, so the thread in await sees it once the
            // latch opens.
            failure = errorReason;
            ended.countDown();
        }

        PolyvDownloaderErrorReason await() throws InterruptedException {
            // Waits up to 20 seconds and fails the test if the download never ends. Null is
            // returned only when onDownloadSuccess was the end.
            assertTrue("the download ended", ended.await(20, TimeUnit.SECONDS));
            return failure;
        }
    }

    /**
     * Used for downloads that need no listener except progress. The fileType argument picks video
     * or audio, as in singleFilesLandWhereTheyAreFound.
     */
    private PolyvDownloaderErrorReason download(String vid, int bitRate, int fileType) throws InterruptedException {
        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitRate, fileType);
        Ending ending = new Ending();
        downloader.setPolyvDownloadProgressListener(ending);
        downloader.start(cloud.context);
        return ending.await();
    }

    private void video(String vid, String info) throws IOException {
        // Status 60 lets the download proceed, while checkedFailures shows status 10 is refused.
        // With df_num 1, asking for bitrate 3 fails when adaptive bitrate is off.
        cloud.write(vid + "/info.json", "{\"status\":60,\"df_num\":1," + info + "}");
    }

    /**
     * Serves two 256 KiB segments and a playlist that points at them through the server. With
     * withKey the playlist also points at a key on the server. "${server}" is filled in with the
     * server's address when the file is served.
     */
    private String playlist(String vid, boolean withKey) throws IOException {
        // "_1" is bitrate 1, the bitrate the tests ask for.
        String name = vid.substring(0, 32) + "_1";
        cloud.write(vid + "/" + name + "_0.ts", new byte[256 * 1024]);
        cloud.write(vid + "/" + name + "_1.ts", new byte[256 * 1024]);
        cloud.write(vid + "/" + name + ".m3u8", "#EXTM3U\n" + (withKey ? "#EXT-X-KEY:METHOD=AES-128,URI=\"${server}/playsafe/" + name + ".key\"\n" : "")
                + "#EXTINF:2,\n" + StandInCloud.media(vid, name + "_0.ts") + "\n#EXTINF:2,\n" + StandInCloud.media(vid, name + "_1.ts") + "\n#EXT-X-ENDLIST\n");
        return name;
    }

    @Test
    public void hlsVideoIsDownloadedWithKeyQuestionsAndExtras() throws Exception {
        String vid = StandInCloud.vid(11);
        String name = playlist(vid, true);
        cloud.write(vid + "/" + name + ".key", "0123456789abcdef");
        cloud.write(vid + "/cover.jpg", "jpg");
        cloud.write(vid + "/zh.srt", "1\n00:00:01,000 --> 00:00:02,000\nhi\n");
        // One question of type 0 and one of type 1. The download keeps only the first, as the row
        // count below checks.
        cloud.write(vid + "/questions.json", "[{\"examId\":\"q0\",\"vid\":\"" + vid + "\",\"type\":0},{\"examId\":\"q1\",\"vid\":\"" + vid + "\",\"type\":1}]");
        // seed 1 selects the HLS playlist, and interactive_video makes the download fetch
        // questions.
        video(vid, "\"seed\":1,\"interactive_video\":true,\"hls\":[\"" + StandInCloud.media(vid, name + ".m3u8") + "\"],"
                + "\"first_image\":\"" + StandInCloud.media(vid, "cover.jpg") + "\",\"video_srt\":{\"zh\":\"" + StandInCloud.media(vid, "zh.srt") + "\"}");

        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, 1);
        final List<PolyvVideoVO> infos = new ArrayList<>();
        final List<Integer> speeds = new ArrayList<>();
        Ending ending = new Ending();
        downloader.setPolyvDownloadProgressListener(ending);
        downloader.setPolyvDownloadVideoInfoListener(infos::add);
        downloader.setPolyvDownloadSpeedListener(speeds::add);
        // A one-unit interval makes speed callbacks frequent enough to fire during a short
        // download.
        downloader.setSpeedCallbackInterval(1);
        downloader.start(cloud.context);
        assertNull(ending.await());

        assertEquals(vid, infos.get(0).getVid());
        assertFalse("speed was reported", speeds.isEmpty());
        // More than three progress reports, the last at 75 percent or more. The full list is the
        // failure message.
        assertTrue(ending.progress.toString(), ending.progress.size() > 3 && ending.progress.get(ending.progress.size() - 1) >= 75);
        assertEquals(PolyvValidateM3U8VideoReturnType.M3U8_CORRECT, PolyvVideoUtil.validateM3U8Video(vid, 1));
        assertTrue(PolyvVideoUtil.validateLocalVideo(vid).isHlsVideo());
        String local = new String(java.nio.file.Files.readAllBytes(new File(downloadDir, name + "/" + name + ".m3u8").toPath()));
        // The local copy points at the key by its bare file name and at segments by bare names
        // inside the video's own folder.
        assertTrue(local, local.contains("URI=\"" + name + ".key\"") && local.contains("\n" + name + "_0.ts\n"));
        File extra = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(vid);
        assertTrue(new File(extra, "cover.jpg").isFile() && new File(extra, "zh.srt").isFile());
        // questionRows counts rows of the question table for this vid.
        assertEquals("only type-0 questions are kept", 1, questionRows(vid));

        // D4: delete removes the files and the database rows
        assertTrue(downloader.delete());
        // Deletion finishes in the background, so the test polls for up to 2 s (100 × 20 ms)
        // before checking.
        for (int i = 0; i < 100 && new File(downloadDir, name).exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(new File(downloadDir, name).exists());
        assertFalse(PolyvVideoUtil.validateLocalVideo(vid).hasLocalVideo());
        assertEquals(0, questionRows(vid));
        assertNull(PolyvSDKClient.getInstance().getVideoDBService().getVideo(vid, false));
    }

    private static int questionRows(String vid) {
        // try-with-resources closes the cursor, and getCount is read before that happens.
        try (Cursor cursor = PolyvSDKClient.getInstance().getQuestionDBService().getReadableDatabase()
                .rawQuery("SELECT exam_id FROM question WHERE vid = ?", new String[]{vid})) {
            return cursor.getCount();
        }
    }

    @Test
    public void singleFilesLandWhereTheyAreFound() throws Exception {
        String mp4 = StandInCloud.vid(12);
        cloud.write(mp4 + "/v.mp4", new byte[1000]);
        // The info's mp4 URL is rewritten to the "<base>_1.mp4" name, the file written next.
        video(mp4, "\"mp4\":[\"" + StandInCloud.media(mp4, "v.mp4").replace("v.mp4", mp4.substring(0, 32) + "_1.mp4") + "\"]");
        cloud.write(mp4 + "/" + mp4.substring(0, 32) + "_1.mp4", new byte[1000]);
        assertNull(download(mp4, 1, PolyvDownloader.FILE_VIDEO));
        assertNotNull(PolyvVideoUtil.validateMP4Video(mp4, 1));
        assertTrue(PolyvVideoUtil.validateLocalVideo(mp4).isMp4Video());

        String audio = StandInCloud.vid(13);
        cloud.write(audio + "/a.mp3", new byte[1000]);
        // aac_link is where the audio download reads from, and FILE_AUDIO selects it. The saved
        // file must be the full 1000 bytes.
        video(audio, "\"aac_link\":\"" + StandInCloud.media(audio, "a.mp3") + "\"");
        assertNull(download(audio, 1, PolyvDownloader.FILE_AUDIO));
        assertEquals(1000, PolyvVideoUtil.validateMP3Audio(audio, 1).length());

        String source = StandInCloud.vid(14);
        String sourceName = source.substring(0, 32) + "_1.mov";
        cloud.write(source + "/" + sourceName, new byte[1000]);
        // keepsource "1" makes play_source_url the file to download, here a .mov with the "_1"
        // bitrate suffix.
        video(source, "\"keepsource\":\"1\",\"play_source_url\":\"" + StandInCloud.media(source, sourceName) + "\"");
        assertNull(download(source, 1, PolyvDownloader.FILE_VIDEO));
        assertNotNull(PolyvVideoUtil.validateVideo(source, 1));
    }

    @Test
    public void zipIsFetchedUnzippedAndChecked() throws Exception {
        String vid = StandInCloud.vid(15);
        String name = playlist(vid, false);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip holds both segments under the names the playlist uses, so unpacking it fills the
        // video folder.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String ts : new String[]{name + "_0.ts", name + "_1.ts"}) {
                out.putNextEntry(new ZipEntry(ts));
                out.write(new byte[100]);
            }
        }
        cloud.write(vid + "/" + name + ".zip", zip.toByteArray());
        // With both hls and packageUrl present, the zip is fetched, as the server's media log
        // checks at the end.
        video(vid, "\"seed\":1,\"hls\":[\"" + StandInCloud.media(vid, name + ".m3u8") + "\"],\"packageUrl\":[\"" + StandInCloud.media(vid, name + ".zip") + "\"]");
        assertNull(download(vid, 1, PolyvDownloader.FILE_VIDEO));
        assertEquals(PolyvValidateM3U8VideoReturnType.M3U8_CORRECT, PolyvVideoUtil.validateM3U8Video(vid, 1));
        // The zip is removed after unpacking, leaving only the playlist and segments.
        assertFalse("the zip is deleted", new File(downloadDir, name + "/" + name + ".zip").exists());
        assertTrue(cloud.server.received("media").toString().contains(name + ".zip"));
    }

    @Test
    public void pptIsDownloaded() throws Exception {
        String vid = StandInCloud.vid(16);
        // The "ppt" flag in the video info lets the PPT downloader proceed.
        video(vid, "\"ppt\":\"true\"");
        cloud.write(vid + "/p1.jpg", "1");
        cloud.write(vid + "/p1_t.jpg", "t");
        // One page with an image and a thumbnail, both served from the video's media folder.
        cloud.write(vid + "/ppt.json", "{\"ppt\":{\"page\":[{\"title\":\"p\",\"index\":0,\"sec\":3,\"img\":\"" + StandInCloud.media(vid, "p1.jpg")
                + "\",\"t_img\":\"" + StandInCloud.media(vid, "p1_t.jpg") + "\"}]}}");
        final CountDownLatch done = new CountDownLatch(1);
        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvPptDownloader(vid);
        downloader.setPolyvDownloadPptListener(new IPolyvDownloaderPptListener() {
            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onFailure(int errorReason) {
            }
        });
        downloader.start(cloud.context);
        // Only onSuccess opens the latch, so a failure shows up as a 20-second timeout.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertFalse(downloader.isDownloading());
        PolyvValidatePptVO ppt = PolyvVideoUtil.validatePpt(vid);
        assertEquals(PolyvValidatePptVO.RESULT_HAVE_LOCAL_PPT, ppt.getResult());
        // After the download, the page's img is checked to end in p1.jpg.
        assertTrue(ppt.getPptInfo().getPages().get(0).getImg().endsWith("p1.jpg"));
    }

    @Test
    public void queueHoldsTheSecondDownloadUntilTheFirstEnds() throws Exception {
        String first = StandInCloud.vid(17);
        String second = StandInCloud.vid(18);
        for (String vid : new String[]{first, second}) {
            String name = vid.substring(0, 32) + "_1.mp4";
            cloud.write(vid + "/" + name, new byte[1000]);
            video(vid, "\"mp4\":[\"" + StandInCloud.media(vid, name) + "\"]");
        }
        // A queue of one: the second started download has to wait until the first has ended.
        PolyvDownloaderManager.setDownloadQueueCount(1);
        PolyvDownloader firstDownloader = PolyvDownloaderManager.getPolyvDownloader(first, 1);
        // the waiting one keyed by another speed
        PolyvDownloader secondDownloader = PolyvDownloaderManager.getPolyvDownloader(second, 1, 0, Video.HlsSpeedType.SPEED_1_5X);
        Ending firstEnding = new Ending();
        Ending secondEnding = new Ending();
        final CountDownLatch waiting = new CountDownLatch(1);
        firstDownloader.setPolyvDownloadProgressListener(firstEnding);
        secondDownloader.setPolyvDownloadProgressListener(secondEnding);
        secondDownloader.setPolyvDownloadWaitingListener(waiting::countDown);
        firstDownloader.start(cloud.context);
        secondDownloader.start(cloud.context);
        // The waiting callback must fire within 5 s of the second start, while the first still
        // holds the only slot.
        assertTrue(waiting.await(5, TimeUnit.SECONDS));
        assertNull(firstEnding.await());
        assertNull("the waiting download starts after the first", secondEnding.await());
        assertNotNull(PolyvVideoUtil.validateMP4Video(second, 1));
    }

    @Test
    public void oldPlaylistsAreRewrittenOnce() throws Exception {
        File playlist = new File(downloadDir, OLD + ".m3u8");
        String text = "";
        // The rewrite happens on another thread, so the file is read again every 20 ms for up to 2
        // s.
        for (int i = 0; i < 100 && !text.contains(OLD + "/"); i++) {
            Thread.sleep(20);
            text = PolyvSDKUtil.getFile2String(playlist);
        }
        // The key URI became the bare key name, and the segment moved under the "<OLD>/" folder.
        assertEquals("#EXT-X-KEY:METHOD=AES-128,URI=\"" + OLD + ".key\"\n" + OLD + "/" + OLD + "_0.ts\n", text);
        assertTrue(com.easefun.polyvsdk.util.ReformPrefs.isReformDone(cloud.context));
    }

    @Test
    public void checkedFailures() throws Exception {
        // An empty vid fails before any request is made.
        assertEquals(PolyvDownloaderErrorReason.ErrorType.VID_IS_NULL, download("", 1, 0).getType());
        // A vid whose prefix is not the configured user id is refused for permission.
        assertEquals(PolyvDownloaderErrorReason.ErrorType.NOT_PERMISSION, download("zzzzzzzzzz0000000000000000000001_a", 1, 0).getType());

        String low = StandInCloud.vid(20);
        cloud.write(low + "/info.json", "{\"status\":10,\"df_num\":1,\"mp4\":[\"x.mp4\"]}");
        assertEquals(PolyvDownloaderErrorReason.ErrorType.VIDEO_STATUS_ERROR, download(low, 1, 0).getType());

        String one = StandInCloud.vid(21);
        video(one, "\"mp4\":[\"x.mp4\"]");
        // Bitrate 3 with df_num 1 and no adaptive fallback has no matching file.
        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(one, 3);
        downloader.setAllowAdaptiveBitrate(false);
        Ending ending = new Ending();
        downloader.setPolyvDownloadProgressListener(ending);
        downloader.start(cloud.context);
        assertEquals(PolyvDownloaderErrorReason.ErrorType.VIDEO_BITRATE_NOT_EXIST, ending.await().getType());

        // Vid 22 has no info.json, so the video JSON request fails, and the failure is also sent
        // to the QoS endpoint with the vid.
        assertEquals(PolyvDownloaderErrorReason.ErrorType.VIDEO_JSON_SERVER_ERROR, download(StandInCloud.vid(22), 1, 0).getType());
        assertTrue("the failure is reported to QoS", cloud.server.received("qos").toString().contains(StandInCloud.vid(22)));

        // Done last because every later download would fail. The @Before method sets the dir again
        // for the next test.
        PolyvSDKClient.getInstance().setDownloadDir(null);
        assertEquals(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_DIR_IS_NUll, download(StandInCloud.vid(23), 1, 0).getType());
    }
}
