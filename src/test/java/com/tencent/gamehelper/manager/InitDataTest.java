/*
 * One Robolectric test runs RoleManager's init-data fetch twice against a StandInServer. Storage
 * for user 9101 is first seeded with a role and a game that the canned reply leaves out. After the
 * successful fetch, the stored games and roles must match the reply and the left-out rows must be
 * gone. A second fetch answered with HTTP 500 must raise the error event and keep what was stored.
 * The finally block removes the listener and stops the server, because EventCenter is a shared
 * singleton.
 */
package com.tencent.gamehelper.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InitDataTest {

    /** The start's init fetch stores the user's games and roles, then tells the welcome screen. */
    @Test
    public void initDataIsStoredAndAnnounced() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = "9101";
        info.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        StorageManager.getInstance().initManual("9101");
        // Role 99 of game 20001 is missing from the reply, so containsRole(99) must turn false
        // after the sync.
        Role stale = new Role();
        stale.f_roleId = 99;
        stale.f_uin = "10001";
        stale.f_gameId = 20001;
        RoleStorage.getInstance().add(stale);
        // Game 10012 is missing from the reply, so the lookup for it must return null afterwards.
        GameItem dropped = new GameItem();
        dropped.f_gameId = 10012;
        GameStorage.getInstance().add(dropped);

        // The reply holds game 20001, with chat on and functionLimit [2], and two roles: role 7 as
        // the receiving main role and an entry with roleId 0.
        server.answer("/user/initdata", "{\"result\":0,\"returnCode\":0,\"returnMsg\":\"\",\"data\":{\"games\":["
                + "{\"gameId\":20001,\"gameName\":\"G\",\"chat\":true,\"menu\":true,\"isSelected\":true,\"order\":1,"
                + "\"param\":{\"functionLimit\":[2]},\"roles\":[{\"roleId\":7,\"uin\":\"10001\",\"roleName\":\"R\","
                + "\"isMainRole\":true,\"receive\":1},{\"roleId\":0}]}]}}");
        // Event ids in arrival order; the first one tells which way the fetch ended.
        final List<EventId> seen = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void eventProc(EventId eventId, Object param) {
                seen.add(eventId);
            }
        };
        EventCenter.getInstance().registerListener(EventId.ON_GET_INIT_DATA_FROM_NET_SUCCESS, listener);
        EventCenter.getInstance().registerListener(EventId.ON_GET_INIT_DATA_FROM_NET_ERROR, listener);
        try {
            RoleManager.getInstance().getInitDataFromNet();
            // At most 500 rounds of 10 ms each; idling the main looper runs tasks queued there, so
            // an event delivered on that thread is seen.
            for (int i = 0; i < 500 && seen.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(EventId.ON_GET_INIT_DATA_FROM_NET_SUCCESS, seen.get(0));
            // The first request must carry the logged-in user's id.
            assertEquals("9101", server.requests().get(0).params.get("userId"));

            List<GameItem> games = GameManager.getInstance().getSelectedGameList();
            assertEquals(1, games.size());
            assertTrue(games.get(0).f_chat);
            assertNull(GameManager.getInstance().getGameItemById(10012));
            Role role = RoleManager.getInstance().getMainRoleByGameId(20001);
            assertEquals(7, role.f_roleId);
            // The role's game name "G" comes from its game's entry in the reply.
            assertEquals("G", role.f_gameName);
            assertFalse(RoleManager.getInstance().containsRole(99));
            // The functionLimit [2] in the game's param turns function 2 off for that game's role.
            assertFalse(RoleManager.getInstance().checkFunctionLimit(2, role));

            // A failed fetch keeps the stored data and reports the error.
            seen.clear();
            // Later initdata requests now get status 500 with body "down".
            server.answer("/user/initdata", 500, "down");
            RoleManager.getInstance().getInitDataFromNet();
            for (int i = 0; i < 500 && seen.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(EventId.ON_GET_INIT_DATA_FROM_NET_ERROR, seen.get(0));
            // Role 7 from the first fetch is still stored.
            assertTrue(RoleManager.getInstance().containsRole(7));
        } finally {
            EventCenter.getInstance().removeListener(EventId.ON_GET_INIT_DATA_FROM_NET_SUCCESS, listener);
            EventCenter.getInstance().removeListener(EventId.ON_GET_INIT_DATA_FROM_NET_ERROR, listener);
            server.stop();
        }
    }
}
