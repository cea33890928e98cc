package com.tencent.gamehelper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * The live page asks before using a mobile network; on "continue" it fetches the room's play
     * addresses and plays the FLV stream the server names, and the notice goes once play begins.
     */
    @Test
    public void livePagePlaysTheRoomStream() throws Exception {
        AppInitializer.getInstance().init2(RuntimeEnvironment.getApplication());
        StorageManager.getInstance().initManual("1501");
        WelcomeActivity.isAppLaunched = true;
        StandInServer server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        server.answer("/live/playurl", "{\"result\":0,\"returnCode\":0,\"data\":{\"playUrls\":[\"" + server.url() + "/room.flv\"]}}");
        // FLV header, one PCM audio tag (little-endian, 44.1 kHz, 16-bit, stereo) and its previous tag size
        byte[] flv = {'F', 'L', 'V', 1, 4, 0, 0, 0, 9, 0, 0, 0, 0, 8, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0x3f, 1, 2, 3, 4, 0, 0, 0, 16};
        server.answer("/room.flv", new String(flv, StandardCharsets.ISO_8859_1));

        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class).setup();
        Activity activity = controller.get();
        TextView ok = activity.findViewById(R.id.live_notice_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        View notice = activity.findViewById(R.id.live_notice_content);
        for (int i = 0; i < 300 && (server.requests().size() < 2 || notice.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        View video = activity.findViewById(R.id.live_video_id);
        controller.pause().stop().destroy();
        server.stop();

        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("/live/playurl", server.requests().get(0).path);
        assertEquals("0", server.requests().get(0).params.get("groupId"));
        assertEquals("/room.flv", server.requests().get(1).path);
    }
}
