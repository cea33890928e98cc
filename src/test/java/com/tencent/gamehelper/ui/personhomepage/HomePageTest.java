/*
 * Drives the personal home page, profile, name editor, avatar viewer and visitor list activities
 * under Robolectric, with StandInServer answering each API path with canned JSON and recording the
 * requests the screens send. Before each test, setUp initialises the app, starts the server,
 * points AppConfig.apiBaseUrl at it and signs in user 13001; tearDown stops the server. Tests
 * register answers with server.answer and then open an activity. They call waitFor to run the main
 * looper until the replies have reached the views. The helpers request and count read back what
 * the screens asked for, so the assertions check both the shown UI and the parameters sent.
 */
package com.tencent.gamehelper.ui.personhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.personhomepage.editor.EditActivity;
import com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage.WrapContentViewPager;
import com.tencent.gamehelper.ui.personhomepage.view.HeadIconGridView;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StandInServer;

/**
 * The home page screens, driven as a user opens them, with the server stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * Started in each setUp and stopped in tearDown; the tests read both their answers and their
     * recorded requests from it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The app's singletons are initialised against Robolectric's application before the server
        // URL and the account are set on them.
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        server = StandInServer.start(null);
        // Set after init, so the API calls the screens make reach the local server.
        AppConfig.apiBaseUrl = server.url();
        // Signed in as the app's login does it (WelcomeActivity.handlePlatformLoginResult).
        AccountMgr.PlatformAccountInfo account = new AccountMgr.PlatformAccountInfo();
        account.isLogin = true;
        account.userId = "13001";
        account.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(account);
        // Storage is opened for the same user id as the account; the own-page tests later expect
        // 13001 as the friendUserId they send.
        StorageManager.getInstance().initManual("13001");
        // The tests open activities directly, never passing through WelcomeActivity, so its launch
        // flag is set here.
        WelcomeActivity.isAppLaunched = true;
    }

    @After
    public void tearDown() {
        // Stopped after every test, since the next setUp starts its own server.
        server.stop();
    }

    /** Runs the main looper until done holds (answers come from the network threads). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 500 times, each time sleeping 10 ms and then running the tasks queued on
        // the main looper, so callbacks posted from network threads get to run; the wait is
        // therefore about 5 s at most. The loop stops as soon as done returns true, and done is
        // called once more by the assertion, so a condition that never holds fails the test here.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private StandInServer.Request request(String path) {
        // Returns the first recorded request whose path matches exactly, or null if none was sent
        // yet; when a path was requested twice, only the first one's params are checked.
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }

    private HomePageActivity openHomePage(long userId) {
        // A user id of 0 opens one's own page: the own-page tests that pass 0 expect the signed-in
        // id 13001 in the requests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class);
        intent.putExtra("personal_homepage_user_id", userId);
        // setup() takes the activity through create, start and resume, so its first requests are
        // already under way when it returns.
        return Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
    }

    private void answerFriend(int game, String roleName) {
        // Answers the three requests a friend's page makes: the user info (nickname Ann, can add
        // but cannot chat), a role list with one main role, id 7, in the given game, and a role
        // card for that role with a single tab named Fight. Tests that need a different role list
        // or card call server.answer again for that path afterwards.
        server.answer("/user/getuserinfo", "{\"result\":0,\"returnCode\":0,\"data\":{\"nickname\":\"Ann\",\"canAdd\":true,\"canChat\":false}}");
        server.answer("/game/allrolelistv2", "{\"result\":0,\"returnCode\":0,\"data\":[{\"roleId\":7,\"gameId\":" + game
                + ",\"gameName\":\"Game\",\"roleName\":\"" + roleName + "\",\"isMainRole\":true}]}");
        server.answer("/game/rolecard", "{\"result\":0,\"returnCode\":0,\"data\":{\"roleId\":7,\"roleName\":\"" + roleName
                + "\",\"tabs\":[{\"name\":\"Fight\",\"id\":\"fight\"}]}}");
    }

    /** J21: another user's page shows his name, and "add friend" turns into "message". */
    @Test
    public void friendPageAddsFriend() throws Exception {
        answerFriend(10011, "Knight");
        server.answer("/user/addfriend", "{\"result\":0,\"returnCode\":0,\"data\":{\"canChat\":true,\"canAdd\":false}}");
        final HomePageActivity activity = openHomePage(2002);
        final View add = activity.findViewById(R.id.add_friend_btn);
        // The add button only becomes visible once the user info reply with canAdd true has been
        // applied.
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.nick_name)).getText().toString());

        // The addfriend reply has canChat true and canAdd false, so the send button should appear
        // and the add button go away.
        add.performClick();
        final View send = activity.findViewById(R.id.send_msg_btn);
        waitFor(() -> send.getVisibility() == View.VISIBLE && add.getVisibility() == View.GONE);
        // The friend's id sent is the one the page was opened with.
        assertEquals("2002", request("/user/addfriend").params.get("friendUserId"));
    }

    /** J21: one's own page has no relation buttons; its header opens one's profile. */
    @Test
    public void ownPageOpensProfile() throws Exception {
        HomePageActivity activity = openHomePage(0);
        // Waiting for the role list request confirms that the page has started loading before the
        // buttons are checked.
        waitFor(() -> request("/game/allrolelistv2") != null);
        assertEquals("13001", request("/game/allrolelistv2").params.get("friendUserId"));
        assertEquals(View.GONE, activity.findViewById(R.id.add_friend_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.send_msg_btn).getVisibility());

        // getNextStartedActivity only reads the intent the click started; the profile activity
        // itself is not launched.
        activity.findViewById(R.id.top_layout).performClick();
        assertEquals(PrivateInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static HomePagePlayGameInfo battle(ListView list) {
        // The list also holds rows of other types, so the adapter is scanned for the first battle
        // entry. The result is null while there is no adapter or no battle row yet, which lets
        // waitFor poll it.
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof HomePagePlayGameInfo) {
                return (HomePagePlayGameInfo) adapter.getItem(i);
            }
        }
        return null;
    }

    /** J22: a player's recent battles in game 20001, asked for his role. */
    @Test
    public void battleListOfGame20001() throws Exception {
        answerFriend(20001, "Hero");
        // One battle on map Canyon with 5 kills; the page is expected to carry mapName into the
        // gameName field and killcnt into killCount.
        server.answer("/play/battlelist", "{\"result\":0,\"returnCode\":0,\"data\":{\"hasMore\":false,\"lastTime\":0,"
                + "\"list\":[{\"mapName\":\"Canyon\",\"killcnt\":5,\"deadcnt\":1,\"assistcnt\":3,\"detailUrl\":\"u\"}]}}");
        HomePageActivity activity = openHomePage(2002);
        final ListView list = (ListView) activity.findViewById(R.id.home_page_listview);
        waitFor(() -> battle(list) != null);
        assertEquals("Canyon", battle(list).gameName);
        assertEquals(5, battle(list).killCount);
        // Role id 7 and game 20001 come from the role list answer, so the battle list is asked for
        // the role shown on the card.
        assertEquals("7", request("/play/battlelist").params.get("roleId"));
        assertEquals("20001", request("/play/battlelist").params.get("gameId"));
    }

    /** J21: a player's second role in game 20001 is listed on his card; tapped, the page turns to it. */
    @Test
    public void secondRoleOfGame20001Switched() throws Exception {
        answerFriend(20001, "Hero");
        // Replaces the role list with two roles in game 20001: 7 as the main role and 8 as a
        // second one.
        server.answer("/game/allrolelistv2", "{\"result\":0,\"returnCode\":0,\"data\":[{\"roleId\":7,\"gameId\":20001,"
                + "\"roleName\":\"Hero\",\"isMainRole\":true},{\"roleId\":8,\"gameId\":20001,\"roleName\":\"Mage\"}]}");
        HomePageActivity activity = openHomePage(2002);
        // A one-element array lets the lambda store the view it finds, since captured locals must
        // be effectively final.
        final View[] others = new View[1];
        // The horizontal list must exist and hold exactly one item, the second role only, before
        // it is tapped.
        waitFor(() -> (others[0] = activity.findViewById(R.id.head_icon_horizontal_listview)) != null
                && ((AdapterView<?>) others[0]).getAdapter().getCount() == 1);
        AdapterView<?> list = (AdapterView<?>) others[0];
        // Fires the item click for position 0 with no view and id 0; the listener receives this as
        // a tap on role 8.
        list.performItemClick(null, 0, 0);
        // request() would return the first battlelist request, which was for role 7, so any
        // request asking for role 8 is searched for instead.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/play/battlelist") && "8".equals(r.params.get("roleId"))));
    }

    /**
     * J23: a player whose role is in game 10014 (as the server's role list says) gets the DNF page below
     * his role card; scrolled to, it takes its tabs from the role card and loads the role's combat power.
     */
    @Test
    public void dnfRolePage() throws Exception {
        answerFriend(10014, "Slayer");
        server.answer("/play/getdnfroleattr", "{\"result\":0,\"returnCode\":0,\"data\":{\"fight\":1200}}");
        HomePageActivity activity = openHomePage(2002);
        final ListView list = (ListView) activity.findViewById(R.id.home_page_listview);
        // Waits until the list has a third row and that row has view type 24, the row holding the
        // DNF page.
        waitFor(() -> list.getCount() > 2 && list.getAdapter().getItemViewType(2) == 24);
        // Scrolling to that row is what makes the page load the role's combat power.
        list.setSelection(2);
        waitFor(() -> request("/play/getdnfroleattr") != null);
        assertEquals("7", request("/play/getdnfroleattr").params.get("roleId"));
        assertEquals("2002", request("/play/getdnfroleattr").params.get("userId"));
        // The first tab label comes from the role card's tabs, whose single entry is named Fight.
        assertEquals("Fight", ((TextView) activity.findViewById(R.id.tag_select_text_0)).getText().toString());
    }

    /** J23: a DNF role card naming the property tab ("money") shows the role's worn gear; a piece opens its detail. */
    @Test
    public void dnfPropertyTab() throws Exception {
        answerFriend(10014, "Slayer");
        // The role card now names only the money tab, so the DNF page opens on the gear view.
        server.answer("/game/rolecard", "{\"result\":0,\"returnCode\":0,\"data\":{\"roleId\":7,\"roleName\":\"Slayer\","
                + "\"tabs\":[{\"name\":\"Money\",\"id\":\"money\"}]}}");
        // One worn piece, with posType 15 and an icon URL on the local host.
        server.answer("/play/getdnfrolewear", "{\"result\":0,\"returnCode\":0,\"data\":[{\"posType\":15,\"name\":\"Sword\","
                + "\"attrIcon\":\"http://127.0.0.1/sword.png\"}]}");
        HomePageActivity activity = openHomePage(2002);
        final ListView list = (ListView) activity.findViewById(R.id.home_page_listview);
        waitFor(() -> list.getCount() > 2 && list.getAdapter().getItemViewType(2) == 24);
        list.setSelection(2);
        // The gear panel is inflated only after the row is shown and the money tab is built.
        waitFor(() -> activity.findViewById(R.id.layout_left_equip_pannel) != null);
        final View slot = activity.findViewById(R.id.layout_left_equip_pannel).findViewById(R.id.iv_left_1);
        // A tag on the first left slot shows that the worn gear from the reply has been bound to
        // it.
        waitFor(() -> slot.getTag(R.id.dnf_battle_key_props_info) != null);
        assertEquals("7", request("/play/getdnfrolewear").params.get("roleId"));
        slot.performClick();
        // Tapping the slot opens a popup; its presence is read from the window manager's root view
        // names.
        assertTrue(Arrays.toString(WindowManagerGlobal.getInstance().getViewRootNames()).contains("PopupWindow"));
    }

    /** One page of the DNF page's pager, of a fixed height. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // Reads "height" from its arguments, so each page must be given them. With that
            // minimum height, a measure with an unspecified height reports exactly that number.
            View view = new View(getContext());
            view.setMinimumHeight(getArguments().getInt("height"));
            return view;
        }
    }

    /** The DNF page's pager takes the height of the page shown, also when its pages were rebuilt on a later tab. */
    @Test
    public void dnfPagerTakesTheShownPagesHeight() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WrapContentViewPager pager = new WrapContentViewPager(activity);
        // FragmentStatePagerAdapter adds its fragments to the container by id, so the pager needs
        // one before it gets an adapter.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        final List<Fragment> pages = new ArrayList<>();
        // Three pages of heights 10, 20 and 30, at positions 0, 1 and 2.
        for (int height : new int[]{10, 20, 30}) {
            Bundle args = new Bundle();
            args.putInt("height", height);
            Fragment page = new Page();
            page.setArguments(args);
            pages.add(page);
        }
        // With a limit of 2, all three pages are created at once whatever page is current.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentStatePagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return pages.get(i);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages,
                // which is the rebuild the test needs.
                return POSITION_NONE;
            }
        });
        // Running the looper carries out the pending fragment transactions, so the pages' views
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(2, false);
        // Rebuilds the pages while page 2 is current, so the pager has to find its current page
        // among the new views.
        pager.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // The width is fixed at 100 and the height is left unspecified, so the pager chooses its
        // own height.
        pager.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The pager's height is expected to equal 30, the height of the page at position 2.
        assertEquals(30, pager.getMeasuredHeight());
    }

    /** J24: the profile shows the server's nickname; a new one typed in its editor is sent and kept. */
    @Test
    public void nicknameEditIsSent() throws Exception {
        // Sex 2 is not shown in the editor, but the save is expected to send it along unchanged.
        server.answer("/user/getuserinfo", "{\"result\":0,\"returnCode\":0,\"data\":{\"nickname\":\"Old\",\"sex\":2}}");
        PrivateInfoActivity profile = Robolectric.buildActivity(PrivateInfoActivity.class).setup().get();
        final TextView name = (TextView) profile.findViewById(R.id.nick_name);
        waitFor(() -> "Old".equals(name.getText().toString()));
        profile.findViewById(R.id.name_item).performClick();
        // The editor is built from the intent the profile started, so it receives the extras the
        // profile put in.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        final EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_name)).setText("New");
        // The function button saves; the editor finishes once the reply has been handled, which
        // waitFor watches for.
        editor.findViewById(R.id.function).performClick();
        waitFor(editor::isFinishing);
        assertEquals("New", request("/user/modifyuserinfo").params.get("nickname"));
        assertEquals("2", request("/user/modifyuserinfo").params.get("sex"));
        // A name accepted by the server is also written to AppPrefs under "nickname".
        assertEquals("New", AppPrefs.getInstance().getString("nickname"));
    }

    private static String avatars(String... keys) {
        // Builds a homepageinfo reply listing the given avatar keys, each with a small URL on the
        // local host. For example, avatars("a1", "a2") yields two entries, with smallUrl ending in
        // a1.png and a2.png, and a comma between the entries only.
        StringBuilder list = new StringBuilder();
        for (String key : keys) {
            list.append(list.length() > 0 ? "," : "").append("{\"avatar\":\"").append(key)
                    .append("\",\"smallUrl\":\"http://127.0.0.1/").append(key).append(".png\"}");
        }
        return "{\"result\":0,\"returnCode\":0,\"data\":{\"avatars\":[" + list + "]}}";
    }

    /** J24: my avatars from the server fill the profile's grid and the viewer, where one can be deleted. */
    @Test
    public void ownAvatarsShownAndDeleted() throws Exception {
        server.answer("/user/homepageinfo", avatars("a1", "a2"));
        server.answer("/user/getuserinfo", "{\"result\":0,\"returnCode\":0,\"data\":{\"nickname\":\"Me\"}}");
        PrivateInfoActivity profile = Robolectric.buildActivity(PrivateInfoActivity.class).setup().get();
        final HeadIconGridView grid = (HeadIconGridView) profile.findViewById(R.id.headicon_view);
        final TextView nickname = (TextView) profile.findViewById(R.id.nick_name);
        // Both of the profile's requests answered (its contact stored) before the viewer opens.
        waitFor(() -> grid.getIconCount() == 3 && "Me".equals(nickname.getText().toString()));
        // The second child opens the viewer on the last avatar, shown as "2 / 2".
        grid.getChildAt(1).performClick();
        HeadPagerActivity viewer = Robolectric.buildActivity(HeadPagerActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        final TextView position = (TextView) viewer.findViewById(R.id.position_title);
        assertEquals("2 / 2", position.getText().toString());
        // From now on homepageinfo answers with a1 alone, so the reload after the delete returns a
        // single avatar.
        server.answer("/user/homepageinfo", avatars("a1"));
        viewer.findViewById(R.id.button_edit).performClick();
        // The delete asks for confirmation; the dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1 / 1".equals(position.getText().toString()) && grid.getIconCount() == 2);
        // The update request carries "a2" as its content.
        assertEquals("a2", request("/user/updatehomepageinfo").params.get("content"));
    }

    /** J25: the visitor count on one's own page opens the list of one's visitors. */
    @Test
    public void visitHistoryListed() throws Exception {
        server.answer("/user/visithistory", "{\"result\":0,\"returnCode\":0,\"data\":{\"lastIndex\":0,"
                + "\"list\":[{\"userId\":3003,\"nickname\":\"Bob\"},{\"userId\":3004,\"nickname\":\"Eve\"}]}}");
        HomePageActivity page = openHomePage(0);
        // The visitor count layout starts the visitor list activity, which is then built from that
        // intent.
        page.findViewById(R.id.today_num_layout).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        VisitHistoryActivity activity = Robolectric.buildActivity(VisitHistoryActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.visit_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The visitor list is asked for with type 1 and the signed-in user's id.
        assertEquals("1", request("/user/visithistory").params.get("type"));
        assertEquals("13001", request("/user/visithistory").params.get("friendUserId"));
    }

    /** Recreated (as after a rotation), the visitor list is shown and asked for again. */
    @Test
    public void recreatedVisitHistoryListed() throws Exception {
        server.answer("/user/visithistory", "{\"result\":0,\"returnCode\":0,\"data\":{\"lastIndex\":0,"
                + "\"list\":[{\"userId\":3003,\"nickname\":\"Bob\"}]}}");
        // recreate() destroys the activity and builds a new one from its saved state; the list is
        // then read from the new instance.
        VisitHistoryActivity activity = Robolectric.buildActivity(VisitHistoryActivity.class).setup().recreate().get();
        final ListView list = (ListView) activity.findViewById(R.id.visit_list);
        // The adapter may still be null just after the recreate, so the wait checks for it first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    private int count(String path) {
        // Counts every recorded request with exactly this path, so repeated requests are told
        // apart, unlike request().
        int n = 0;
        for (StandInServer.Request r : server.requests()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** A friend's roles that fail to load show the error page; its button asks for them again. */
    @Test
    public void failedRolesCanBeRetried() throws Exception {
        // result 0 with returnCode -1 is treated as a failed role list.
        server.answer("/game/allrolelistv2", "{\"result\":0,\"returnCode\":-1,\"returnMsg\":\"busy\"}");
        HomePageActivity activity = openHomePage(2002);
        // The retry button exists only once the error page has been inflated.
        waitFor(() -> activity.findViewById(R.id.back_index) != null);
        activity.findViewById(R.id.back_index).performClick();
        // Exactly two role list requests: the first load and the one started by the retry.
        waitFor(() -> count("/game/allrolelistv2") == 2);
    }

    /** A nickname the server turns down closes the editor but is not kept. */
    @Test
    public void rejectedNicknameIsNotKept() throws Exception {
        // Seeds the stored name, so the test can show that it does not change.
        AppPrefs.getInstance().putString("nickname", "Old");
        // returnCode 3 turns the name down, with the message "taken".
        server.answer("/user/modifyuserinfo", "{\"result\":0,\"returnCode\":3,\"returnMsg\":\"taken\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("type", 1).putExtra("nickname", "Old").putExtra("sex", 1);
        final EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_name)).setText("Taken");
        editor.findViewById(R.id.function).performClick();
        // The editor finishes even though the name was refused.
        waitFor(editor::isFinishing);
        assertEquals("Taken", request("/user/modifyuserinfo").params.get("nickname"));
        assertEquals("Old", AppPrefs.getInstance().getString("nickname"));
    }

    /** The photo viewer given no picture list shows no page. */
    @Test
    public void photoViewerWithoutPictures() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeadPagerActivity.class)
                .putExtra("IMG_PREVIEW_TYPE", 2).putExtra("IMG_PREVIEW_DATA", (ArrayList<ImgUri>) null);
        HeadPagerActivity viewer = Robolectric.buildActivity(HeadPagerActivity.class, intent).setup().get();
        // With no picture list, the pager's adapter has zero pages.
        assertEquals(0, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
    }

    private static void storeRole(long roleId, int gameId) {
        // Writes a role named "R" followed by its id into the storage opened for 13001 in setUp;
        // storeRole(7, 10011) stores "R7" for game 10011.
        Role role = new Role();
        role.f_roleId = roleId;
        role.f_gameId = gameId;
        role.f_roleName = "R" + roleId;
        RoleStorage.getInstance().addOrUpdate(role);
    }

    /** After a game switch the profile lists the new game's roles, so a role picture goes to one of them. */
    @Test
    public void profileRolesFollowGameSwitch() throws Exception {
        storeRole(7, 10011);
        storeRole(8, 20001);
        // Game 10011 is made current before the profile opens, so its role list starts with role 7
        // only.
        AccountMgr.getInstance().setCurrentGame(10011, false);
        PrivateInfoActivity profile = Robolectric.buildActivity(PrivateInfoActivity.class).setup().get();
        final ListView roles = (ListView) profile.findViewById(R.id.role_list);
        waitFor(() -> roles.getAdapter().getCount() == 1 && ((Role) roles.getAdapter().getItem(0)).f_roleId == 7);
        // The list must switch to role 8 without the profile being reopened.
        AccountMgr.getInstance().setCurrentGame(20001, true);
        waitFor(() -> roles.getAdapter().getCount() == 1 && ((Role) roles.getAdapter().getItem(0)).f_roleId == 8);
    }

    /** The name editor, recreated (as after a rotation), still sends the new name. */
    @Test
    public void recreatedEditorSaves() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("type", 1).putExtra("nickname", "Old").putExtra("sex", 1);
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        // recreate() hands back the new editor instance; the lookups that follow must use it and
        // not the one setup() built.
        final EditActivity editor = controller.recreate().get();
        ((EditText) editor.findViewById(R.id.edit_name)).setText("New");
        editor.findViewById(R.id.function).performClick();
        waitFor(editor::isFinishing);
        // The name typed into the recreated editor is still sent in the modify request.
        assertEquals("New", request("/user/modifyuserinfo").params.get("nickname"));
    }
}
