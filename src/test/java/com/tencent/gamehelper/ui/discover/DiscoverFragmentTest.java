/*
 * Checks DiscoverFragment under Robolectric. One test has it fetch its button's entries from a
 * StandInServer, list them, and open account management from the role avatar. The other attaches
 * it for a button that is missing from the game's menu. Each test initialises the app, signs a
 * user in, opens storage under that user's id and stores game 20905 with a one-button menu. Only
 * then is the fragment added to a bare FragmentActivity.
 */
package com.tencent.gamehelper.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    /**
     * The Discover tab asks the server for its button's entries, stores them in the game config and
     * lists the named grid they hold; the role avatar opens account management for the game.
     */
    @Test
    public void serverEntriesListedAndAvatarOpensAccounts() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        // Local to this test; it is stopped once the list has filled, so later steps make no
        // network calls.
        StandInServer server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = "7";
        info.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        // Storage is named after the user id, "7" here and "8" in the other test, so the two tests
        // do not share stored games.
        StorageManager.getInstance().initManual("7");
        GameItem game = new GameItem();
        game.f_gameId = 20905;
        game.f_menu = true;
        game.f_menuConfig = "[{\"buttonId\":21,\"type\":10017,\"name\":\"Discover\",\"extraConfig\":{\"hasRole\":0}}]";
        GameStorage.getInstance().addOrUpdate(game);
        AccountMgr.getInstance().setCurrentGame(20905, false);
        // One group named Tools (style 6, width 2, height 1) holding one button. After the
        // fragment's fetch, the game's f_gameConfig must contain "Tools", which shows the reply
        // was stored.
        server.answer("/game/roleinfo", "{\"result\":0,\"returnCode\":0,\"data\":[{\"style\":6,\"name\":\"Tools\","
                + "\"width\":2,\"height\":1,\"buttons\":[{\"buttonId\":31,\"type\":10003,\"name\":\"Page\"}]}]}");

        DiscoverFragment fragment = new DiscoverFragment();
        // Set before the fragment is attached, because the fragment picks its menu entry (21 here)
        // when it starts.
        fragment.buttonId = 21;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        DiscoverListView list = fragment.getView().findViewById(R.id.scrollView);
        // Polls at most 1500 rounds of a 10 ms sleep plus 10 ms of looper time until the adapter
        // has rows, about 15 s at most. It does not fail by itself; the assertions below catch a
        // list that stayed empty.
        for (int i = 0; i < 1500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        server.stop();

        assertTrue(GameStorage.getInstance().getItemByGameId(20905).f_gameConfig.contains("Tools"));
        ListAdapter adapter = list.getAdapter();
        // One group yields two adapter rows, and row 1 is the grid that shows the group's name.
        assertEquals(2, adapter.getCount());
        View grid = adapter.getView(1, null, list);
        assertEquals("Tools", ((TextView) grid.findViewById(R.id.discover_group_name)).getText().toString());

        // The click starts the activity synchronously, so the next started intent can be read
        // without idling.
        fragment.getView().findViewById(R.id.dc_role_avatar).performClick();
        assertEquals(AccountManageActivity2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A Discover tab whose button is not in the game's menu still opens, with the scanner hidden. */
    @Test
    public void tabMissingFromMenuOpens() throws Exception {
        // No server and no token here: the fragment has to open with only local data.
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = "8";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        StorageManager.getInstance().initManual("8");
        GameItem game = new GameItem();
        game.f_gameId = 20905;
        game.f_menu = true;
        game.f_menuConfig = "[{\"buttonId\":21,\"type\":10017,\"name\":\"Discover\"}]";
        GameStorage.getInstance().addOrUpdate(game);
        AccountMgr.getInstance().setCurrentGame(20905, false);
        DiscoverFragment fragment = new DiscoverFragment();
        // 99 matches no entry in a menu that holds only button 21.
        fragment.buttonId = 99;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tgt_toolbox_iv_scanner).getVisibility());
    }
}
