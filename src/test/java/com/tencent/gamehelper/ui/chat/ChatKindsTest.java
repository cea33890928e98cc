/*
 * Robolectric tests that drive the chat screens, red packets, team rooms, live rooms and the role
 * page against a local StandInServer. setUp logs user 2001 in, opens a fresh storage per test,
 * stores role 11 as the player's role, and routes the API URL, host and port to the stub server;
 * tearDown stops it. Tests script server answers, open screens through ChatActivity.startChat (via
 * openChat) or direct intents, click views, then use waitFor to poll until a request or view state
 * appears. Assertions read the parameters of recorded requests, the intents Robolectric captured,
 * dialogs, toasts and list rows.
 */
package com.tencent.gamehelper.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.chat.pkg.PkgOpenDialog;
import com.tencent.gamehelper.ui.chat.pkg.PkgSingleActivity;
import com.tencent.gamehelper.ui.chat.openblack.OpenBlackSettingActivity;
import com.tencent.gamehelper.ui.chat.openblack.OpenBlackSloganActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** The other chat kinds, red packets, team rooms and the role page, from their callers (user 2001, role 11). */
@RunWith(RobolectricTestRunner.class)
public class ChatKindsTest {
    /**
     * Static, so it keeps counting across the per-test instances JUnit creates.
     */
    private static int run;
    private StandInServer server;

