package com.tencent.qqlive.mediaplayer.bullet.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.BulletCommentRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {

    /** The bullet-comment request is posted as a packet; an answer that is no packet, or an HTTP error, is the result. */
    @Test
    public void bulletCommentRequestReachesTheServer() throws Exception {
        TVK_SDKMgr.initSdk(RuntimeEnvironment.getApplication(), "", "");
        StandInServer server = StandInServer.start(null);
        HostConfig.HostInfo host = new HostConfig.HostInfo();
        host.host = server.host();
        host.port = String.valueOf(server.port());
        final List<Integer> results = new ArrayList<>();
        List<Integer> expected = new ArrayList<>();
        for (int status : new int[]{200, 500}) {
            if (status == 500) {
                server.answer("/", 500, "");
            }
            NetworkTask task = new NetworkTask(DefaultHttpClient::new, host, 1);
            task.setRequestStruct(new BulletCommentRequest());
            task.setListener((t, taskType, result, request, head, response) -> results.add(result));
            task.run();
            expected.add(status == 200 ? -861 : 500);
        }
        server.stop();

        assertEquals(expected, results);
        StandInServer.Request request = server.requests().get(0);
        assertEquals("POST", request.method);
        assertEquals("application/octet-stream", request.headers.get("Content-Type"));
        // envelope (1 + 4 + 100 header bytes), the 16-byte command, trailer 0x28 0x03
        assertEquals("123", request.headers.get("Content-Length"));
        assertTrue(request.body.startsWith("\u0013") && request.body.endsWith("(\u0003"));
    }
}
