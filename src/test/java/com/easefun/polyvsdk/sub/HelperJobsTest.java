/*
 * Checks three helpers against StandInCloud's server: the image loader with its memory and disk
 * caches, server screenshots saved to a chosen folder, and reading the app's name and version.
 * Results arrive on loader or network threads, so listeners put them into one concurrent map keyed
 * by URL or by a chosen name. await polls that map while running the main looper's tasks. Images
 * and the video info are written into the cloud folder before each request so the server can
 * answer.
 */
package com.easefun.polyvsdk.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.style.ImageSpan;

import com.easefun.polyvsdk.StandInCloud;
import com.easefun.polyvsdk.sub.auxilliary.RetrofitHelper;
import com.easefun.polyvsdk.sub.auxilliary.cache.auxiliary.AppHelper;
import com.easefun.polyvsdk.sub.auxilliary.cache.image.ImageData;
import com.easefun.polyvsdk.sub.auxilliary.cache.image.ImageLoader;
import com.easefun.polyvsdk.sub.screenshot.PolyvScreenShot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The helpers S1-S3: the image loader, the screenshot from the video-cloud stand-in, the app's name and version.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperJobsTest {
    private static final String VID = StandInCloud.vid(71);
    @Rule
    public StandInCloud cloud = new StandInCloud();

    /**
     * What each url or screenshot ended in: an ImageData, a saved path, or a Throwable.
     */
    private final Map<String, Object> results = new ConcurrentHashMap<>();

    /**
     * Success is stored under the URL the loader passes back. Failure receives no URL, so it is
     * stored under the URL given here.
     */
    private ImageLoader.ImageLoaderListener loaded(final String url) {
        return new ImageLoader.ImageLoaderListener() {
            @Override
            public void success(ImageData imageData, String urlStr) {
                results.put(urlStr, imageData);
            }

            @Override
            public void fail(Throwable t) {
                results.put(url, t);
            }
        };
    }

    private PolyvScreenShot.ScreenshotListener shot(final String name) {
        return new PolyvScreenShot.ScreenshotListener() {
            @Override
            public void success(String path) {
                results.put(name, path);
            }

            @Override
            public void fail(Throwable tr) {
                results.put(name, tr);
            }
        };
    }

    private Object await(String key) throws InterruptedException {
        // Polls for up to 4 s (200 × 20 ms), idling the main looper each time so callbacks posted
        // to it can run.
        for (int i = 0; i < 200 && !results.containsKey(key); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(key, results.containsKey(key));
        return results.get(key);
    }

    private static byte[] image(String format) throws IOException {
        // A 40 × 20 image with every pixel at zero, encoded in the given format, so sizes after
        // sampling are known.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    @Test
    public void imagesLoadThroughMemoryAndDiskCaches() throws Exception {
        cloud.write(VID + "/a.png", image("png"));
        cloud.write(VID + "/b.jpg", image("jpg"));
        String media = cloud.server.address() + "/media/" + VID + "/";
        // Asks for 20 × 10, half of the 40 × 20 source.
        int[] wh = {20, 10};
        ImageLoader loader = ImageLoader.getInstance(cloud.context, 2, ImageLoader.Type.FIFO);
        for (String name : new String[]{"a.png", "b.jpg", "missing.png"}) {
            // A start that is not served from memory returns null and reports through the listener
            // later.
            assertNull(loader.start(cloud.context, wh, media + name, loaded(media + name)));
        }
        for (String name : new String[]{"a.png", "b.jpg"}) {
            ImageData data = (ImageData) await(media + name);
            BitmapDrawable drawable = (BitmapDrawable) data.getDrawable();
            // sampled down to the asked size
            assertEquals(20, drawable.getBitmap().getWidth());
            // getLength is expected to equal the bitmap's byte count.
            assertEquals(drawable.getBitmap().getByteCount(), data.getLength());
            assertEquals(10, drawable.getBounds().height());
            ImageSpan span = ImageLoader.toImageSpan(drawable, media + name, ImageSpan.ALIGN_BASELINE);
            assertSame(drawable, span.getDrawable());
            // the second load comes from the memory cache
            assertSame(data, loader.start(cloud.context, wh, media + name, loaded(media + name)));
        }
        assertTrue(await(media + "missing.png") instanceof Throwable);
        // A drawable named with a .GIF ending keeps the alignment that was asked for.
        assertEquals(ImageSpan.ALIGN_BOTTOM, ImageLoader.toImageSpan(new BitmapDrawable(), "a.GIF", ImageSpan.ALIGN_BOTTOM).getVerticalAlignment());

        // out of memory, the image comes from the disk cache, not fetched again
        loader.clearLruCache();
        results.clear();
        assertNull(loader.start(cloud.context, wh, media + "b.jpg", loaded(media + "b.jpg")));
        assertTrue(await(media + "b.jpg") instanceof ImageData);
        // Three media requests in all (a.png, b.jpg, missing.png), so the reload of b.jpg came
        // from disk and not from the server.
        assertEquals(3, cloud.server.received("media").size());

        // each load from the disk cache closes what it opened
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            loader.clearLruCache();
            results.clear();
            loader.start(cloud.context, wh, media + "b.jpg", loaded(media + "b.jpg"));
            assertTrue(await(media + "b.jpg") instanceof ImageData);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);

        // loads still run after shutdownNow drops the queued ones
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            for (int i = 0; i < 4; i++) {
                loader.start(cloud.context, wh, "http://127.0.0.1:" + silent.getLocalPort() + "/" + i + ".png", null);
            }
            Thread.sleep(300);
            loader.shutdownNow();
        }
        loader.clearLruCache();
        results.clear();
        // A load after shutdownNow must still complete, so the loader has to accept new work
        // again.
        loader.start(cloud.context, wh, media + "a.png", loaded(media + "a.png"));
        assertTrue(await(media + "a.png") instanceof ImageData);
    }

    @Test
    public void screenshotIsSavedUnderTheAskedFolder() throws Exception {
        cloud.write(VID + "/info.json", "{\"status\":60,\"duration\":\"100\"}");
        File folder = new File(cloud.getRoot(), "shots");
        folder.mkdirs();
        // Asks for bitrate 1 at second 50 of a 100-second video.
        assertNotNull(new PolyvScreenShot(cloud.context).snapshot(VID, 1, 50, shot("s"), folder.getPath()));
        File file = new File((String) await("s"));
        assertEquals(folder, file.getParentFile());
        // A colon in the name would be refused on some file systems, so none may appear.
        assertTrue(file.getName(), file.getName().startsWith(VID + "_") && file.getName().endsWith(".jpg") && !file.getName().contains(":"));
        // the video's colour, with a bar to the middle for second 50 of 100
        BufferedImage saved = ImageIO.read(file);
        // Near the bottom (y 85), x 70 lies in the white bar that reaches the middle of the
        // 160-pixel width (80). x 100 lies past the bar and matches the video colour at the top
        // corner.
        assertEquals(160, saved.getWidth());
        assertTrue(near(Color.WHITE.getRGB(), saved.getRGB(70, 85)));
        assertTrue(near(saved.getRGB(10, 10), saved.getRGB(100, 85)));
    }

    private static boolean near(int rgb, int other) {
        // Compares the blue, green and red bytes (shifts 0, 8, 16) and allows a difference of up
        // to 24 in each, for JPEG error.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb >> shift & 0xff) - (other >> shift & 0xff)) > 24) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void badArgumentsRefusedSignAndServerErrorsReachTheFailure() throws Exception {
        cloud.write(VID + "/info.json", "{\"status\":60,\"duration\":\"100\"}");
        File folder = new File(cloud.getRoot(), "shots");
        folder.mkdirs();
        PolyvScreenShot screenShot = new PolyvScreenShot(cloud.context);
        // Bitrate 0 is refused at once: snapshot returns null and the failure is already in the
        // map without waiting.
        assertNull(screenShot.snapshot(VID, 0, 1, shot("bitrate"), folder.getPath()));
        assertTrue(results.get("bitrate") instanceof IllegalArgumentException);
        // Second 101 is past the 100-second duration, and the server answers 400.
        screenShot.snapshot(VID, 1, 101, shot("late"), folder.getPath());
        assertEquals("response code is 400", ((Throwable) await("late")).getMessage());
        screenShot.snapshot(StandInCloud.vid(72), 1, 1, shot("unknown"), folder.getPath());
        assertEquals("response code is 404", ((Throwable) await("unknown")).getMessage());

        Map<String, Object> params = new HashMap<>();
        params.put("vid", VID);
        params.put("level", 1);
        params.put("second", 1);
        params.put("sign", "0");
        // Calls the API directly with a wrong sign to reach the callback with a 403. The callback
        // is given a target path of its own.
        RetrofitHelper.getPolyvGoApi().screenshot(params)
                .enqueue(screenShot.new ScreenshotCallBack(false, new File(folder, "x.jpg").getPath(), shot("sign")));
        assertEquals("response code is 403", ((Throwable) await("sign")).getMessage());
        // None of the failed requests may leave a file in the folder.
        assertEquals(0, folder.list().length);
    }

    @Test
    public void appNameAndVersionAreRead() {
        // Robolectric's package info for this app is edited in place, and the helpers read these
        // values back.
        PackageInfo info = shadowOf(cloud.context.getPackageManager()).getInternalMutablePackageInfo(cloud.context.getPackageName());
        info.applicationInfo.nonLocalizedLabel = "Demo";
        info.versionName = "2.1";
        info.versionCode = 21;
        assertEquals("Demo", AppHelper.getAppName(cloud.context));
        assertEquals("2.1", AppHelper.getVersionName(cloud.context));
        assertEquals(21, AppHelper.getVersionCode(cloud.context));
    }
}