    /**
     * The stub server and the AppConfig routing are set before the account, storage and role, so
     * every screen built later talks to the stub.
     */
    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        AppConfig.apiHost = server.host();
        AppConfig.apiPort = server.tcpPort();
        AccountMgr.PlatformAccountInfo account = new AccountMgr.PlatformAccountInfo();
        account.isLogin = true;
        account.userId = "2001";
        account.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(account);
        // Gives each test its own storage name: "2001" plus the count, so the first test uses
        // "20011", the second "20012" and so on.
        StorageManager.getInstance().initManual("2001" + (++run));
        AccountMgr.getInstance().setCurrentGame(0, false);
        Role me = new Role();
        me.f_roleId = 11;
        me.f_roleName = "Me";
        me.f_uin = "2001";
        // Role 11 is the player's own role; openChat ties every friendship to it.
        RoleStorage.getInstance().addOrUpdate(me);
        WelcomeActivity.isAppLaunched = true;
    }

    /**
     * JUnit runs this after every test, failed ones included, so no stub server is left running.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each round gives the main looper 10 ms of time, checks the condition, and then sleeps 10 ms
     * so background threads can move on. A condition that is already true returns after the first
     * idle. After 1500 rounds the test fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Returns the recorded requests whose path matches exactly, in the order the server recorded
     * them, so get(0) is the first such request.
     */
    private List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The current game offers red packets and team rooms. */
    private static void playGame() {
        // Game 20011 is stored with hasMoney and canSponsorBattle set to 1 before it becomes the
        // current game.
        GameItem game = new GameItem();
        game.f_gameId = 20011;
        game.f_param = "{\"hasMoney\":1,\"canSponsorBattle\":1}";
        GameStorage.getInstance().add(game);
        AccountMgr.getInstance().setCurrentGame(20011, false);
    }

    /** A chat with contact id of the given friendship type, opened by ChatActivity's router. */
    private FragmentActivity openChat(long contactId, int shipType) {
        // The contact and the friendship to role 11 are stored before the chat starts, so the
        // router can find them by contactId.
        Contact contact = new Contact();
        contact.f_roleId = contactId;
        contact.f_roleName = "Room";
        ContactStorage.getInstance().addOrUpdate(contact);
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_roleId = contactId;
        ship.f_belongToRoleId = 11;
        ship.f_type = shipType;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship);
        // A throwaway activity to start from: startChat's intent is captured with
        // getNextStartedActivity instead of being launched, then replayed into a fully set-up
        // ChatActivity.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatActivity.startChat(from, 11, contactId, null, ship, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The app chat a home page opens (HomePageFragment.openChat) sends through the user message path. */
    @Test
    public void appChatFromAHomePageSendsToTheUser() throws Exception {
        // The player's own app contact, user 2001, is stored before the app chat opens.
        AppContact myself = new AppContact();
        myself.f_userId = 2001;
        myself.f_nickname = "Me";
        AppContactStorage.getInstance().addOrUpdate(myself);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        // The scene and contact key are put straight into the intent, as the home page does,
        // without going through startChat.
        intent.putExtra("KEY_CHAT_SCENES", "APP_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 3002L);
        FragmentActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("hi there");
        chat.findViewById(R.id.chat_action_send).performClick();
        // Waits for exactly one request, so a second send would keep this waiting until the
        // time-out.
        waitFor(() -> requests("/user/sendmessage").size() == 1);
        StandInServer.Request sent = requests("/user/sendmessage").get(0);
        assertEquals("hi there", sent.params.get("message"));
        assertEquals("3002", sent.params.get("friendUserId"));
    }

    /** An app chat lists the two users' messages only, not a role message between equal ids. */
    @Test
    public void appChatListsOnlyItsOwnMessages() throws Exception {
        AppContact myself = new AppContact();
        myself.f_userId = 2001;
        AppContactStorage.getInstance().addOrUpdate(myself);
        String[] contents = {"from friend", "role chat"};
        // i = 0 stores msgType 1 "from friend" at time 1000, and i = 1 stores msgType 0 "role
        // chat" at 1001. Both go from id 3002 to id 2001, so only the type tells them apart.
        for (int i = 0; i < 2; i++) {
            MsgInfo msg = new MsgInfo();
            msg.f_msgType = 1 - i;
            msg.f_fromRoleId = 3002;
            msg.f_toRoleId = 2001;
            msg.f_content = contents[i];
            msg.f_createTime = 1000 + i;
            MsgStorage.getInstance().add(msg);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("KEY_CHAT_SCENES", "APP_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 3002L);
        FragmentActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The messages come from local storage, so one idle of the looper is enough before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) chat.findViewById(R.id.listview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView. Rows that have no chat_text view
            // are skipped.
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chat_text);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        assertEquals(Arrays.asList("from friend"), texts);
    }

    /** Tapping a sender's avatar in a room opens the role page titled with the sender's name. */
    @Test
    public void senderAvatarOpensTheRolePage() throws Exception {
        // One text message in group 33 from role 55, "Lily", which the room loads through
        // /game/groupmessage.
        server.answer("/game/groupmessage", "{\"result\":0,\"returnCode\":0,\"data\":["
                + "{\"messageId\":1,\"type\":\"text\",\"groupId\":33,\"fromRoleId\":55,\"fromRoleName\":\"Lily\","
                + "\"message\":\"yo\",\"time\":1000,\"links\":\"[]\"}]}");
        Contact lily = new Contact();
        lily.f_roleId = 55;
        lily.f_roleName = "Lily";
        ContactStorage.getInstance().addOrUpdate(lily);
        // Friendship type 3 makes contact 33 a room.
        final FragmentActivity chat = openChat(33, 3);
        final ListView list = (ListView) chat.findViewById(R.id.listview);
        // Waits for a row whose avatar has a click listener; see avatar below.
        waitFor(() -> avatar(list) != null);
        avatar(list).performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(RoleAttributeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(55L, page.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
        // The role page is built from the captured intent. Its title sits in the custom action bar
        // view.
        RoleAttributeActivity role = Robolectric.buildActivity(RoleAttributeActivity.class, page).setup().get();
        assertEquals("Lily", ((TextView) role.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
    }

    /** Unblocking a blacklisted user on his role page leaves the page offering chat and his home page. */
    @Test
    public void unblockOnTheRolePageOffersChat() throws Exception {
        // Game 20001 is stored without f_param and made current for this test.
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        GameStorage.getInstance().add(game);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        Contact lily = new Contact();
        lily.f_roleId = 55;
        lily.f_userId = 3003;
        ContactStorage.getInstance().addOrUpdate(lily);
        // A type 2 friendship from user 2001 to user 3003 is the blocked relation the page starts
        // from.
        AppFriendShip blocked = new AppFriendShip();
        blocked.f_userId = 3003;
        blocked.f_belongToUserId = 2001;
        blocked.f_type = 2;
        AppFriendShipStorage.getInstance().addOrUpdate(blocked);
        server.answer("/game/rolecard", "{\"result\":0,\"returnCode\":0,\"data\":{\"roleId\":55,\"roleName\":\"Lily\",\"userId\":\"3003\",\"canChat\":true}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoleAttributeActivity.class).putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 55L);
        final RoleAttributeActivity role = Robolectric.buildActivity(RoleAttributeActivity.class, intent).setup().get();
        final TextView title = role.getSupportActionBar().getCustomView().findViewById(R.id.title);
        // The title only reads "Lily" once the /game/rolecard answer has been applied.
        waitFor(() -> "Lily".equals(title.getText().toString()));
        role.findViewById(R.id.remove_blacklist_btn).performClick();
        waitFor(() -> role.findViewById(R.id.send_msg_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, role.findViewById(R.id.remove_blacklist_btn).getVisibility());
        // The request carries Lily's user id 3003, not her role id 55.
        assertEquals("3003", requests("/user/delblacklist").get(0).params.get("blackUserId"));
    }

    /** A red packet for a friend: config asked, amount sent as an order, the order posted in the chat. */
    @Test
    public void redPacketToAFriendIsOrderedAndPosted() throws Exception {
        playGame();
        // Stores the license-read flag before the red packet flow starts.
        AppPrefs.getInstance().putBoolean("PKG_LICENSE_ALREADY_READ", true);
        server.answer("/game/pkgmoneyconfig", "{\"result\":0,\"returnCode\":0,\"data\":{\"min\":1}}");
        server.answer("/game/createpkgorder", "{\"result\":0,\"returnCode\":0,\"data\":{\"orderId\":\"ord7\"}}");
        final FragmentActivity chat = openChat(22, 0);
        chat.findViewById(R.id.function_pkg).performClick();
        // A one-element array lets the lambda hand the captured intent back out of waitFor.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(chat).getNextStartedActivity()) != null);
        assertEquals(PkgSingleActivity.class.getName(), started[0].getComponent().getClassName());
        // The friend's contact id 22 goes to the config request as receiverId.
        assertEquals("22", requests("/game/pkgmoneyconfig").get(0).params.get("receiverId"));
        final PkgSingleActivity send = Robolectric.buildActivity(PkgSingleActivity.class, started[0]).setup().get();
        ((EditText) send.findViewById(R.id.pkg_send_currency)).setText("5");
        send.findViewById(R.id.pkg_send_button).performClick();
        // The send page finishes once the order has been created.
        waitFor(() -> send.isFinishing());
        StandInServer.Request order = requests("/game/createpkgorder").get(0);
        assertEquals("5", order.params.get("currency"));
        assertEquals("22", order.params.get("receiverId"));
        // The send page's result is handed back to the chat as if it had returned. The chat then
        // posts the order id "ord7" from the createpkgorder answer to /game/sendmoney.
        shadowOf(chat).receiveResult(started[0], Activity.RESULT_OK, shadowOf(send).getResultIntent());
        waitFor(() -> requests("/game/sendmoney").size() == 1);
        assertEquals("ord7", requests("/game/sendmoney").get(0).params.get("orderId"));
    }

    /** A red packet row in a room opens against the server and shows the amount won. */
    @Test
    public void redPacketRowOpensWithTheAmountWon() throws Exception {
        // links is a JSON array holding one array whose fourth entry is itself a JSON string
        // carrying moneyId "m1" and the message.
        String links = new JSONArray().put(new JSONArray().put(0).put(0).put(0)
                .put(new JSONObject().put("moneyId", "m1").put("message", "gift").toString())).toString();
        // The message has type "money" and comes from role 55 in room 33.
        server.answer("/game/groupmessage", new JSONObject().put("result", 0).put("returnCode", 0).put("data", new JSONArray()
                .put(new JSONObject().put("messageId", 1).put("type", "money").put("groupId", 33).put("fromRoleId", 55)
                        .put("message", "").put("time", 1000).put("links", links))).toString());
        server.answer("/game/openpkg", "{\"result\":0,\"returnCode\":0,\"data\":{\"get\":1,\"packet\":8,\"message\":\"gift\"}}");
        final FragmentActivity chat = openChat(33, 3);
        final ListView list = (ListView) chat.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() > 0 && packetRow(list) != null);
        packetRow(list).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PkgOpenDialog);
        assertEquals("m1", requests("/game/openpkg").get(0).params.get("moneyId"));
        // The dialog shows the value of the "packet" field of the /game/openpkg answer, 8.
        assertEquals("8", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_pkg_money)).getText().toString());
    }

    /**
     * Returns the chat_text view of the first row that is a PkgLeftItemView, or null when no row
     * is one.
     */
    private static View packetRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof PkgLeftItemView) {
                return row.findViewById(R.id.chat_text);
            }
        }
        return null;
    }

    /** A refused red packet config opens no page and shows the server's reason. */
    @Test
    public void refusedRedPacketShowsWhy() throws Exception {
        playGame();
        // result 0 with returnCode -5 counts as a refusal here, and returnMsg is the text the
        // toast is expected to show.
        server.answer("/game/pkgmoneyconfig", "{\"result\":0,\"returnCode\":-5,\"returnMsg\":\"too poor\",\"data\":{}}");
        FragmentActivity chat = openChat(22, 0);
        chat.findViewById(R.id.function_pkg).performClick();
        // Stops waiting once the latest toast reads "too poor".
        waitFor(() -> "too poor".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    /** A team room set up from a friend's chat: position picked, slogan written, room created with both. */
    @Test
    public void teamRoomIsCreatedWithItsSlogan() throws Exception {
        playGame();
        // Two settings: "pos" (type 2) with the range Mid and Jungle, and "slogan" (type 4) with a
        // hint.
        server.answer("/game/openblacksetting", "{\"result\":0,\"returnCode\":0,\"data\":{\"desc\":\"d\",\"list\":["
                + "{\"key\":\"pos\",\"type\":2,\"desc\":\"Position\",\"range\":[{\"text\":\"Mid\"},{\"text\":\"Jungle\"}]},"
                + "{\"key\":\"slogan\",\"type\":4,\"desc\":\"Slogan\",\"hint\":\"say\"}]}}");
        FragmentActivity chat = openChat(22, 0);
        chat.findViewById(R.id.function_open_black).performClick();
        // tv_function1 is the first option in the dialog the team room button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_function1).performClick();
        Intent settingIntent = shadowOf(chat).getNextStartedActivity();
        final OpenBlackSettingActivity setting = Robolectric.buildActivity(OpenBlackSettingActivity.class, settingIntent).setup().get();
        final ListView list = (ListView) setting.findViewById(R.id.setting_list);
        waitFor(() -> list.getAdapter().getCount() >= 2);
        // Position 1 is the second setting, the slogan, which opens the slogan page.
        list.performItemClick(null, 1, 1);
        Intent sloganIntent = shadowOf(setting).getNextStartedActivity();
        final OpenBlackSloganActivity slogan = Robolectric.buildActivity(OpenBlackSloganActivity.class, sloganIntent).setup().get();
        ((EditText) slogan.findViewById(R.id.slogan_edit)).setText("gg");
        slogan.findViewById(R.id.funcation).performClick();
        // The slogan page's result is handed back to the settings page as if it had returned.
        shadowOf(setting).receiveResult(sloganIntent, Activity.RESULT_OK, shadowOf(slogan).getResultIntent());
        setting.findViewById(R.id.create_team_btn).performClick();
        waitFor(() -> requests("/game/createopenblack").size() == 1);
        StandInServer.Request created = requests("/game/createopenblack").get(0);
        // "pos" was never tapped, yet it is expected to carry "Mid", the first entry of its range.
        // The slogan carries "gg" from the slogan page.
        assertEquals("[{\"key\":\"pos\",\"value\":\"Mid\"},{\"key\":\"slogan\",\"value\":\"gg\"}]", created.params.get("settings"));
        assertEquals("20011", created.params.get("gameId"));
    }

    /** A live video room (friendship type 6): room info asked, a lone chat tab shown, a text sent to the room. */
    @Test
    public void liveVideoRoomShowsItsChatTabAndSends() throws Exception {
        // Room 66's live info, with play mode 1 and a stream URL on the local host.
        server.answer("/game/liveinfo", "{\"result\":0,\"returnCode\":0,\"data\":{\"groupId\":66,\"groupName\":\"Live\","
                + "\"playMode\":1,\"playUrl\":\"http://127.0.0.1/live.flv\"}}");
        // Friendship type 6 opens the live video room.
        final FragmentActivity chat = openChat(66, 6);
        waitFor(() -> chat.findViewById(R.id.normal_live_bar).getVisibility() == View.VISIBLE);
        assertEquals("66", requests("/game/liveinfo").get(0).params.get("groupId"));
        ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("go team");
        chat.findViewById(R.id.chat_action_send).performClick();
        waitFor(() -> requests("/game/sendmessage").size() == 1);
        // Text typed in the room goes to /game/sendmessage with the room's groupId.
        assertEquals("66", requests("/game/sendmessage").get(0).params.get("groupId"));
    }

    /** A live room menu with two chat tabs: swiping to the tab between them shows a chat page on each side. */
    @Test
    public void liveRoomWithTwoChatTabsSwipes() throws Exception {
        playGame();
        // Three menu buttons: type 9 at buttons 1 and 3, and a type 3 "Info" button between them.
        // The list is passed to the server answer as a string, not as a nested array.
        String menus = new JSONArray().put(new JSONObject().put("buttonId", 1).put("type", 9))
                .put(new JSONObject().put("buttonId", 2).put("type", 3).put("name", "Info"))
                .put(new JSONObject().put("buttonId", 3).put("type", 9)).toString();
        server.answer("/game/liveinfo", new JSONObject().put("result", 0).put("returnCode", 0).put("data", new JSONObject()
                .put("groupId", 66).put("groupName", "Live").put("videoMenuList", menus)).toString());
        FragmentActivity chat = openChat(66, 6);
        final ViewPager pager = (ViewPager) chat.findViewById(R.id.tgt_live_viewpager);
        // One pager page per menu button.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(1);
        // Idling lets the pager add the pages on both sides of item 1. ViewPager keeps one page on
        // each side by default.
        shadowOf(Looper.getMainLooper()).idle();
        int chatPages = 0;
        // Counts the added PageChatFragment children of the content fragment; pages 0 and 2 should
        // both be chat pages.
        for (Fragment page : chat.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments()) {
            chatPages += page instanceof PageChatFragment && page.isAdded() ? 1 : 0;
        }
        assertEquals(2, chatPages);
    }

    /** ChatActivity's router gives each room kind its own chat: live text, hall, team room, live room. */
    @Test
    public void eachRoomKindOpensItsChat() throws Exception {
        // Parallel arrays: friendship types 9, 11, 13 and 15 map in order to the four expected
        // fragment classes. Contact ids run 70 to 73.
        int[] types = {9, 11, 13, 15};
        Class<?>[] kinds = {LiveTextChatFragment.class, HallChatFragment.class, OpenBlackChatFragment.class, LiveRoomChatFragment.class};
        for (int i = 0; i < types.length; i++) {
            FragmentActivity chat = openChat(70 + i, types[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(kinds[i], chat.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            // The router must not close the chat for any of these types.
            assertEquals(false, chat.isFinishing());
        }
    }

    /** A role already in a team room goes back to that room's chat instead of setting up a new one. */
    @Test
    public void roleInATeamRoomReturnsToIt() throws Exception {
        playGame();
        FragmentActivity chat = openChat(22, 0);
        // The battle group id 88 is stored after the chat has opened but before the team room
        // button is tapped.
        Role me = RoleManager.getInstance().getRoleByRoleId(11);
        me.f_battleGroupId = 88;
        RoleStorage.getInstance().addOrUpdate(me);
        chat.findViewById(R.id.function_open_black).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_function1).performClick();
        Intent room = shadowOf(chat).getNextStartedActivity();
        assertEquals("OPENBLACK_CHAT_SCENES", room.getStringExtra("KEY_CHAT_SCENES"));
        assertEquals(88L, room.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 0));
    }

    /** A live text room's settings: members asked from the room, then the settings page asks for the notice. */
    @Test
    public void liveTextRoomSettingsOpenWithItsMembers() throws Exception {
        // onlineNum 5 is expected to reach the settings page as the guestTotal extra.
        server.answer("/game/livetextmembers", "{\"result\":0,\"returnCode\":0,\"data\":{\"hosts\":[],\"list\":[],\"onlineNum\":5}}");
        final FragmentActivity chat = openChat(77, 9);
        // The settings button first fetches the room's members, then starts the settings page.
        chat.findViewById(R.id.chat_action_set).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(chat).getNextStartedActivity()) != null);
        assertEquals(LiveTextChatSettingActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(5, started[0].getIntExtra("guestTotal", 0));
        // Only set up to trigger the notice request; the controller is not kept.
        Robolectric.buildActivity(LiveTextChatSettingActivity.class, started[0]).setup();
        waitFor(() -> requests("/game/groupnotice").size() == 1);
        assertEquals("77", requests("/game/groupnotice").get(0).params.get("groupId"));
    }

    /** Members asked again on return to a live text room's settings may come without hosts; the count still shows. */
    @Test
    public void liveTextRoomMembersWithoutHostsShow() throws Exception {
        // The settings page is built directly with empty host and guest lists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveTextChatSettingActivity.class)
                .putExtra("groupId", 77L).putExtra("roleId", 11L).putExtra("hostlist", "[]").putExtra("guestlist", "[]");
        ActivityController<LiveTextChatSettingActivity> settings = Robolectric.buildActivity(LiveTextChatSettingActivity.class, intent).setup();
        // Scripted after setup, so only the members request made on return gets this answer, which
        // has no "hosts" field.
        server.answer("/game/livetextmembers", "{\"result\":0,\"returnCode\":0,\"data\":{\"list\":[{\"roleId\":5}],\"onlineNum\":3}}");
        // Takes the page through pause, stop, restart, start and resume, as when the user comes
        // back to it.
        settings.pause().stop().restart().start().resume();
        final TextView guests = (TextView) settings.get().findViewById(R.id.guestonline);
        // The label must show the count 3 taken from onlineNum.
        waitFor(() -> guests.getText().toString().equals("成员3人在线"));
    }

    /**
     * Returns the first row's chat_avatar view that has a click listener, or null when no row has
     * one.
     */
    private static View avatar(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View avatar = list.getAdapter().getView(i, null, list).findViewById(R.id.chat_avatar);
            if (avatar != null && avatar.hasOnClickListeners()) {
                return avatar;
            }
        }
        return null;
    }
}
