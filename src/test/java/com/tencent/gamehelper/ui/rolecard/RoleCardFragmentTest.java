package com.tencent.gamehelper.ui.rolecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RoleCardFragmentTest {

    /**
     * Sleeping 10 ms gives network threads real time to deliver, and idleFor then moves the paused
     * main looper's clock ahead by 50 ms, running every task due in that window.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The role name on role 7's card in the shown tab, if it is the role card tab. */
    private static String roleName() {
        GameMenuManager.TabHolder tab = GameMenuManager.getInstance().getCurrentTab();
        // Returning null instead of throwing lets the polling loops call this before any tab
        // exists or while another tab's fragment is shown.
        if (tab == null || !(tab.fragment instanceof RoleCardFragment)) {
            return null;
        }
        // The card for role 7 may not exist yet while the answer is pending; that null is passed
        // on instead of being dereferenced.
        BaseRoleCardView card = ((RoleCardFragment) tab.fragment).getRoleCardView(7);
        return card == null ? null : ((TextView) card.findViewById(R.id.tgt_myrole_tv_role_name)).getText().toString();
    }

    /** The game's "role" tab (button type 10012) shows the card of the user's role, fetched from the server. */
    @Test
    public void roleCardShown() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer server = StandInServer.start(null);
        // apiBaseUrl is a static field, so it stays pointed at this server for any later test in
        // the same process.
        AppConfig.apiBaseUrl = server.url();
        AccountMgr.PlatformAccountInfo account = new AccountMgr.PlatformAccountInfo();
        account.isLogin = true;
        account.userId = "13002";
        account.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(account);
        // Storage is opened for "13002", the same user id set on the account above.
        StorageManager.getInstance().initManual("13002");
        WelcomeActivity.isAppLaunched = true;
        GameItem game = new GameItem();
        game.f_gameId = 10011;
        game.f_gameName = "Game";
        game.f_menu = true;
        // The test later checks the radio button at index 1, expecting it to be this second entry
        // of type 10012.
        game.f_menuConfig = "[{\"buttonId\":21,\"type\":10010,\"name\":\"Home\"},"
                + "{\"buttonId\":22,\"type\":10012,\"name\":\"Roles\"}]";
        game.f_isSelected = true;
        game.f_chat = true;
        // Games stored by earlier tests are cleared, so this game is the only one present.
        GameStorage.getInstance().delAll();
        GameStorage.getInstance().add(game);
        Role role = new Role();
        role.f_roleId = 7;
        role.f_gameId = 10011;
        role.f_receive = 1;
        role.f_isMainRole = true;
        // The role's ids match those the card lookup (7) and the request check (10011) use.
        RoleStorage.getInstance().addOrUpdate(role);
        // Picking the game picks its main role, which the role tab needs.
        AccountMgr.getInstance().setCurrentGame(10011, true);
        // The answer is registered before the activity is built, so the first fetch already
        // receives it; level arrives as the string "30" and is expected on screen as "Lv.30".
        server.answer("/game/rolecard", "{\"result\":0,\"returnCode\":0,\"data\":{\"roleId\":7,\"roleName\":\"Knight\",\"level\":\"30\"}}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = main.findViewById(R.id.main_tab);
        // Up to 100 rounds, each a 10 ms sleep plus 50 ms of looper time, for the tab bar to
        // become visible before it is clicked.
        for (int i = 0; i < 100 && tabs.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        ((RadioButton) tabs.getChildAt(1)).setChecked(true);
        // Up to 500 rounds; the loop also ends early as soon as the name appears.
        for (int i = 0; i < 500 && !"Knight".equals(roleName()); i++) {
            idle();
        }
        // Stopping the server before the checks is fine because its recorded requests are still
        // read afterwards.
        server.stop();

        assertEquals("Knight", roleName());
        // getCurrentTab() is not null-checked here because the assertion above only passes when
        // roleName() found a RoleCardFragment in the current tab.
        BaseRoleCardView card = ((RoleCardFragment) GameMenuManager.getInstance().getCurrentTab().fragment).getRoleCardView(7);
        assertEquals("Lv.30", ((TextView) card.findViewById(R.id.tgt_myrole_tv_level)).getText().toString());
        // screens left open by earlier tests in this process may ask for their own cards too
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/game/rolecard")
                && "10011".equals(r.params.get("gameId")) && "7".equals(r.params.get("roleId"))));
    }
}
