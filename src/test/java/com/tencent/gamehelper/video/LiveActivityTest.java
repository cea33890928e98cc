/*
 * Drives the live video pages under Robolectric against a StandInServer. setUp initialises the app
 * and storage, points the API base URL at the server and answers the play-url route with a JSON
 * body that names a /room.flv stream on the same server. Each test builds a page, presses its
 * notice button or full-screen controls, and then calls waitFor, which pumps real time and the
 * main looper until the requests and views settle. paths() reduces the server's record to the
 * page's own requests, so tests can compare exact ordered lists. tearDown closes whichever page a
 * test last assigned to controller and stops the server.
 */
package com.tencent.gamehelper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    // FLV header, one PCM audio tag (little-endian, 44.1 kHz, 16-bit, stereo) and its previous tag size
    private static final byte[] FLV = {'F', 'L', 'V', 1, 4, 0, 0, 0, 9, 0, 0, 0, 0, 8, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0x3f, 1, 2, 3, 4, 0, 0, 0, 16};
    /**
     * Started fresh for every test and stopped in tearDown; it records each request it receives,
     * which paths() reads.
     */
    private StandInServer server;
    /**
     * Every test must assign this before it ends, because tearDown calls pause on it with no null
     * check.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        // The app and storage for an account are set up before any page is built, so the page
        // finds them ready.
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StorageManager.getInstance().initManual("1501");
        WelcomeActivity.isAppLaunched = true;
        server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        server.answer("/live/playurl", "{\"result\":0,\"returnCode\":0,\"data\":{\"playUrls\":[\"" + server.url() + "/room.flv\"]}}");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Polls at most 300 times. Each round sleeps 10 ms of real time for background network work
     * and advances the paused main looper by 10 ms so posted UI work runs. After about 3 s it
     * returns even if the condition never held, and the assertions that follow then report the
     * failure.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** What the page asked for; the app's own "back in the foreground" report and message pulls are left out. */
    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (StandInServer.Request r : server.requests()) {
            // These two kinds of request come from the app itself rather than from the page, so
            // leaving them out keeps the ordered comparisons exact.
            if (!r.path.equals("/user/active") && !r.path.startsWith("/game/offline")) {
                paths.add(r.path);
            }
        }
        return paths;
    }

    /**
     * The live page asks before using a mobile network; on "continue" it fetches the room's play
     * addresses and plays the FLV stream the server names, and the notice goes once play begins.
     */
    @Test
    public void livePagePlaysTheRoomStream() throws Exception {
        // ISO-8859-1 maps each byte to one char of the same value, so the binary stream can be
        // handed over as a string.
        server.answer("/room.flv", new String(FLV, StandardCharsets.ISO_8859_1));
        controller = Robolectric.buildActivity(LiveActivity.class).setup();
        Activity activity = controller.get();
        TextView ok = activity.findViewById(R.id.live_notice_ok);
        // No Wi-Fi is set in this test, so the page stops at its notice and waits for the button
        // before it fetches anything.
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        View notice = activity.findViewById(R.id.live_notice_content);
        // The wait needs both the two requests and the hidden notice, so the assertions do not run
        // while playback is still starting.
        waitFor(() -> paths().size() >= 2 && notice.getVisibility() == View.GONE);

        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_video_id).getVisibility());
        assertEquals(Arrays.asList("/live/playurl", "/room.flv"), paths());
        // The page was built with no intent extras, and its play-url request is expected to carry
        // groupId 0.
        assertEquals("0", server.requests().stream().filter(r -> r.path.equals("/live/playurl")).findFirst().get().params.get("groupId"));
    }

    /** On Wi-Fi the stream plays at once; a stream the server lacks shows "reload", which asks for the address again. */
    @Test
    public void missingStreamOffersReload() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With Wi-Fi active the mobile-network notice is skipped, and the page fetches and plays
        // straight away.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A 404 for the stream makes playback fail, which turns the notice into an error with a
        // retry button.
        server.answer("/room.flv", 404, "");
        controller = Robolectric.buildActivity(LiveActivity3.class).setup();
        Activity activity = controller.get();
        TextView ok = activity.findViewById(R.id.live_notice_ok);
        TextView text = activity.findViewById(R.id.live_notice_text);
        // Here the button shows only after the failed load, so the wait is on its visibility
        // rather than on the requests.
        waitFor(() -> ok.getVisibility() == View.VISIBLE);
        assertEquals("视频加载出错", text.getText().toString());
        assertEquals("重新加载", ok.getText().toString());

        // The stream is answered before the click, so the second attempt can succeed.
        server.answer("/room.flv", new String(FLV, StandardCharsets.ISO_8859_1));
        ok.performClick();
        View notice = activity.findViewById(R.id.live_notice_content);
        // Four paths show that the retry fetched the play address again instead of reusing the old
        // stream URL.
        waitFor(() -> paths().size() >= 4 && notice.getVisibility() == View.GONE);

        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(Arrays.asList("/live/playurl", "/room.flv", "/live/playurl", "/room.flv"), paths());
    }

    /** Recreated (as after a rotation), both live pages set up their player again, and close without a crash. */
    @Test
    public void recreatedPagesKeepTheirPlayer() throws Exception {
        // recreate() destroys the page and builds it again, as a configuration change does; the
        // visible button shows the new instance set up its views.
        controller = Robolectric.buildActivity(LiveActivity.class).setup().recreate();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.live_notice_ok).getVisibility());
        // The first page is closed here because tearDown closes only the controller assigned last.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(LiveActivity3.class).setup().recreate();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.live_notice_ok).getVisibility());
    }

    /** Full screen hides the chat and turns the page; bullet comments show only there, and leaving brings the chat back. */
    @Test
    public void fullScreenHidesTheChatAndShowsBulletComments() throws Exception {
        controller = Robolectric.buildActivity(LiveActivity.class).setup();
        Activity activity = controller.get();
        PlayerView player = activity.findViewById(R.id.live_video);
        MsgInfo msg = new MsgInfo();
        msg.f_content = "go";
        // This bullet comment is added before full screen, so it should not be drawn.
        player.addDanmu(msg, ConfigVideo.VC_DANMAKU_MSG_NORMAL);
        activity.findViewById(R.id.video_full_screen).performClick();
        player.addDanmu(msg, ConfigVideo.VC_DANMAKU_MSG_NORMAL);

        assertEquals(View.GONE, activity.findViewById(R.id.live_chat).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // One child, not two: only the comment added after entering full screen appears in the
        // area.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.video_danmu_area)).getChildCount());

        activity.findViewById(R.id.video_back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_chat).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Leaving full screen removes the bullet-comment area from the view tree, so the lookup
        // returns null.
        assertNull(activity.findViewById(R.id.video_danmu_area));
    }
}
