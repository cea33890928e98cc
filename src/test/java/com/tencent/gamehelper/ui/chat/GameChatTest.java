/*
 * Drives ChatActivity through Robolectric against a StandInServer that logs each HTTP request and
 * returns scripted JSON. The tests cover sending text, listing room messages, colouring a sender's
 * name, resending a failed message, muting a group from its settings, and being kicked out of a
 * room. setUp points AppConfig at the server, signs in user 1001, opens a new database and stores
 * role 11. openChat then stores a contact and its relation and launches the chat from an intent.
 * Answers arrive asynchronously, so every check goes through waitFor, and scripted answers must be
 * set before the screen that requests them is built.
 */
package com.tencent.gamehelper.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.feedback.AppealActivity;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/**
 * Game chats against the server stand-in: the user's role 11 with a friend (role 22), a group or a
 * chat room (33).
 */
@RunWith(RobolectricTestRunner.class)
public class GameChatTest {
    /** Each test has a database of its own; the storages are process-wide. */
    private static int run;
    /**
     * Started anew in setUp and stopped in tearDown; the assertions read its requests() log.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        server = StandInServer.start(null);
        // HTTP calls go to url(), while host and tcpPort cover the socket connection; all three
        // must be set before any screen is built so every call reaches this server.
        AppConfig.apiBaseUrl = server.url();
        AppConfig.apiHost = server.host();
        AppConfig.apiPort = server.tcpPort();
        AccountMgr.PlatformAccountInfo account = new AccountMgr.PlatformAccountInfo();
        account.isLogin = true;
        account.userId = "1001";
        account.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(account);
        // The ++run suffix gives names such as 1001-1 and 1001-2, one for each test.
        StorageManager.getInstance().initManual("1001-" + (++run));
        // no game chosen: earlier tests in this process may have left one
        AccountMgr.getInstance().setCurrentGame(0, false);
        Role me = new Role();
        me.f_roleId = 11;
        me.f_roleName = "Me";
        RoleStorage.getInstance().addOrUpdate(me);
        // signed in, as the welcome screen leaves it
        WelcomeActivity.isAppLaunched = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Up to 1500 rounds of 10 ms real time, about 15 seconds. Each round first runs every task
     * already queued on the main looper, so callbacks posted from other threads get delivered,
     * then checks the condition. If the condition never holds, the test fails.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Opens the chat with contact 22 or 33 the way the contact lists do. */
    private FragmentActivity openChat(long contactId, int shipType, int chatType) {
        Contact contact = new Contact();
        contact.f_roleId = contactId;
        contact.f_roleName = "Friend";
        ContactStorage.getInstance().addOrUpdate(contact);
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_roleId = contactId;
        ship.f_belongToRoleId = 11;
        ship.f_type = shipType;
        RoleFriendShipStorage.getInstance().addOrUpdate(ship);
        // Building the intent with the app's own helper gives the activity the same extras as a
        // real launch; setup() takes the activity through create, start and resume.
        Intent intent = ChatMsgHelper2.createChatIntent(RuntimeEnvironment.getApplication(), contactId, 11, chatType);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The message bubbles of the list, top to bottom. */
    private static List<TextView> bubbles(FragmentActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<TextView> bubbles = new ArrayList<>();
        // A null convertView makes the adapter inflate a fresh row for each position, so rows off
        // screen are checked too; rows without a chat_text view are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(R.id.chat_text);
            if (text != null) {
                bubbles.add(text);
            }
        }
        return bubbles;
    }

    private static List<String> texts(FragmentActivity chat) {
        List<String> texts = new ArrayList<>();
        for (TextView bubble : bubbles(chat)) {
            texts.add(bubble.getText().toString());
        }
        return texts;
    }

