/*
 * Checks how messages from others reach the app. They are pulled by the sign-in flow and on each
 * return to the foreground, or pushed as push-service broadcasts; the tests also check
 * acknowledgements to the server and the unread counts of sessions. setUp signs in a new user id
 * for each test, stores game 20001, main role 11 and two contacts, and points AppConfig at a
 * StandInServer that scripts answers and logs requests. Tests drive real activities through
 * Robolectric controllers and poll, while advancing the looper clock, until lists or the request
 * log reach the expected state. tearDown destroys any welcome or main screen so that it cannot
 * react to later tests.
 */
package com.tencent.gamehelper.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.adapter.MessageFragmentAdapter;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/**
 * Messages from others reaching the chats: pulled from the server after sign-in and on return to
 * the foreground, pushed as XG pass-through messages. The user plays role 11 in game 20001, with friend Ann (22) and group Team (33).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageArrivalTest {
    /**
     * Counts the tests run in this process.
     */
    private static int run;
    private StandInServer server;
    /**
     * The user id is built as "180" plus the counter, giving 1801, 1802 and so on; it serves both
     * as the account id and as the database name.
     */
    private String userId;
    /**
     * Both controllers stay null unless a test builds them, which tearDown checks.
     */
    private ActivityController<WelcomeActivity> welcome;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        AppConfig.apiHost = server.host();
        AppConfig.apiPort = server.tcpPort();
        userId = "180" + (++run);
        AccountMgr.PlatformAccountInfo account = new AccountMgr.PlatformAccountInfo();
        account.isLogin = true;
        account.userId = userId;
        account.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(account);
        StorageManager.getInstance().initManual(userId);
        AppPrefs.getInstance().putBoolean("message_fragment_guide", false);
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_gameName = "Game";
        game.f_chat = true;
        game.f_isSelected = true;
        game.f_param = "{}";
        game.f_menu = true;
        game.f_menuConfig = "[{\"buttonId\":21,\"type\":10011,\"name\":\"Msg\"}]";
        GameStorage.getInstance().add(game);
        Role me = new Role();
        me.f_roleId = 11;
        me.f_gameId = 20001;
        me.f_roleName = "Me";
        me.f_receive = 1;
        // Role 11 is stored as the main role of game 20001.
        me.f_isMainRole = true;
        RoleStorage.getInstance().addOrUpdate(me);
        // Ann gets relation type 0 and Team type 1. waitingMessagesShowAfterSignIn deletes these
        // relations again.
        contact(22, "Ann", 0);
        contact(33, "Team", 1);
    }

    @After
    public void tearDown() {
        // A launcher or main screen left alive would still hear the next test's start events.
        if (welcome != null) {
            welcome.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        server.stop();
    }

    private static void contact(long roleId, String name, int shipType) {
        Contact contact = new Contact();
        contact.f_roleId = roleId;
        contact.f_roleName = name;
        ContactStorage.getInstance().addOrUpdate(contact);
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_roleId = roleId;
        ship.f_belongToRoleId = 11;
        ship.f_type = shipType;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500; i++) {
            // idleFor moves Robolectric's clock on by 10 ms each round, so delayed main-looper
            // tasks also come due as the wait goes on; the limit is about 1500 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * Inflates every row anew and collects the text of view id wherever a row has it, in adapter
     * order.
     */
    private static List<String> texts(ListView list, int id) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** A WeChat sign-in on a fresh install pulls the friend's and the group's waiting messages into the message tab and the chat. */
    @Test
    public void waitingMessagesShowAfterSignIn() throws Exception {
        // An auth code and last account type are stored and CURRENT_VERSION is removed, setting up
        // the fresh-install sign-in that this test covers.
        AppPrefs.getInstance().putString("WX_AUTH_CODE", "code");
        AppPrefs.getInstance().putInt("g_last_login_account_type", 2);
        AppPrefs.getInstance().remove("CURRENT_VERSION");
        AccountMgr.getInstance().setCurrentGame(0, false);
        // The login answer returns this test's user id, so the account stays the one whose
        // database setUp opened.
        server.answer("/user/login", "{\"result\":0,\"returnCode\":0,\"data\":{\"token\":\"t2\",\"userId\":\"" + userId + "\"}}");
        server.answer("/game/offlinemessage", "{\"result\":0,\"returnCode\":0,\"data\":[{\"messageId\":5,\"type\":\"text\","
                + "\"fromRoleId\":22,\"toRoleId\":11,\"message\":\"are you on\",\"time\":1000,\"links\":\"[]\"}]}");
        server.answer("/game/offlinegroupmessage", "{\"result\":0,\"returnCode\":0,\"data\":[{\"messageId\":6,\"type\":\"text\","
                + "\"groupId\":33,\"fromRoleId\":44,\"message\":\"raid at 8\",\"time\":1001,\"links\":\"[]\"}]}");
        // a fresh install knows no relations: the sign-in asks for them before the group's messages
        RoleFriendShipStorage.getInstance().delList(RoleFriendShipStorage.getInstance().getSelectItemList("f_belongToRoleId = ?", new String[]{"11"}));
        server.answer("/game/rolefriendship", "{\"result\":0,\"returnCode\":0,\"data\":{\"friends\":[{\"roleId\":22,"
                + "\"roleName\":\"Ann\",\"type\":0}],\"groups\":[{\"groupId\":33,\"groupName\":\"Team\"}]}}");
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        final Intent[] started = new Intent[1];
        // Each getNextStartedActivity call takes one intent off the log, so polling discards any
        // earlier starts. The one-element array lets the lambda hand out the MainActivity intent.
        waitFor(() -> (started[0] = shadowOf(welcome.get()).getNextStartedActivity()) != null
                && MainActivity.class.getName().equals(started[0].getComponent().getClassName()));

        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        ((RadioButton) ((RadioGroup) main.get().findViewById(R.id.main_tab)).getChildAt(0)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        MessageFragmentAdapter pages = (MessageFragmentAdapter) ((ViewPager) main.get().findViewById(R.id.tgt_message_viewpager)).getAdapter();
        final ListView sessions = pages.getItem(0).getView().findViewById(R.id.session_list);
        // The sessions list newest first, so Team's message at time 1001 is above Ann's at 1000.
        waitFor(() -> texts(sessions, R.id.session_content).size() == 2);
        assertEquals("[Team, Ann]", texts(sessions, R.id.session_name).toString());
        assertEquals("[raid at 8, are you on]", texts(sessions, R.id.session_content).toString());

        // the friend's row opens the chat holding the message
        sessions.performItemClick(null, 1, 1);
        Intent chatIntent = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(chatIntent);
        FragmentActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        final ListView list = chat.findViewById(R.id.listview);
        // The chat must show the message pulled at sign-in.
        waitFor(() -> texts(list, R.id.chat_text).contains("are you on"));
    }

    /** A chatMessage pushed through XG reaches the friend's open chat. */
    @Test
    public void pushedChatMessageShowsInTheOpenChat() throws Exception {
        // Set as the welcome screen leaves it after start-up.
        WelcomeActivity.isAppLaunched = true;
        Intent intent = ChatMsgHelper2.createChatIntent(RuntimeEnvironment.getApplication(), 22, 11, 0);
        FragmentActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        final ListView list = chat.findViewById(R.id.listview);
        // sent as the push service's broadcast, which the manifest's receiver takes
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("title", "chatMessage")
                .putExtra("content", "{\"param\":[{\"messageId\":7,\"type\":\"text\",\"fromRoleId\":22,\"toRoleId\":11,"
                        + "\"message\":\"gg\",\"time\":2000,\"links\":\"[]\"}]}"));
        // Waits until the open chat lists the pushed text.
        waitFor(() -> texts(list, R.id.chat_text).contains("gg"));
    }

    /** A pushed batch goes on past a kick notice that finds no current game; only the friend's message is acknowledged. */
    @Test
    public void pushedBatchAcknowledgedPastKickNotice() throws Exception {
        AccountMgr.getInstance().setCurrentGame(0, false);
        // The batch holds kick notice 8, friend message 7 and group message 6, and it is checked
        // that handling goes on past the notice.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("title", "chatMessage")
                .putExtra("content", "{\"param\":[{\"messageId\":8,\"type\":\"kickOutUser\",\"groupId\":33,\"toRoleId\":44,\"message\":\"out【spam】\",\"time\":1999},"
                        + "{\"messageId\":7,\"type\":\"text\",\"fromRoleId\":22,\"toRoleId\":11,\"message\":\"gg\",\"time\":2000,\"links\":\"[]\"},"
                        + "{\"messageId\":6,\"type\":\"text\",\"groupId\":33,\"fromRoleId\":44,\"message\":\"raid\",\"time\":2001,\"links\":\"[]\"}]}"));
        // Exactly one acknowledgement is sent, listing only id 7; ids 8 and 6 are left out.
        waitFor(() -> requests("/game/receivedmessage").size() == 1);
        assertEquals("7", requests("/game/receivedmessage").get(0).params.get("messageIds"));
    }

    /** Each return to the foreground pulls, beside the activity report, the messages that came while away. */
    @Test
    public void returnToForegroundPullsMessages() throws Exception {
        AppPrefs.getInstance().putString("account_name", userId);
        // The current game supplies the gameId that the pull sends.
        AccountMgr.getInstance().setCurrentGame(20001, false);
        // A stored message with server id 9 is the highest known one, and the group pull must send
        // that id as maxMessageId.
        MsgInfo stored = new MsgInfo();
        stored.f_svrId = 9;
        MsgStorage.getInstance().add(stored);
        // the app's start is its first coming to the foreground
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Waiting for the start's pull before going away keeps the two rounds apart in the counts
        // below.
        waitFor(() -> requests("/game/offlinegroupmessage").size() == 1);
        // Pausing and stopping the only screen, then starting and resuming it, is one trip to the
        // background and back.
        screen.pause().stop().start().resume();
        // Two of each request, one from the start and one from the return.
        waitFor(() -> requests("/game/offlinemessage").size() == 2 && requests("/game/offlinegroupmessage").size() == 2);
        // Index 1 is the group pull made on the return.
        StandInServer.Request group = requests("/game/offlinegroupmessage").get(1);
        assertEquals("20001", group.params.get("gameId"));
        assertEquals("9", group.params.get("maxMessageId"));
    }

    /**
     * Builds an unsaved message with only sender, receiver, time and text.
     */
    private static MsgInfo message(long from, long to, long time, String text) {
        MsgInfo msg = new MsgInfo();
        msg.f_fromRoleId = from;
        msg.f_toRoleId = to;
        msg.f_createTime = time;
        msg.f_content = text;
        return msg;
    }

    /** Two messages from Ann open her conversation with 2 unread; the user's own reply adds none. */
    @Test
    public void unreadCountsOnlyOthersMessages() throws Exception {
        // Creating SessionMgr first means it exists before the stores below.
        SessionMgr.getInstance();
        // Two messages from 22 to 11 make one session keyed (0, 22, 11) with f_newMsg 2.
        MsgStorage.getInstance().addList(Arrays.asList(message(22, 11, 1000, "hi"), message(22, 11, 1001, "there")));
        waitFor(() -> SessionMgr.getInstance().getSession(0, 22, 11) != null);
        assertEquals(2, SessionMgr.getInstance().getSession(0, 22, 11).f_newMsg);

        // The reply from 11 to 22 updates the same session, whose content turns to "yo", yet
        // f_newMsg stays 2.
        MsgStorage.getInstance().addList(Arrays.asList(message(11, 22, 1002, "yo")));
        waitFor(() -> "yo".equals(SessionMgr.getInstance().getSession(0, 22, 11).f_msgContent));
        assertEquals(2, SessionMgr.getInstance().getSession(0, 22, 11).f_newMsg);
    }
}
