/*
 * Exercises the league screens under Robolectric against a StandInServer. setUp initialises the
 * app, points the API base URL at the server and signs in user 7 with that user's storage, and
 * each test checks which league requests reach the server. The list test waits for the adapter to
 * fill and then reads the row title. The two league-page tests build LeagueActivity from a
 * LeagueItem and poll the recorded requests until the competitions call for the expected league id
 * appears.
 */
package com.tencent.gamehelper.ui.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueItem;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameLeagueActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown for every test.
     */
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
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game's leagues come from the server and are listed with their titles. */
    @Test
    public void leaguesListed() throws Exception {
        // The current game id is read from user config, and the league list request must carry it
        // as gameId 20001.
        UserConfigManager.getInstance().putInt("key_current_selected_game_id", 20001);
        server.answer("/game/leaguelist", "{\"result\":0,\"returnCode\":0,\"data\":{\"pageCount\":1,\"list\":["
                + "{\"id\":3,\"title\":\"Spring Cup\",\"menuList\":\"[]\"}]}}");

        GameLeagueActivity activity = Robolectric.buildActivity(GameLeagueActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.league_info_listview);
        // Polls at most 200 rounds of 10 ms real sleep and 10 ms looper time until the adapter has
        // a row. After that the asserts run whether or not it filled.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }

        boolean asked = false;
        for (StandInServer.Request r : server.requests()) {
            // Any recorded leaguelist request with gameId 20001 satisfies the check.
            asked |= r.path.equals("/game/leaguelist") && "20001".equals(r.params.get("gameId"));
        }
        assertTrue(asked);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        TextView title = adapter.getView(0, null, list).findViewById(R.id.league_title);
        assertEquals("Spring Cup", title.getText().toString());
    }

    /** A league whose first menu is its competitions (type 7) asks the server for them. */
    @Test
    public void competitionsPageAsksForCompetitions() throws Exception {
        // menuList is itself a JSON string inside the league JSON, so its quotes are escaped
        // twice. It holds one menu entry, of type 7.
        LeagueItem league = new LeagueItem(new JSONObject("{\"id\":3,\"title\":\"Spring Cup\","
                + "\"menuList\":\"[{\\\"buttonId\\\":1,\\\"type\\\":7,\\\"name\\\":\\\"Competitions\\\"}]\"}"));
        Robolectric.buildActivity(LeagueActivity.class, new Intent(RuntimeEnvironment.getApplication(), LeagueActivity.class)
                .putExtra("league_item", league)).setup();
        boolean asked = false;
        // Up to 1500 rounds of 10 ms sleep and 10 ms looper time, stopping as soon as a
        // competitions request for league 3 has been recorded.
        for (int i = 0; i < 1500 && !asked; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            asked = server.requests().stream().anyMatch(r -> r.path.equals("/game/leaguecompetelist") && "3".equals(r.params.get("leagueId")));
        }
        assertTrue(asked);
    }

    /** A league page reloaded with another league shows that league's pages, not the old ones. */
    @Test
    public void reloadedLeagueShowsItsPages() throws Exception {
        LeagueItem league = new LeagueItem(new JSONObject("{\"id\":3,\"title\":\"Spring Cup\","
                + "\"menuList\":\"[{\\\"buttonId\\\":1,\\\"type\\\":7,\\\"name\\\":\\\"Competitions\\\"}]\"}"));
        LeagueActivity activity = Robolectric.buildActivity(LeagueActivity.class, new Intent(RuntimeEnvironment.getApplication(), LeagueActivity.class)
                .putExtra("league_item", league)).setup().get();
        // Runs pending main-looper work so the fragment in content_frame can be found before
        // reload is called.
        shadowOf(Looper.getMainLooper()).idle();
        LeagueFragment fragment = (LeagueFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // reload takes the new league as a JSON string, id 4. The poll below passes only once a
        // competitions request with leagueId 4 is recorded, not the earlier one for 3.
        fragment.reload("{\"id\":4,\"title\":\"Summer Cup\","
                + "\"menuList\":\"[{\\\"buttonId\\\":1,\\\"type\\\":7,\\\"name\\\":\\\"Competitions\\\"}]\"}");
        boolean asked = false;
        for (int i = 0; i < 1500 && !asked; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            asked = server.requests().stream().anyMatch(r -> r.path.equals("/game/leaguecompetelist") && "4".equals(r.params.get("leagueId")));
        }
        assertTrue(asked);
    }
}
