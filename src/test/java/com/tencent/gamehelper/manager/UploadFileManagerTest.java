/*
 * One Robolectric test sends UploadFile entries through UploadFileManager on a COSClient whose
 * requests reach a StandInServer. Each listener callback is written as a short string into
 * outcome, and await polls with main-looper idling until the first one arrives. The three cases
 * are a batch that succeeds, a batch that stops at an expired signature, and a single file the
 * server rejects.
 */
package com.tencent.gamehelper.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.model.UploadFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadFileManagerTest {
    /**
     * Holds one line per callback and is cleared before each case.
     */
    private final List<String> outcome = new ArrayList<>();

    /**
     * Writes a 3-byte file into the cache dir and describes it with bucket "moment", signature
     * "sig" plus index, and an expiry in Unix seconds.
     */
    private UploadFile file(int index, String dest, int expired) throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up" + index + ".jpg");
        FileOutputStream out = new FileOutputStream(local);
        out.write(new byte[]{1, 2, 3});
        out.close();
        UploadFile file = new UploadFile();
        file.index = index;
        file.filePath = local.getPath();
        file.destPath = dest;
        file.bucket = "moment";
        file.sign = "sig" + index;
        file.expired = expired;
        return file;
    }

    private final UploadFileManager.OnUploadListener listener = new UploadFileManager.OnUploadListener() {
        @Override
        public void uploadSuccess(List<UploadFile> list) {
            // The first index and the last URL show how the uploaded and newly sent lists were
            // joined.
            outcome.add("ok " + list.get(0).index + list.get(list.size() - 1).resourceUrl);
        }

        @Override
        public void uploadFailed(List<UploadFile> list, int status, String errorMsg) {
            outcome.add("failed " + list.size() + " " + status);
        }

        @Override
        public void signOutOfDate(List<UploadFile> retry, List<UploadFile> uploaded) {
            outcome.add("expired " + retry.size() + " " + uploaded.size());
        }
    };

    private void await() throws Exception {
        for (int i = 0; i < 500 && outcome.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Files go up in turn under their paths; a stale signature hands the rest back for re-signing. */
    @Test
    public void filesUploadThroughTheCloudClient() throws Exception {
        StandInServer server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        try {
            COSClient client = new COSClient(RuntimeEnvironment.getApplication(), "app1", new COSClientConfig(), "t");
            // Ten minutes ahead, in seconds, so these signatures count as fresh.
            int later = (int) (System.currentTimeMillis() / 1000 + 600);
            // The request path is built from the client's app id, the bucket and the file's
            // destPath, as the assertion below confirms.
            server.answer("/cos/gz/app1/moment/u/2.jpg", "{\"data\":{\"url\":\"http://img/2\"}}");
            // File 2 is sent and file 1 is passed as already uploaded; the result list starts with
            // file 1 and ends with file 2's URL from the reply.
            UploadFileManager.getInstance().upLoadFileList(client,
                    Arrays.asList(file(2, "/u/2.jpg", later)), Arrays.asList(file(1, "/u/1.jpg", later)), 2, 2, listener);
            await();
            assertEquals(Arrays.asList("ok 1http://img/2"), outcome);
            assertEquals("/cos/gz/app1/moment/u/2.jpg", server.requests().get(0).path);
            // The file's signature is sent as the Authorization header.
            assertEquals("sig2", server.requests().get(0).headers.get("Authorization"));

            outcome.clear();
            // File 2's expiry of 1 second lies long past, so file 1 goes up and file 2 is handed
            // back for re-signing: one to retry, one uploaded.
            UploadFileManager.getInstance().upLoadFileList(client,
                    Arrays.asList(file(1, "/u/1.jpg", later), file(2, "/u/2.jpg", 1)), 0, 2, listener);
            await();
            assertEquals(Arrays.asList("expired 1 1"), outcome);

            outcome.clear();
            server.answer("/cos/gz/app1/moment/u/3.jpg", 500, "no");
            // An HTTP 500 reaches the listener as status -1, with the one file in the failed list.
            UploadFileManager.getInstance().upLoadFile(client, file(3, "/u/3.jpg", 0), 3, listener);
            await();
            assertEquals(Arrays.asList("failed 1 -1"), outcome);
        } finally {
            server.stop();
        }
    }
}
