/*
 * UI tests for adding a role to an account and restoring a removed role, run against a stub
 * server. setUp starts the server, marks the platform account as logged in (user "7", token "tk"),
 * opens that account's storage and sets 20001 as the account screens' current game; tearDown stops
 * the server. idle lets background network work and delayed main-looper posts both move forward.
 * sent searches the recorded requests, so each test checks what was sent rather than only what the
 * screen shows.
 */
package com.tencent.gamehelper.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountRolesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = "7";
        info.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        StorageManager.getInstance().initManual("7");
        WelcomeActivity.isAppLaunched = true;
        AccountManageActivity2.currentGameId = 20001;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle(long ms) throws InterruptedException {
        // Runs ms/10 rounds, rounded up. Each round sleeps 10 ms of real time and advances the
        // looper clock by 10 ms, so posts delayed by up to ms also run.
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private boolean sent(String path, String key, String value) {
        for (StandInServer.Request r : server.requests()) {
            // value.equals(...) treats a request that lacks the parameter as no match, instead of
            // comparing against null.
            if (r.path.equals(path) && value.equals(r.params.get(key))) {
                return true;
            }
        }
        return false;
    }

    /** A role the server lists for the chosen server is added to the account when tapped. */
    @Test
    public void roleAddedByServer() throws Exception {
        // A single role 55 with add 0, listed for the area and server passed in the intent below.
        server.answer("/game/arearoles", "{\"result\":0,\"returnCode\":0,\"data\":[{\"roleId\":55,\"roleName\":\"Mage\",\"add\":0}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRoleActivity.class);
        intent.putExtra("account", "10001");
        intent.putExtra("KEY_AREA_ID", 1);
        intent.putExtra("KEY_SERVER_ID", 2);
        Activity activity = Robolectric.buildActivity(AddRoleActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // Waits until the adapter has loaded the server's list, up to 1500 idle rounds.
        for (int i = 0; i < 1500 && list.getAdapter().getCount() == 0; i++) {
            idle(10);
        }
        // The row view is built directly from the adapter, because performItemClick needs a view
        // and the list has not been laid out.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        idle(300);
        // The server id from the intent extra is sent with the role-list request, and tapping the
        // row sends roleoperate for role 55 with operate 1.
        assertTrue(sent("/game/arearoles", "serverId", "2"));
        assertTrue(sent("/game/roleoperate", "roleId", "55"));
        assertTrue(sent("/game/roleoperate", "operate", "1"));
    }

    /** A removed role is restored after the user confirms, and the list is read again. */
    @Test
    public void removedRoleRestored() throws Exception {
        server.answer("/game/removedroles", "{\"result\":0,\"returnCode\":0,\"data\":[{\"roleId\":66,\"roleName\":\"Archer\",\"uin\":\"10001\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemovedRoleActivity.class);
        intent.putExtra("KEY_GAME_ID", 20001);
        RemovedRoleActivity activity = Robolectric.buildActivity(RemovedRoleActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.role_list);
        for (int i = 0; i < 1500 && list.getAdapter().getCount() == 0; i++) {
            idle(10);
        }
        list.getAdapter().getView(0, null, list).findViewById(R.id.opera).performClick();
        idle(50);
        // Replaced before confirming, so the list reloaded after the restore comes back empty; the
        // loop below waits for that.
        server.answer("/game/removedroles", "{\"result\":0,\"returnCode\":0,\"data\":[]}");
        // The confirmation dialog opened by the row's opera button, found by its tag.
        CustomDialogFragment confirm = (CustomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("change_common_role");
        confirm.getView().findViewById(R.id.right_btn).performClick();
        for (int i = 0; i < 1500 && list.getAdapter().getCount() > 0; i++) {
            idle(10);
        }
        assertTrue(sent("/game/roleoperate", "roleId", "66"));
        assertTrue(sent("/game/roleoperate", "operate", "1"));
        // An empty list shows that the list was requested again after the restore.
        assertEquals(0, list.getAdapter().getCount());
    }
}
