/*
 * Robolectric tests of the role, contact, friendship and group-membership managers over one user's
 * storage. Each test logs in its own user id and calls initManual with it before writing rows, so
 * the rows one test writes are not read by another. Small factories build Role, Contact,
 * RoleFriendShip and GroupMemberShip rows. The tests cover restoring the saved game and role after
 * a login event, choosing a new role when the current one is deleted, keeping account rows apart
 * from role rows, filtering friends and group members, and the online status of a parsed contact.
 */
package com.tencent.gamehelper.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.GroupMemberShip;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    @Before
    public void setUp() {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Every login uses uin 10001, the same uin the role factory writes, so those roles belong to
     * the logged-in account.
     */
    private static void login(String userId) {
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = userId;
        info.uin = "10001";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
    }

    /**
     * Every role built here belongs to game 20001 and uin 10001; the receive value, main flag and
     * order change per call.
     */
    private static Role role(long roleId, int receive, boolean main, int order) {
        Role role = new Role();
        role.f_roleId = roleId;
        role.f_uin = "10001";
        role.f_gameId = 20001;
        role.f_receive = receive;
        role.f_isMainRole = main;
        role.f_order = order;
        return role;
    }

    @Test
    public void loginRestoresTheSavedGameAndPicksTheRole() {
        login("9201");
        StorageManager.getInstance().initManual("9201");
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_chat = true;
        game.f_isSelected = true;
        game.f_param = "{\"functionLimit\":[1,6]}";
        GameStorage.getInstance().add(game);
        // Role 1 receives but is not main, role 2 is main and receives, and role 3 is main but
        // does not receive (receive 0).
        RoleStorage.getInstance().addList(Arrays.asList(role(1, 1, false, 0), role(2, 1, true, 1), role(3, 0, true, 2)));
        UserConfigManager.getInstance().putInt("key_current_selected_game_id", 20001);
        // The saved choice is game 20001 with role 1, stored under a key that ends in the game id.
        UserConfigManager.getInstance().putLong("key_current_selected_roleid_20001", 1);

        final List<EventId> seen = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void eventProc(EventId eventId, Object param) {
                seen.add(eventId);
            }
        };
        EventCenter.getInstance().registerListener(EventId.ON_UPDATE_GAME_AND_ROLE, listener);
        EventCenter.getInstance().registerListener(EventId.ON_ACCOUNT_SWITCH, listener);
        try {
            // The login event opens the account's database; its ready event lets AccountMgr restore.
            EventCenter.getInstance().postEvent(EventId.ON_PLATFORM_ACCOUNT_LOGIN, null);
            // Delivery happens before postEvent returns, and the restore raises exactly one
            // ON_UPDATE_GAME_AND_ROLE with no ON_ACCOUNT_SWITCH.
            assertEquals(Arrays.asList(EventId.ON_UPDATE_GAME_AND_ROLE), seen);
            assertEquals(20001, AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
            assertEquals(1, AccountMgr.getInstance().getCurrentRole().f_roleId);

            // The current role leaves storage: the receiving main role takes over, the
            // non-receiving main role is passed over.
            RoleStorage.getInstance().del(role(1, 1, false, 0));
            assertEquals(2, AccountMgr.getInstance().getCurrentRole().f_roleId);
            // The role change ends with an ON_ACCOUNT_SWITCH.
            assertEquals(EventId.ON_ACCOUNT_SWITCH, seen.get(seen.size() - 1));
            // The new choice is saved under the same per-game key.
            assertEquals(2, UserConfigManager.getInstance().getLong("key_current_selected_roleid_20001"));
        } finally {
            EventCenter.getInstance().removeListener(EventId.ON_UPDATE_GAME_AND_ROLE, listener);
            EventCenter.getInstance().removeListener(EventId.ON_ACCOUNT_SWITCH, listener);
        }

        RoleManager roles = RoleManager.getInstance();
        assertEquals(2, roles.getMainRoleByGameId(20001).f_roleId);
        // Game 10012 has no roles, so there is no main role and null comes back.
        assertNull(roles.getMainRoleByGameId(10012));
        assertTrue(roles.containsRole(3));
        assertFalse(roles.containsRole(1));
        // The game's params turn functions 1 and 6 off for its roles.
        assertFalse(roles.checkFunctionLimit(6, roles.getRoleByRoleId(3)));
        // The one-argument form checks against the current role; function 0 is not in [1,6], so it
        // is allowed.
        assertTrue(roles.checkFunctionLimit(0));
        assertFalse(roles.checkFunctionLimit(1));
    }

    @Test
    public void accountRowsStayOutOfRoleListsAndListEachUinOnce() {
        login("9202");
        StorageManager.getInstance().initManual("9202");
        // A roleId of -1 marks an account row rather than a game role.
        Role account = role(-1, 0, false, 0);
        account.f_uin = "20002";
        account.f_roleName = "bound account";
        Role other = role(5, 1, false, 1);
        other.f_uin = "30003";
        RoleStorage.getInstance().addList(Arrays.asList(account, role(4, 1, true, 0), other));

        RoleManager roles = RoleManager.getInstance();
        // The -1 account row is left out, leaving roles 4 and 5, with role 4 (order 0) first.
        assertEquals(2, roles.getRolesByGameId(20001).size());
        assertEquals(4, roles.getRolesByGameId(20001).get(0).f_roleId);
        assertTrue(roles.isGameBindRole(20001));
        assertFalse(roles.isGameBindRole(10012));

        List<Role> accounts = roles.getAccountsByGameId(20001);
        // One row for each distinct uin: 20002 from the account row, 10001 from role 4 and 30003
        // from role 5, with the stored account row first.
        assertEquals(3, accounts.size());
        assertEquals("bound account", accounts.get(0).f_roleName);
        for (Role a : accounts) {
            assertEquals(-1, a.f_roleId);
        }
        assertEquals("30003", roles.getAccountByUIN("30003").f_uin);
        assertEquals(1, roles.getRoleByGameIdAndUin(20001, "30003").size());
        // An empty uin matches no account.
        assertNull(roles.getAccountByUIN(""));
    }

    /**
     * Online status values 1 and 3 are treated as online in the counts below, and 0 as offline; a
     * userId of 0 means no app account.
     */
    private static Contact contact(long roleId, String name, long userId, int online) {
        Contact contact = new Contact();
        contact.f_roleId = roleId;
        contact.f_roleName = name;
        contact.f_userId = userId;
        contact.f_onlineStatus = online;
        return contact;
    }

    /**
     * All friendships belong to role 1; f_type tells person kinds from group kinds, as the counts
     * below show.
     */
    private static RoleFriendShip ship(long contactId, int type, int order) {
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_roleId = contactId;
        ship.f_belongToRoleId = 1;
        ship.f_type = type;
        ship.f_order = order;
        return ship;
    }

    private static GroupMemberShip member(long roleId, int order) {
        GroupMemberShip ship = new GroupMemberShip();
        ship.f_roleId = roleId;
        ship.f_belongToGroupId = 900;
        ship.f_order = order;
        return ship;
    }

    @Test
    public void contactListsFollowFriendshipsAndMemberships() {
        login("9203");
        StorageManager.getInstance().initManual("9203");
        // Contact 900 is the group's own contact row, found later through the type-7 ship.
        ContactStorage.getInstance().addList(Arrays.asList(contact(101, "Alpha", 7, 1), contact(102, "beta", 0, 3),
                contact(103, "Gamma", 8, 0), contact(900, "Team", 0, 0)));
        // Types 0 and 4 count as person ships (3 in all), while type 7 is the one group ship.
        RoleFriendShipStorage.getInstance().addList(Arrays.asList(ship(103, 0, 0), ship(101, 0, 1), ship(102, 4, 2),
                ship(900, 7, 3)));
        Role me = role(1, 1, true, 0);

        ContactManager contacts = ContactManager.getInstance();
        assertEquals("beta", contacts.getContact(102).f_roleName);
        assertNull(contacts.getContact(555));
        // An unknown id gives an empty name, not null.
        assertEquals("", contacts.getRoleNameById(555));
        List<Contact> friends = contacts.getFriendsByRole(me);
        // Only the type-0 ships are friends, and they come in f_order order, which puts 103 before
        // 101.
        assertEquals(2, friends.size());
        assertEquals(103, friends.get(0).f_roleId);
        // Of the two friends, only Alpha has status 1.
        assertEquals(1, contacts.getOnlineFriendsByRole(me).size());
        // Alpha and Gamma both have a nonzero userId, and the filter "alp" leaves only Alpha.
        assertEquals(1, contacts.getFriendsWithPlatformAccountByRole(me, "alp").size());
        // A null role gives an empty list.
        assertEquals(0, contacts.getFriendsWithPlatformAccountByRole(null, "").size());
        assertEquals("Team", contacts.getGroupByRoleAndType(me, 7).get(0).f_roleName);
        assertEquals(1, RoleFriendShipManager.getInstance().getGroupShipByRole(1).size());
        assertEquals(3, RoleFriendShipManager.getInstance().getPersonShipByRole(1).size());
        assertEquals(102, RoleFriendShipManager.getInstance().getShipByRoleContact(me, 102).f_roleId);

        GroupMemberShipManager groups = GroupMemberShipManager.getInstance();
        // The first update writes memberships only; an empty contact list leaves the stored
        // contacts as they are.
        groups.updateGroupMemberAndGroupMemberShip(900, new ArrayList<Contact>(),
                Arrays.asList(member(101, 0), member(102, 1), member(103, 2)));
        assertEquals(3, groups.getGroupMemberCount(900));
        // 101 (status 1) and 102 (status 3) count as online, while 103 (status 0) does not.
        assertEquals(2, groups.getGroupMemberOnlineCount(900));
        // With the arguments 1 and 1, the first result is 102, the member stored with order 1.
        assertEquals(102, contacts.getGroupMembersById(900, "", 1, 1).get(0).f_roleId);
        // Among the members only 101 and 103 have a nonzero userId, and excluding 101 leaves 103.
        assertEquals(1, contacts.getGroupMembersWithAppAccountByIdExceptRoleId(900, 101, "").size());

        // A fresh member list drops those no longer in it and stores the members' new data.
        groups.updateGroupMemberAndGroupMemberShip(900, Arrays.asList(contact(103, "Gamma", 8, 1)),
                Arrays.asList(member(103, 0)));
        List<Contact> members = groups.getGroupMemberByGroup(900);
        assertEquals(1, members.size());
        // The contact data passed in has replaced 103's stored status 0.
        assertEquals(1, members.get(0).f_onlineStatus);
    }

    /** A stored friend whom the server now reports in neither the game nor the app is shown offline. */
    @Test
    public void friendGoneOfflineIsOffline() throws Exception {
        login("9204");
        StorageManager.getInstance().initManual("9204");
        // The stored contact starts with status 3.
        ContactStorage.getInstance().add(contact(104, "Delta", 0, 3));
        // With both gameOnline and appOnline 0, the parser reports status 0 whatever was stored
        // before.
        Contact parsed = Contact.parseContact(new JSONObject("{\"roleId\":104,\"roleName\":\"Delta\",\"gameOnline\":0,\"appOnline\":0}"));
        assertEquals(0, parsed.f_onlineStatus);
    }
}
