package com.tencent.gamehelper.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloaderTest {
    /**
     * JUnit makes a new instance for each test, so each test begins with this list empty and
     * compares its whole contents at the end.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000 total, free and available blocks for the external storage path, so StatFs
        // queries on it return those counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    private void download(String url, String name, int version) throws Exception {
        // The name is used as the folder under offlineWeb and as the preference key for the
        // version, as the first test checks.
        OfflineDownloader downloader = new OfflineDownloader(RuntimeEnvironment.getApplication(), 1, url, name, version);
        downloader.setListener(new OfflineDownloader.DownloadListener2() {
            @Override
            public void onProgress(double p, double down, double total) {
            }

            @Override
            public void onFailure() {
                events.add("failure");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
        downloader.start3();
        // At most 300 rounds of 10 ms sleep plus a main-looper idle, stopping at the first event.
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The downloader is released after the wait, whether or not an event came.
        downloader.release();
    }

    /**
     * A web package comes down into its zip, is unpacked under offlineWeb/<name>, and its version is
     * recorded so the page can be served offline.
     */
    @Test
    public void packageDownloadedUnpackedAndVersionKept() throws Exception {
        StandInServer server = StandInServer.start(null);
        String page = null, zip = null;
        // Tries page texts 0, 1, 2 and so on until the zip holds only ASCII bytes, because the CRC
        // and the sizes change with the text. The loop has no upper bound.
        for (int i = 0; zip == null; i++) {
            page = "<html>offline " + i + "</html>";
            zip = asciiZip("index.html", page);
        }
        // The zip goes out as a string, which is why its bytes must all be ASCII.
        server.answer("/pkg/act.zip", 200, zip);
        download(server.url() + "/pkg/act.zip", "act", 3);
        server.stop();

        assertEquals("[complete]", events.toString());
        // The page is unpacked under Tencent/GameHelper/offlineWeb/<name> on external storage.
        File index = new File(Environment.getExternalStorageDirectory(), "Tencent/GameHelper/offlineWeb/act/index.html");
        assertEquals(page, new String(Files.readAllBytes(index.toPath()), "UTF-8"));
        // The version passed to the downloader is stored under the package name.
        assertEquals(3, AppPrefs.getInstance().getInt("act"));
    }

    /** A package that cannot be fetched reports a failure and records no version. */
    @Test
    public void unreachablePackageFails() throws Exception {
        StandInServer server = StandInServer.start(null);
        String url = server.url() + "/pkg/gone.zip";
        // Stopping the server first leaves nothing listening at the URL, so the fetch cannot
        // succeed.
        server.stop();
        download(url, "gone", 4);
        assertEquals("[failure]", events.toString());
        // getInt gives 0 for this key, the same as for a key never written.
        assertEquals(0, AppPrefs.getInstance().getInt("gone"));
    }

    /** A stored zip of one file, or null if some byte of it is not ASCII (the stand-in sends text). */
    private static String asciiZip(String name, String text) throws Exception {
        byte[] data = text.getBytes("UTF-8");
        CRC32 crc = new CRC32();
        crc.update(data);
        ZipEntry entry = new ZipEntry(name);
        // A stored entry must carry its size and CRC before its data is written.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        // A fixed timestamp keeps the entry's date and time bytes the same from run to run, so
        // only the text changes the output.
        entry.setTime(new GregorianCalendar(2020, 0, 1, 1, 0, 0).getTimeInMillis());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.close();
        // A negative byte is 0x80 or above, which is outside ASCII.
        for (byte b : out.toByteArray()) {
            if (b < 0) {
                return null;
            }
        }
        return out.toString("US-ASCII");
    }
}
