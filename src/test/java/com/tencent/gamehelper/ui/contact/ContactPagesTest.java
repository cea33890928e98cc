/*
 * Tests the contact data behind the message tab against a StandInServer. RoleFriendShipScene
 * stores a role's friends and groups, FriendListLoader and ChatRoomListLoader build categories and
 * pages from them, and DeleteStrangerScene removes a stranger relation. Scenes are sent through
 * NetSceneQueue and the test waits on their end listener; the loaders are read right after
 * refresh. Both tests use user 1001 and role 500 of game 20001.
 */
package com.tencent.gamehelper.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.DeleteStrangerScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RoleFriendShipScene;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.StorageManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** The contact data of the message tab: relations from the server, the pages built from them. */
@RunWith(RobolectricTestRunner.class)
public class ContactPagesTest {
    private StandInServer server;
    private Role role;

    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = "1001";
        info.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        StorageManager.getInstance().initManual("1001");
        // Role 500 exists only in memory; the scenes and loaders take it as a parameter.
        role = new Role();
        role.f_roleId = 500;
        role.f_gameId = 20001;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Queues the scene and waits up to 500 rounds of 10 ms, idling the main looper each round so
     * that the end listener can run. The flag is set on any ending, success or error alike, so
     * callers check the outcome through storage.
     */
    private void send(BaseNetScene scene) throws Exception {
        final boolean[] done = {false};
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String msg, JSONObject resp, Object tag) {
                done[0] = true;
            }
        });
        NetSceneQueue.getInstance().send(scene);
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    /** J1/J2: the role's friends and chat rooms come from the server and fill the contact pages. */
    @Test
    public void relationsFillTheFriendAndChatRoomPages() throws Exception {
        // A relation to role 13 that the answer below does not list.
        RoleFriendShip stale = new RoleFriendShip();
        stale.f_roleId = 13;
        stale.f_belongToRoleId = 500;
        RoleFriendShipStorage.getInstance().add(stale);
        // Two friends, Bob marked notDel 1, and one group, 900.
        server.answer("/game/rolefriendship", "{\"result\":0,\"returnCode\":0,\"data\":{\"friends\":["
                + "{\"roleId\":11,\"roleName\":\"Ann\",\"type\":0},{\"roleId\":12,\"roleName\":\"Bob\",\"type\":0,\"notDel\":1}],"
                + "\"groups\":[{\"groupId\":900,\"groupName\":\"Team\",\"groupType\":21000}]}}");
        send(new RoleFriendShipScene(role));

        // The request sends the role id as a string.
        assertEquals("500", server.requests().get(0).params.get("roleId"));
        assertNull("a relation the server dropped is gone", RoleFriendShipManager.getInstance().getShipByRoleContact(500, 13));
        assertEquals(1, RoleFriendShipManager.getInstance().getShipByRoleContact(500, 12).f_notDel);

        FriendListLoader loader = new FriendListLoader();
        loader.setRole(role);
        loader.setPageId(1001);
        loader.setCallback(new ContactCache());
        loader.refresh();
        ContactCategory friends = null;
        // The friends category is found by type; if several matched, the last would win.
        for (ContactCategory category : loader.getCategories()) {
            if (category.type == ContactCategory.TYPE_FRIENDS) {
                friends = category;
            }
        }
        assertNotNull(friends);
        ContactPage page = loader.getPages().get(ContactCategory.TYPE_FRIENDS);
        page.setCategory(friends);
        // the friends are one section of roles; a search keeps the matching ones
        loader.searchPage(page, friends, "");
        assertEquals(1, page.getCounter());
        assertEquals(2, page.getCount(0));
        // The key "an" leaves one row, Ann.
        loader.searchPage(page, friends, "an");
        assertEquals(1, page.getCount(0));
        assertEquals("Ann", ((Contact) page.getGroupItem(0, 0)).f_roleName);
        assertEquals("角色", ((ContactSectionItems.SectionItem) page.getGroupHeader(0)).title);
        assertEquals("1", page.toSearchKey("an"));

        ChatRoomListLoader rooms = new ChatRoomListLoader();
        rooms.setRole(role);
        rooms.refresh();
        List<ContactCategory> roomCategories = rooms.getCategories();
        // The only stored group becomes the only room category, with its group id held in the
        // contact's f_roleId.
        assertEquals(1, roomCategories.size());
        assertEquals("Team", roomCategories.get(0).name);
        assertEquals(900, roomCategories.get(0).con.f_roleId);
    }

    /** J2: deleting a stranger drops the stored relation only once the server took it. */
    @Test
    public void strangerIsDeletedOnlyWhenTheServerAgrees() throws Exception {
        AppFriendShip ship = new AppFriendShip();
        ship.f_userId = 2002;
        ship.f_belongToUserId = 1001;
        ship.f_type = 1;
        AppFriendShipStorage.getInstance().add(ship);

        // A refused answer leaves the stored relation in place.
        server.answer("/user/delstranger", "{\"result\":0,\"returnCode\":-1,\"returnMsg\":\"busy\"}");
        send(new DeleteStrangerScene(2002));
        assertNotNull(AppFriendShipManager.getInstance().getShip(2002, 1001));

        // After a success answer, the second request (index 1) names stranger 2002 and the
        // relation is gone.
        server.answer("/user/delstranger", "{\"result\":0,\"returnCode\":0,\"data\":{}}");
        send(new DeleteStrangerScene(2002));
        assertEquals("2002", server.requests().get(1).params.get("strangerUserId"));
        assertNull(AppFriendShipManager.getInstance().getShip(2002, 1001));
    }
}
