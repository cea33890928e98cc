package com.tencent.gamehelper.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.tencent.gamehelper.config.AppInitializer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory, so free-space queries there
        // see non-zero space instead of none.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        server = StandInServer.start(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The update APK comes down in two parts into its cache file, complete and whole; the download
     * is then recorded as done, so the update dialogs offer to install it.
     */
    @Test
    public void updateDownloadsInPartsAndIsRecorded() throws Exception {
        StringBuilder apk = new StringBuilder();
        // 5000 ASCII letters a to z repeating; each is one byte in UTF-8, so the text can be
        // compared with the file byte for byte.
        for (int i = 0; i < 5000; i++) {
            apk.append((char) ('a' + i % 26));
        }
        server.answer("/app.apk", 200, apk.toString());
        final String url = server.url() + "/app.apk";
        final List<String> events = new ArrayList<>();
        ApkDownloader downloader = new ApkDownloader(RuntimeEnvironment.getApplication(), 2, url);
        downloader.setListener(new ApkDownloader.DownloadListener2() {
            @Override
            public void onProgress(double ratio, double speed) {
            }

            @Override
            public void onComplete() {
                events.add("complete");
                ApkDownloadManager.getInstance().removeTask(url);
                ApkDownloadManager.getInstance().updateTaskStatus(url, 1);
            }

            @Override
            public void onError(int error) {
                events.add("error " + error);
            }
        });
        // No task is active for the url before the download starts.
        assertFalse(ApkDownloadManager.getInstance().isTaskActive(url));
        downloader.startDownload();
        // Up to 300 rounds of a 10 ms sleep plus a main looper run, ending at the first event.
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[complete]", events.toString());
        assertArrayEquals(apk.toString().getBytes("UTF-8"), Files.readAllBytes(new File(ApkDownloader.buildApkPath(url)).toPath()));
        // After the listener's status update, the task must count as active and the APK as cached.
        assertTrue(ApkDownloadManager.getInstance().isTaskActive(url) && ApkDownloader.isApkCached(url));
        assertEquals(0, ApkDownloadManager.getInstance().getPosition(1, url));
        downloader.release();
    }

    /** A download that fails reports it each time it is tried again, so the dialog can offer a retry. */
    @Test
    public void everyFailedTryIsReported() throws Exception {
        String url = server.url() + "/gone.apk";
        // Stopping the server before any try makes every connection to the url fail.
        server.stop();
        final List<String> events = new ArrayList<>();
        ApkDownloader downloader = new ApkDownloader(RuntimeEnvironment.getApplication(), 2, url);
        downloader.setListener(new ApkDownloader.DownloadListener2() {
            @Override
            public void onProgress(double ratio, double speed) {
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onError(int error) {
                events.add("error " + error);
            }
        });
        // Round r waits until r events exist, so each startDownload must add its own report; a try
        // that stays silent leaves a count short.
        for (int round = 1; round <= 2; round++) {
            downloader.startDownload();
            for (int i = 0; i < 300 && events.size() < round; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Both tries reported error code 3 and none completed.
        assertEquals("[error 3, error 3]", events.toString());
        downloader.release();
    }
}
