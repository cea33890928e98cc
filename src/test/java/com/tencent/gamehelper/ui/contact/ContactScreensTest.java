/*
 * Drives the message tab and the contact screens under Robolectric against a StandInServer,
 * checking both what the screens show and the requests they send. setUp signs user 1001 in, opens
 * storage under a per-test name, stores one game and its main role 500, and seeds three contacts
 * through contact(). Each test then builds a full activity or attaches one contact page to a bare
 * FragmentActivity. Replies arrive off the main thread, so the tests alternate real sleeps with
 * running the main looper through waitFor or idle. They read recorded requests back with request()
 * and read rows by inflating them from a list's adapter.
 */
package com.tencent.gamehelper.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.RoleRemark;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.model.UserRemark;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleRemarkStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.storage.UserRemarkStorage;
import com.tencent.gamehelper.ui.adapter.MessageFragmentAdapter;
import com.tencent.gamehelper.ui.chat.InvokeGroupChatActivity;
import com.tencent.gamehelper.ui.chat.MessageFragment;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.ui.personhomepage.RemarkActivity;
import com.tencent.gamehelper.ui.session.SessionFragment;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/**
 * The message tab and the contact screens against the server stand-in: the user 1001 plays role 500
 * in game 20001, with game friends Ann (11) and Bob (12) and a group chat Team (900).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
    /**
     * Shared by every test in the class and bumped in each setUp, so initManual gets a new name
     * per test within one run: "1001-1", then "1001-2", and so on.
     */
    private static int run;
    /**
     * Started in setUp and stopped in tearDown, so each test has its own request log and canned
     * answers.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before any manager or storage below is touched, because they are all set up against
        // this application.
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        server = StandInServer.start(null);
        // Points the app's API calls at the local server, so every request the screens make shows
        // up in server.requests().
        AppConfig.apiBaseUrl = server.url();
        // A signed-in platform account for user 1001; its id also prefixes the storage name below.
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = "1001";
        info.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        StorageManager.getInstance().initManual("1001-" + (++run));
        AppPrefs.getInstance().putBoolean("message_fragment_guide", false);
        WelcomeActivity.isAppLaunched = true;

        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_gameName = "Game";
        game.f_chat = true;
        game.f_isSelected = true;
        // The menu config holds one button of type 10011 named Msg; messageTabListsConversations
        // relies on it when it expects the first tab to hold a MessageFragment.
        game.f_param = "{\"friendReq\":1}";
        game.f_menu = true;
        game.f_menuConfig = "[{\"buttonId\":21,\"type\":10011,\"name\":\"Msg\"}]";
        GameStorage.getInstance().add(game);
        // Chosen only after the game item is stored, so the current game refers to a stored
        // record.
        AccountMgr.getInstance().setCurrentGame(20001, false);
        Role me = new Role();
        me.f_roleId = 500;
        me.f_gameId = 20001;
        me.f_roleName = "Me";
        me.f_receive = 1;
        me.f_isMainRole = true;
        // Two categories, "friends" and "groupType_1000"; their names are what the friend page's
        // category list shows, [Friends, Groups].
        me.f_contactOrder = "[{\"id\":\"friends\",\"name\":\"Friends\"},{\"id\":\"groupType_1000\",\"name\":\"Groups\"}]";
        RoleStorage.getInstance().addOrUpdate(me);
        // Role 500 is the owner named by every seeded friendship and session, and the roleId the
        // relations request must carry.
        AccountMgr.getInstance().setCurrentRole(me, false);

        // Ann and Bob get friendship type 0 with orders 0 and 1; Team gets type 7, which contact()
        // maps to group type 1000.
        contact(11, "Ann", 0, 0);
        contact(12, "Bob", 0, 1);
        contact(900, "Team", 7, 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes one Contact and one RoleFriendShip owned by role 500. Only shipType 7 gives
     * f_groupType 1000; anything else gives 0. For example, contact(900, "Team", 7, 2) puts Team
     * in the "groupType_1000" category, while Ann and Bob stay under "friends".
     */
    private static void contact(long roleId, String name, int shipType, int order) {
        Contact contact = new Contact();
        contact.f_roleId = roleId;
        contact.f_roleName = name;
        contact.f_groupType = shipType == 7 ? 1000 : 0;
        ContactStorage.getInstance().addOrUpdate(contact);
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_roleId = roleId;
        ship.f_belongToRoleId = 500;
        ship.f_type = shipType;
        ship.f_order = order;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship);
    }

    /**
     * Polls up to 500 rounds. Each round first runs the pending main-looper tasks, so results
     * posted by background threads are handled, then checks the condition, then sleeps 10 ms.
     * After about 5 s of sleeping it fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Advances the looper clock 50 ms per step while sleeping 10 ms of real time. idle(500) takes
     * 10 steps; a value that is not a multiple of 50 rounds up, so idle(120) runs 3 steps, or 150
     * ms.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Returns the earliest recorded request with exactly this path, or null if none has arrived
     * yet; the tests use null to mean "not sent yet".
     */
    private StandInServer.Request request(String path) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }

    /** The texts of one view id over the rows an adapter makes. */
    private static List<String> texts(ListView list, int id) {
        // Passing a null convertView inflates a fresh row for each position. Rows that lack the
        // id, such as a section header, are skipped, so only rows holding that view are listed.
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

    /** J1: the message tab lists the role's conversations, fetches its relations, and pins a conversation. */
    @Test
    public void messageTabListsConversations() throws Exception {
        // A type-0 session with Ann (role 11) owned by role 500; it is the only row the session
        // list is expected to show.
        Session session = new Session();
        session.f_sessionType = 0;
        session.f_roleId = 11;
        session.f_belongRoleId = 500;
        session.f_roleName = "Ann";
        session.f_msgContent = "hi";
        session.f_lastMsgUpdateTime = 1000;
        SessionStorage.getInstance().add(session);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's start-up tasks run before the tab bar is touched.
        idle(500);
        RadioGroup tabs = main.findViewById(R.id.main_tab);
        ((RadioButton) tabs.getChildAt(0)).setChecked(true);
        idle(100);
        assertTrue(GameMenuManager.getInstance().getCurrentTab().fragment instanceof MessageFragment);
        // The relations fetch is asynchronous, so the test waits for the request before reading
        // its roleId, which must be the current role 500.
        waitFor(() -> request("/game/rolefriendship") != null);
        assertEquals("500", request("/game/rolefriendship").params.get("roleId"));

        ViewPager pager = main.findViewById(R.id.tgt_message_viewpager);
        MessageFragmentAdapter adapter = (MessageFragmentAdapter) pager.getAdapter();
        // Five pages: page 0 is the session list and page 1 is the friend page.
        assertEquals(5, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof SessionFragment);
        assertTrue(adapter.getItem(1) instanceof FriendContactFragment);
        ListView sessions = adapter.getItem(0).getView().findViewById(R.id.session_list);
        assertEquals("[Ann]", texts(sessions, R.id.session_name).toString());
        assertEquals("[hi]", texts(sessions, R.id.session_content).toString());

        // a long press offers the session actions; pinning tells the server
        sessions.getOnItemLongClickListener().onItemLongClick(sessions, sessions, 0, 0);
        // The long press opens a popup whose funtion1 entry pins the session. The request must
        // carry score 1 and chatId 11, which is Ann's roleId.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.funtion1).performClick();
        waitFor(() -> request("/game/setchattop") != null);
        assertEquals("1", request("/game/setchattop").params.get("score"));
        assertEquals("11", request("/game/setchattop").params.get("chatId"));
    }

    /** J2: the friend page lists the friends and the group; deleting a friend goes through the server. */
    @Test
    public void friendPageListsContactsAndDeletesAFriend() throws Exception {
        // A bare host activity is enough here: commitNow attaches the page built by
        // ContactTabs.create at once, so its lists exist once the looper has idled.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseContactFragment page = ContactTabs.create("friend", new Handler(Looper.getMainLooper()));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ListView categories = activity.findViewById(R.id.contact_category_list);
        final ListView rows = activity.findViewById(R.id.contact_target_single_list);
        // Category 0 (Friends) is shown first and lists the two type-0 friendships.
        assertEquals("[Friends, Groups]", texts(categories, R.id.contact_category_name).toString());
        assertEquals("[Ann, Bob]", texts(rows, R.id.contact_target_nickname).toString());

        // Position 1 is the Groups category, which lists only Team.
        categories.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Team]", texts(rows, R.id.contact_target_nickname).toString());

        // Switches back to Friends so that row 1 is Ann again before the delete.
        categories.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Registered before the long press, so the delete request gets a success reply.
        server.answer("/game/senddelfriend", StandInServer.EMPTY_SUCCESS);
        // row 0 is the section header, row 1 is Ann (the list itself anchors the popup)
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows, 1, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The first popup entry shows a confirm dialog. executePendingTransactions is needed
        // before findFragmentByTag can return it, because the dialog is added through a fragment
        // transaction.
        popup.getContentView().findViewById(R.id.widgets_popup_first).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        CustomDialogFragment confirm = (CustomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        confirm.getView().findViewById(R.id.right_btn).performClick();
        // Ann leaves the list only after the server replies, so the test waits for [Bob]; the
        // request names Ann's roleId, 11.
        waitFor(() -> texts(rows, R.id.contact_target_nickname).toString().equals("[Bob]"));
        assertEquals("11", request("/game/senddelfriend").params.get("friendRoleId"));
    }

    /** A friend's remark is edited from his row: the editor starts from his role's remark, and a new one is sent and kept. */
    @Test
    public void friendRemarkEdited() throws Exception {
        // Gives Ann userId 2011 so that both a user remark and a role remark can be keyed to her.
        // The editor is expected to open on "Annie", so for this row the role remark takes
        // precedence over the user remark.
        Contact ann = ContactManager.getInstance().getContact(11);
        ann.f_userId = 2011;
        ContactStorage.getInstance().addOrUpdate(ann);
        UserRemark userRemark = new UserRemark();
        userRemark.f_userId = 2011;
        userRemark.f_remark = "Ann's user";
        UserRemarkStorage.getInstance().addOrUpdate(userRemark);
        RoleRemark roleRemark = new RoleRemark();
        roleRemark.f_userId = 2011;
        roleRemark.f_roleId = 11;
        roleRemark.f_remark = "Annie";
        RoleRemarkStorage.getInstance().addOrUpdate(roleRemark);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseContactFragment page = ContactTabs.create("friend", new Handler(Looper.getMainLooper()));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = activity.findViewById(R.id.contact_target_single_list);
        // Row 1 is Ann. The second popup entry asks to start RemarkActivity; the test captures
        // that intent and builds the editor from it itself.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows, 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.widgets_popup_second).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        RemarkActivity editor = Robolectric.buildActivity(RemarkActivity.class, open).setup().get();
        EditText input = editor.findViewById(R.id.remark_input);
        assertEquals("Annie", input.getText().toString());

        input.setText("Ann B");
        editor.findViewById(R.id.remark_save).performClick();
        // Saving finishes the editor. After that, the request carries roleId 11 and RemarkManager
        // returns the new text for user 2011 and role 11.
        waitFor(editor::isFinishing);
        assertEquals("11", request("/user/setremark").params.get("roleId"));
        assertEquals("Ann B", RemarkManager.getInstance().getRemark(2011, 11));
    }

    /** An official account followed from its row is kept as followed even when the page is left before the reply. */
    @Test
    public void followKeptWhenThePageIsLeftFirst() throws Exception {
        // Official account 77 in the current game, stored locally so that the offAccs page can
        // list it.
        OfficialAccountsItem account = new OfficialAccountsItem();
        account.f_accountId = 77;
        account.f_gameId = 20001;
        account.f_name = "News";
        OfficialAccountsStorage.getInstance().addOrUpdate(account);
        server.answer("/user/followoffacc", "{\"result\":0,\"returnCode\":0,\"data\":true}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseContactFragment page = ContactTabs.create("offAccs", new Handler(Looper.getMainLooper()));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView categories = activity.findViewById(R.id.contact_category_list);
        // Category position 1 is where the test expects account 77; after idling, row 1 of the
        // list holds its follow button.
        categories.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = activity.findViewById(R.id.contact_target_single_list);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.follow_official).performClick();
        // The page is removed right after the click, before the reply is handled, so the stored
        // follow flag below can only come from a callback that runs after the fragment is gone.
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        waitFor(() -> OfficialAccountsStorage.getInstance().getSelectItemList("f_accountId = ?", new String[]{"77"}).get(0).f_follow == 1);
        // Gives any callbacks still queued after the removal time to run before the request is
        // checked.
        idle(100);
        assertEquals("77", request("/user/followoffacc").params.get("accountId"));
    }

    /** J3: an unknown QQ number shows the not-found message; a known one opens the user's home page. */
    @Test
    public void searchByQQ() throws Exception {
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = search.findViewById(R.id.app_id_edittext);
        Spinner type = search.findViewById(R.id.spinner);
        // The listener is called directly for position 0, the search type this test then uses for
        // QQ numbers.
        type.getOnItemSelectedListener().onItemSelected(type, null, 0, 0);

        // returnCode 1 with a message is the reply that must lead to the not-found toast, which is
        // compared as exact text.
        server.answer("/user/getuserbyuin", "{\"result\":0,\"returnCode\":1,\"returnMsg\":\"none\"}");
        input.setText("12345");
        search.findViewById(R.id.add_friend_search_btn).performClick();
        waitFor(() -> "没有查询到该QQ号信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("12345", request("/user/getuserbyuin").params.get("uin"));

        // A returnCode-0 reply carrying userId 2002 must start HomePageActivity.
        // peekNextStartedActivity leaves the intent queued while the test polls, and the input is
        // cleared after a hit.
        server.answer("/user/getuserbyuin", "{\"result\":0,\"returnCode\":0,\"data\":{\"userId\":\"2002\"}}");
        input.setText("67890");
        search.findViewById(R.id.add_friend_search_btn).performClick();
        waitFor(() -> {
            Intent next = shadowOf(search).peekNextStartedActivity();
            return next != null && HomePageActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("", input.getText().toString());
    }

    /** J4: after the main screen's start, a friend ticked for a new group chat is sent to the server. */
    @Test
    public void groupChatStartedWithAFriend() throws Exception {
        // Ann comes back with userId 2011. Once MainActivity's start-up has fetched this reply,
        // ContactManager lists her as a friend with a platform account, and the test waits for
        // exactly one such friend.
        server.answer("/game/rolefriendship", "{\"result\":0,\"returnCode\":0,\"data\":{\"friends\":"
                + "[{\"roleId\":11,\"roleName\":\"Ann\",\"userId\":2011,\"type\":0}]}}");
        Robolectric.buildActivity(MainActivity.class).setup();
        Role me = AccountMgr.getInstance().getCurrentRole();
        waitFor(() -> ContactManager.getInstance().getFriendsWithPlatformAccountByRole(me, "").size() == 1);
        InvokeGroupChatActivity invoke = Robolectric.buildActivity(InvokeGroupChatActivity.class).setup().get();
        ListView friends = invoke.findViewById(R.id.lv_friends);
        // Clicking the row at position 1 ticks the friend, and the function view then sends the
        // invite; roleIds is just "11" because only one friend was ticked.
        friends.getAdapter().getView(1, null, friends).performClick();
        invoke.getFunctionView().performClick();
        waitFor(() -> request("/game/invokegroup") != null);
        assertEquals("11", request("/game/invokegroup").params.get("roleIds"));
    }
}
