/*
 * Drives scenes through NetSceneQueue against a local stub server, checking both what reaches the
 * server and what the listener gets back. setUp writes one canned JSON body into a temporary data
 * folder, starts StandInServer on that folder and points AppConfig.apiBaseUrl at it; tearDown
 * stops the server. send attaches a Result listener and the "tag" reserve, queues the scene, then
 * alternates short sleeps with draining the Robolectric main looper until the listener fires. The
 * tests then read server.requests() and the fields the Result recorded.
 */
package com.tencent.gamehelper.netscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.gamehelper.config.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetSceneQueueTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    /** What the listener got, and whether on the UI thread. */
    static class Result implements OnNetEndListener {
        int errType, errCode;
        String msg;
        JSONObject resp;
        Object tag;
        boolean onMainThread, done;

        @Override
        public void onNetEnd(int errType, int errCode, String msg, JSONObject resp, Object tag) {
            this.errType = errType;
            this.errCode = errCode;
            this.msg = msg;
            this.resp = resp;
            this.tag = tag;
            // True only when the callback runs on the main looper's thread, which here is the test
            // thread while it idles that looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            // Set after every other field, so by the time send's loop sees done, the whole result
            // has been recorded.
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        new File(data, "game").mkdirs();
        // The file sits at game/getgameclock.json under the data folder, and sceneRoundTrip
        // expects this body (clockId 7) back for /game/getgameclock without calling server.answer.
        Files.write(new File(data, "game/getgameclock.json").toPath(),
                "{\"result\":0,\"returnCode\":0,\"returnMsg\":\"ok\",\"data\":[{\"clockId\":7,\"title\":\"t\"}]}".getBytes());
        server = StandInServer.start(data);
        // A static setting, so scenes sent after this line in the test go to the stub server.
        AppConfig.apiBaseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Result send(BaseNetScene scene) throws InterruptedException {
        Result result = new Result();
        scene.setListener(result);
        scene.setReserves("tag");
        NetSceneQueue.getInstance().addScene(scene);
        // Polls at most 1000 times at 10 ms each, about 10 seconds. Each round idles the main
        // looper so that a callback posted to it can run on this thread.
        for (int i = 0; i < 1000 && !result.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("listener called", result.done);
        return result;
    }

    @Test
    public void sceneRoundTrip() throws Exception {
        Result result = send(new GameClockScene(42L));

        // Only one scene has been sent in this test, so the first recorded request is that
        // scene's.
        StandInServer.Request request = server.requests().get(0);
        assertEquals("POST", request.method);
        assertEquals("/game/getgameclock", request.path);
        // The constructor argument 42 arrives as the form field userId, as a string.
        assertEquals("42", request.params.get("userId"));
        assertEquals("application/x-www-form-urlencoded", request.headers.get("Content-Type"));

        assertEquals(0, result.errType);
        assertEquals(0, result.errCode);
        assertEquals("ok", result.msg);
        assertEquals(7, result.resp.getJSONArray("data").getJSONObject(0).getInt("clockId"));
        assertEquals("tag", result.tag);
        assertTrue(result.onMainThread);
    }

    @Test
    public void errorsReachTheListenerWithTheirCodes() throws Exception {
        String path = "/game/getgameclock";
        // Each answer call replaces the reply for the path before the next send. The cases are:
        // result 0 with returnCode -30104 gives errType 0 with the returnCode as errCode; HTTP 500
        // gives errType -1 with the status as errCode; a non-JSON body gives errType -2 with a
        // null resp.
        server.answer(path, "{\"result\":0,\"returnCode\":-30104,\"returnMsg\":\"busy\",\"data\":{}}");
        Result result = send(new GameClockScene(1L));
        assertEquals(0, result.errType);
        assertEquals(-30104, result.errCode);
        assertEquals("busy", result.msg);

        server.answer(path, 500, "oops");
        result = send(new GameClockScene(1L));
        assertEquals(-1, result.errType);
        assertEquals(500, result.errCode);

        server.answer(path, "<html>not json");
        result = send(new GameClockScene(1L));
        assertEquals(-2, result.errType);
        assertEquals(null, result.resp);

        // With the server gone the request cannot connect, yet the listener is still called with
        // -1/-1, and still on the main thread.
        server.stop();
        result = send(new GameClockScene(1L));
        assertEquals(-1, result.errType);
        assertEquals(-1, result.errCode);
        assertTrue(result.onMainThread);
    }
}