    /** The row of a message whose send failed (its error mark shows), or null. */
    private static View failedRow(FragmentActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View error = row.findViewById(R.id.error);
            // Only a visible error mark counts, and the first such row wins; hidden or absent
            // marks are passed over.
            if (error != null && error.getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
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

    private static View dialogButton(FragmentActivity activity, String tag, int id) {
        // A dialog shown through a DialogFragment can be found by tag only after pending
        // transactions are run. If no fragment has the tag, the cast yields null and getView
        // throws NullPointerException.
        activity.getSupportFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(id);
    }

    @Test
    public void sentTextShowsInTheListAndReachesTheServer() throws Exception {
        final FragmentActivity chat = openChat(22, 0, 0);
        ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("hello");
        chat.findViewById(R.id.chat_action_send).performClick();
        // The request and the new bubble arrive independently, so the wait checks both.
        waitFor(() -> requests("/game/sendmessage").size() == 1 && texts(chat).contains("hello"));
        StandInServer.Request sent = requests("/game/sendmessage").get(0);
        assertEquals("hello", sent.params.get("message"));
        assertEquals("22", sent.params.get("toRoleId"));
        assertEquals("11", sent.params.get("fromRoleId"));
        // A successful send leaves the input empty.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_msg_input)).getText().toString());
    }

    @Test
    public void roomMessagesFromTheServerShowInTimeOrder() throws Exception {
        // The answer lists the messages newest first (id 2 at time 2000, then id 1 at time 1000),
        // so the screen must reverse them to reach the expected order.
        server.answer("/game/groupmessage", "{\"result\":0,\"returnCode\":0,\"data\":["
                + "{\"messageId\":2,\"type\":\"face\",\"groupId\":33,\"fromRoleId\":44,\"message\":\"second em\",\"time\":2000,"
                + "\"links\":\"[[1,7,2,\\\"Smile\\\"]]\"},"
                + "{\"messageId\":1,\"type\":\"text\",\"groupId\":33,\"fromRoleId\":55,\"message\":\"first\",\"time\":1000,\"links\":\"[]\"}]}");
        final FragmentActivity chat = openChat(33, 3, 1);
        waitFor(() -> texts(chat).size() == 2);
        assertEquals("33", requests("/game/groupmessage").get(0).params.get("groupId"));
        assertEquals(Arrays.asList("first", "second em"), texts(chat));
        // the placeholder "em" is drawn as the emoji
        Spanned second = (Spanned) bubbles(chat).get(1).getText();
        // In "second em" the letters s to d fill offsets 0 to 5, the space is 6 and "em" fills 7
        // and 8. Exactly one ImageSpan must lie within 7 to 9.
        assertEquals(1, second.getSpans(7, 9, ImageSpan.class).length);
    }

    /** A name colour whose hex has leading zeros (255 is #0000ff) colours the sender's name. */
    @Test
    public void shortNameColourColoursTheName() throws Exception {
        // The colour comes as the decimal string "255".
        server.answer("/game/groupmessage", "{\"result\":0,\"returnCode\":0,\"data\":["
                + "{\"messageId\":1,\"type\":\"text\",\"groupId\":33,\"fromRoleId\":55,\"message\":\"hi\",\"time\":1000,"
                + "\"links\":\"[]\",\"color\":\"255\"}]}");
        final FragmentActivity chat = openChat(33, 3, 1);
        waitFor(() -> texts(chat).size() == 1);
        ListView list = (ListView) chat.findViewById(R.id.listview);
        TextView name = null;
        // The loop stops at the first row that has a nickname view; if no row has one, name stays
        // null and the assertion throws NullPointerException.
        for (int i = 0; name == null && i < list.getAdapter().getCount(); i++) {
            name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chat_nickname);
        }
        // The expected value is blue with full alpha FF added in front.
        assertEquals(0xFF0000FF, name.getCurrentTextColor());
    }

    @Test
    public void failedSendIsMarkedAndSentAgainFromTheRow() throws Exception {
        // result 0 with a non-zero returnCode makes the first send fail, which should show the
        // row's error mark.
        server.answer("/game/sendmessage", "{\"result\":0,\"returnCode\":-1,\"returnMsg\":\"busy\",\"data\":{}}");
        final FragmentActivity chat = openChat(22, 0, 0);
        ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("retry me");
        chat.findViewById(R.id.chat_action_send).performClick();
        waitFor(() -> failedRow(chat) != null);
        // Swapped in before the retry so that the second send gets a success answer.
        server.answer("/game/sendmessage", StandInServer.EMPTY_SUCCESS);
        failedRow(chat).performClick();
        // Clicking the failed row opens the dialog tagged send_text_again, and its right button
        // sends the text again.
        dialogButton(chat, "send_text_again", R.id.right_btn).performClick();
        // The resend must not add a bubble: after two requests the list still holds a single
        // "retry me" and no row shows the error mark.
        waitFor(() -> requests("/game/sendmessage").size() == 2 && failedRow(chat) == null);
        assertEquals(Arrays.asList("retry me"), texts(chat));
    }

    @Test
    public void muteFromGroupSettingsReachesTheServer() throws Exception {
        FragmentActivity chat = openChat(33, 1, 1);
        chat.findViewById(R.id.chat_action_set).performClick();
        // Robolectric records started activities without launching them, so the intent is taken
        // from the shadow and the settings screen is built by hand.
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatSettingActivity.class.getName(), settings.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(ChatSettingActivity.class, settings).setup().get();
        // the stored state is read first, so its answer cannot undo the change
        waitFor(() -> requests("/game/getmessage").size() == 1);
        // Toggling the tips checkbox is what sends setmessage.
        screen.findViewById(R.id.tgt_chat_setting_cb_tips).performClick();
        waitFor(() -> requests("/game/setmessage").size() == 1);
        StandInServer.Request sent = requests("/game/setmessage").get(0);
        assertEquals("group", sent.params.get("type"));
        assertEquals("33", sent.params.get("groupId"));
        assertEquals("1", sent.params.get("shield"));
    }

    @Test
    public void kickedOutOfARoomIsToldWhyAndMayAppeal() throws Exception {
        // The room's online call gets this error code along with a kickOutReason, and the chat
        // must then finish and start KickOutUserActivity.
        server.answer("/game/setgrouponline", "{\"result\":0,\"returnCode\":-30175,\"returnMsg\":\"\",\"data\":{\"kickOutReason\":\"spam\"}}");
        final FragmentActivity chat = openChat(33, 3, 1);
        // Finishing shows that the answer was handled; only after that is the started intent read.
        waitFor(() -> chat.isFinishing());
        Intent kicked = shadowOf(chat).getNextStartedActivity();
        assertEquals(KickOutUserActivity.class.getName(), kicked.getComponent().getClassName());
        FragmentActivity notice = Robolectric.buildActivity(KickOutUserActivity.class, kicked).setup().get();
        // The dialog's tip text must carry the server's reason.
        TextView text = (TextView) dialogButton(notice, "appeal_dialog", R.id.function_tip);
        assertTrue(text.getText().toString().contains("spam"));
        dialogButton(notice, "appeal_dialog", R.id.right_btn).performClick();
        Intent appeal = shadowOf(notice).getNextStartedActivity();
        assertEquals(AppealActivity.class.getName(), appeal.getComponent().getClassName());
        // The room id travels as a long extra. The default of 0 makes a missing extra fail the
        // check.
        assertEquals(33L, appeal.getLongExtra("GROUP_ID", 0));
        // The notice started exactly one activity.
        assertNull(shadowOf(notice).getNextStartedActivity());
    }
}
