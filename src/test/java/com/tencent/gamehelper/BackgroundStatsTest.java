/*
 * Checks that a signed-in account is reported when the app goes to the background: BaseActivity's
 * pause and stop trigger a POST to /user/accountreport on the StandInServer and a reportLogin line
 * under the StatReporter log tag. A second trip to the background must send nothing new.
 */
package com.tencent.gamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundStatsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        WelcomeActivity.isAppLaunched = true;
        server = StandInServer.start(null);
        // Pointing the API base URL at the server makes every report a recorded request the test
        // can read.
        AppConfig.apiBaseUrl = server.url();
        StorageManager.getInstance().initManual("14002");
        AppPrefs.getInstance().remove("account_name");
    }

    @After
    public void tearDown() {
        // The account is cleared so the next test does not start signed in.
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        server.stop();
    }

    /**
     * 50 rounds of a 10 ms sleep plus idling the main looper give background threads about half a
     * second and run whatever they posted back. The result is then filtered to account reports.
     */
    private List<StandInServer.Request> reports() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return server.requests().stream().filter(r -> r.path.equals("/user/accountreport")).collect(Collectors.toList());
    }

    /**
     * A login is reported once when the app goes to the background (stats and server), then
     * forgotten: the next trip to the background reports nothing.
     */
    @Test
    public void loginReportedOnceWhenAppLeaves() throws Exception {
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = "14002";
        info.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        // While the screen is in the foreground, no report may be sent.
        assertEquals(0, reports().size());

        screen.pause().stop();
        List<StandInServer.Request> sent = reports();
        assertEquals(1, sent.size());
        assertEquals("14002", sent.get(0).params.get("userId"));
        assertEquals("0", sent.get(0).params.get("type"));
        List<ShadowLog.LogItem> stats = ShadowLog.getLogsForTag("StatReporter");
        assertTrue(stats.stream().anyMatch(l -> l.msg.startsWith("reportLogin") && l.msg.contains("14002")));

        // server.requests() keeps every request, so a count that stays at 1 means this second trip
        // sent none.
        screen.restart().resume().pause().stop();
        assertEquals(1, reports().size());
        screen.destroy();
    }
}
