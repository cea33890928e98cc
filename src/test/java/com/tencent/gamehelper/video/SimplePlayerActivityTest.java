/*
 * Follows a video from a moment's feed section into SimplePlayerActivity on Wi-Fi. A FeedItem is
 * given two videos in its JSON content, and the second one points directly at a stream on a
 * StandInServer. The test binds the item into a ContentOuterVideoView hosted by a plain activity,
 * taps a video view and captures the intent that the tap starts. It then builds the player from
 * that intent and polls until the stream has been requested and the notice has gone. The activity
 * and server are closed before the assertions check the target class, the first request path and
 * the hidden notice.
 */
package com.tencent.gamehelper.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.moment.model.FeedContentInfo;
import com.tencent.gamehelper.ui.moment.section.ContentOuterVideoView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SimplePlayerActivityTest {

    /** A tap on a moment's second video opens the player on that video, which plays at once on Wi-Fi. */
    @Test
    public void momentVideoPlaysInThePlayer() throws Exception {
        // The app, storage for an account and the launched flag are set before any activity is
        // built, so the pages find them ready.
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StorageManager.getInstance().initManual("1502");
        WelcomeActivity.isAppLaunched = true;
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Wi-Fi lets the player start without first asking about mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StandInServer server = StandInServer.start(null);
        // Holds the same bytes as LiveActivityTest's stream; they are turned into a string through
        // ISO-8859-1 so that each byte stays one char.
        byte[] flv = {'F', 'L', 'V', 1, 4, 0, 0, 0, 9, 0, 0, 0, 0, 8, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0x3f, 1, 2, 3, 4, 0, 0, 0, 16};
        server.answer("/clip.flv", new String(flv, StandardCharsets.ISO_8859_1));
        FeedItem item = new FeedItem();
        item.f_content = "[{\"thumb\":\"a\",\"vid\":\"v1\"},{\"thumb\":\"b\",\"sIsUrl\":1,\"playUrl\":\"" + server.url() + "/clip.flv\"}]";
        // contentForm is filled from f_content before bindItem sees the item.
        item.contentForm = FeedContentInfo.parse(item);
        // A plain activity hosts the section, so its shadow can capture the intent that the tap
        // starts instead of launching it.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        ContentOuterVideoView section = new ContentOuterVideoView(feed);
        section.bindItem(item);
        // The view with id 10001 is the one the test taps.
        section.findViewById(10001).performClick();
        Intent intent = shadowOf(feed).getNextStartedActivity();

        // The captured intent drives a real build of the player, so the extras the section put
        // into it decide what plays.
        ActivityController<SimplePlayerActivity> controller = Robolectric.buildActivity(SimplePlayerActivity.class, intent).setup();
        View notice = controller.get().findViewById(R.id.live_notice_content);
        // Loops until a request has arrived and the notice has left view, for at most 300 rounds
        // of 10 ms sleep plus 10 ms of main-looper time.
        for (int i = 0; i < 300 && (server.requests().isEmpty() || notice.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Closing before the assertions means a failing assertion still leaves nothing running.
        controller.pause().stop().destroy();
        server.stop();

        assertEquals(SimplePlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The first recorded request is the second video's direct URL.
        assertEquals("/clip.flv", server.requests().get(0).path);
        assertEquals(View.GONE, notice.getVisibility());
    }
}
