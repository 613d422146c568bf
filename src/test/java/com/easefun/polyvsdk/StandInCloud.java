package com.easefun.polyvsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.VideoCloudServer;

/**
 * A data folder with the test account, the video-cloud stand-in serving it, and the SDK configured for it.
 */
public class StandInCloud extends TemporaryFolder {
    public static final String USER_ID = "a1b2c3d4e5";
    public VideoCloudServer server;
    public Application context;

    /**
     * A vid of the test account, told apart by its number.
     */
    public static String vid(int n) {
        return String.format("%s%022d_a", USER_ID, n);
    }

    @Override
    protected void before() throws Throwable {
        super.before();
        write("accounts.properties", USER_ID + "=secret\n");
        server = new VideoCloudServer(getRoot(), 0);
        context = RuntimeEnvironment.getApplication();
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.setAccount(USER_ID, "secret");
        client.setChildAppId(null);
        client.setSDKStrategy(0);
        client.setServer(server.address());
        client.setDownloadDir(null);
        client.initDatabaseService(context);
    }

    @Override
    protected void after() {
        server.stop();
        super.after();
    }

    /**
     * Writes a file of the data folder; "${server}" in it is the server's address when it is served.
     */
    public File write(String name, String text) throws IOException {
        return write(name, text.getBytes(StandardCharsets.UTF_8));
    }

    public File write(String name, byte[] bytes) throws IOException {
        File file = new File(getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Runs the main looper's tasks until the condition holds, for work done on other threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("waited too long", condition.call());
    }

    /**
     * Lets the main looper's clock, and so the stand-in players, run for a while.
     */
    public static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The address of a media file of a video.
     */
    public static String media(String vid, String name) {
        return "${server}/media/" + vid + "/" + name;
    }
}
