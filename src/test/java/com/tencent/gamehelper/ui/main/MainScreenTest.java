/*
 * Robolectric tests that drive the main screen, the launcher link, the drawer, settings, the QR
 * page, ads and notifications against a local StandInServer whose URL replaces
 * AppConfig.apiBaseUrl. setUp logs in user "7", opens storage under that id and stores one
 * selected game, 20001, whose menu and slide JSON become the bottom tabs and the drawer entries.
 * Each test builds activities and clicks views, then advances the main looper with idle() so
 * posted work and server replies land. It then asserts on started intents, dialogs, toasts and the
 * requests the server recorded. Main screens built through main() are torn down after each test,
 * and started() consumes the started-intent queue as it searches it.
 */
package com.tencent.gamehelper.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.XGPassThrough.PendingIntentHandleActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.advertisement.AdvertisementActivity;
import com.tencent.gamehelper.ui.game.AddGameActivity;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.update.UpdatedDialog;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.ui.window.BattleInfoGuideFragment;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.webview.WebViewFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Four bottom-tab buttons. By position, startShowsTheGameTabsAndOpensEach expects the titles
     * in this order and the fragments SlideMenuContentFragment, WebViewFragment,
     * BattleInfoGuideFragment and EmptyFragment. Button 12's target is read back through
     * GameMenuManager.
     */
    private static final String MENU = "[{\"buttonId\":11,\"type\":10010,\"name\":\"Home\"},"
            + "{\"buttonId\":12,\"type\":10003,\"name\":\"Web\",\"target\":\"http://127.0.0.1/page\"},"
            + "{\"buttonId\":13,\"type\":10022,\"name\":\"Battle\"},"
            + "{\"buttonId\":14,\"type\":19999,\"name\":\"Other\"}]";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Initialise first: the later setup and getGameId in linkOpensInformationDetail read from
        // the initialised app.
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        WelcomeActivity.isAppLaunched = true;
        // Each test starts a new server, so answers set with server.answer and the recorded
        // requests belong to that test only.
        server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        // A logged-in account; its userId "7" is what logoutReturnsToLauncher expects in the
        // /user/logout parameters.
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = "7";
        info.token = "tk";
        info.loginType = 2;
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        StorageManager.getInstance().initManual("7");
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_gameName = "Game";
        game.f_menu = true;
        game.f_menuConfig = MENU;
        game.f_slideConfig = "[{\"buttonId\":31,\"type\":10005,\"name\":\"Settings\","
                + "\"target\":\"com.tencent.gamehelper.ui.main.SetActivity\"}]";
        game.f_isSelected = true;
        // Clearing first means the drawer and tab counts asserted below see only this game, not
        // games that earlier tests stored, such as 10011 from drawerAddsAGame.
        GameStorage.getInstance().delAll();
        GameStorage.getInstance().add(game);
        // The current game's f_menuConfig and f_slideConfig are what the main screen turns into
        // tabs and drawer rows.
        AccountMgr.getInstance().setCurrentGame(20001, false);
    }

    @After
    public void tearDown() {
        // Main screens left alive would still hear later tests' events; the account is ours only.
        for (ActivityController<MainActivity> m : mains) {
            m.pause().stop().destroy();
        }
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        server.stop();
    }

    /**
     * Every MainActivity built by main() is recorded here, so tearDown can pause, stop and destroy
     * each one.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    private MainActivity main() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and findViewById works right away.
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(m);
        return m.get();
    }

    /**
     * Pulls intents off the activity's started-intent queue until one names cls; intents before it
     * are consumed and lost. Returns null if the queue runs dry, so a second call only sees
     * intents started after the first match.
     */
    private static Intent started(Activity from, Class<?> cls) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Each step sleeps 10 ms of real time so background threads, such as HTTP calls to the server,
     * can progress, then moves the paused main looper 50 ms forward. For example, idle(500) runs
     * 10 steps: about 100 ms real and 500 ms of looper time.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The server's button list becomes the bottom tabs; each opens the fragment of its type. */
    @Test
    public void startShowsTheGameTabsAndOpensEach() throws Exception {
        MainActivity main = main();
        // Gives the menu time to load from storage before the tab row is read.
        idle(500);
        RadioGroup tabs = main.findViewById(R.id.main_tab);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Only visible buttons count; any hidden slots in the RadioGroup are left out of the
            // title list.
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
                titles.add(((RadioButton) tabs.getChildAt(i)).getText().toString());
            }
        }
        assertEquals("[Home, Web, Battle, Other]", titles.toString());
        Class<?>[] expected = {SlideMenuContentFragment.class, WebViewFragment.class,
                BattleInfoGuideFragment.class, EmptyFragment.class};
        // Each tab is checked in turn; after 100 ms of looper time, the current tab's fragment
        // must be of the expected class and visible.
        for (int i = 0; i < expected.length; i++) {
            ((RadioButton) tabs.getChildAt(i)).setChecked(true);
            idle(100);
            BaseContentFragment shown = GameMenuManager.getInstance().getCurrentTab().fragment;
            assertEquals(expected[i], shown.getClass());
            assertTrue(shown.isVisible());
        }
        // The Web button's target from MENU survives parsing into the menu item for game 20001,
        // button 12.
        assertEquals("http://127.0.0.1/page", GameMenuManager.getInstance().findMenuItem(20001, 12).target);
    }

    /** A forced update whose dialog is declined closes the main screen. */
    @Test
    public void cancelledForcedUpdateExits() throws Exception {
        // Every /app/about request in this test gets an update marked force.
        server.answer("/app/about", "{\"result\":0,\"returnCode\":0,\"returnMsg\":\"\",\"data\":{\"update\":true,"
                + "\"force\":true,\"content\":\"2.0\",\"apkURL\":\"" + server.url() + "/app.apk\"}}");
        MainActivity main = main();
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Declining through the negative button must finish the main screen itself, not just close
        // the dialog.
        dialog.findViewById(R.id.btnNegative).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * A tencentgamehelper link with action 20001 for the build's game opens the information detail
     * it names. (A build without a channel comment is game 10014, AppInitializer's fallback.)
     */
    @Test
    public void linkOpensInformationDetail() throws Exception {
        int buildGame = AppInitializer.getInstance().getGameId();
        // A view link with action 20001, the build's own game id and iInfoId 5.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tencentgamehelper://open?action=20001&gameId=" + buildGame + "&iInfoId=5&redirect=0")));
        // Only create() runs; that is enough for the launcher to save the link in AppPrefs, which
        // the next assert checks.
        welcome.create();
        assertTrue(AppPrefs.getInstance().getString("KEY_START_APP_FROM_BROWSWER_CONFIG").contains("iInfoId=5"));
        welcome.destroy(); // a live launcher would hear later tests' start events
        // The main screen built next picks up the saved link on start.
        MainActivity main = main();
        idle(200);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Other activities may start first; they are skipped until InformationDetailActivity turns
        // up or the queue runs dry.
        while (next != null && !InformationDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
        // The detail bean's f_infoId comes from iInfoId=5 in the link.
        assertEquals(5, ((InformationBean) next.getSerializableExtra("information_detail_bean")).f_infoId);
    }

    /** A declined optional update waits: the next start within three days asks no more. */
    @Test
    public void declinedOptionalUpdateWaits() throws Exception {
        // Removing the delay key means no decline recorded by an earlier test can hide the first
        // dialog.
        AppPrefs.getInstance().remove("KEY_UPDATE_DELAY");
        server.answer("/app/about", "{\"result\":0,\"returnCode\":0,\"returnMsg\":\"\",\"data\":{\"update\":true,"
                + "\"force\":false,\"content\":\"2.0\",\"apkURL\":\"" + server.url() + "/app.apk\"}}");
        MainActivity main = main();
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The update is not forced, so declining closes the dialog but leaves the screen running.
        assertTrue(dialog instanceof UpdatedDialog && dialog.isShowing());
        dialog.findViewById(R.id.btnNegative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        // A second main screen in the same test, with no time passing between starts. Shown
        // dialogs add up across both starts, so a count of 1 means the second start asked nothing.
        main();
        idle(500);
        int asked = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            asked += shown instanceof UpdatedDialog ? 1 : 0;
        }
        assertEquals(1, asked);
    }

    /** The drawer lists the game's slide buttons; its settings entry opens the settings of that game. */
    @Test
    public void drawerSettingsEntryOpensSettings() throws Exception {
        MainActivity main = main();
        idle(300);
        ListView menu = main.findViewById(R.id.slide_left_main_new_list);
        // One row, from the single button 31 in f_slideConfig.
        assertEquals(1, menu.getCount());
        // The row view is built from the adapter and passed to performItemClick at position 0, as
        // a tap on the first entry would be.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent next = started(main, SetActivity.class);
        assertNotNull(next);
        // The settings intent carries the current game, 20001, under "game_ID".
        assertEquals(20001, next.getIntExtra("game_ID", 0));
    }

    /** The drawer's add-game tile opens the game choice; a game chosen there is sent and joins the drawer. */
    @Test
    public void drawerAddsAGame() throws Exception {
        // A second stored game that is not selected.
        GameItem other = new GameItem();
        other.f_gameId = 10011;
        other.f_gameName = "Other";
        GameStorage.getInstance().add(other);
        MainActivity main = main();
        idle(300);
        ViewGroup tiles = main.findViewById(R.id.tabContent);
        // Two tiles before the choice; the second one is the one that opens AddGameActivity.
        assertEquals(2, tiles.getChildCount());
        tiles.getChildAt(1).performClick();
        Intent next = started(main, AddGameActivity.class);
        assertNotNull(next);
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class, next).setup().get();
        ListView games = add.findViewById(R.id.game_list);
        // Row 1 is checked; the request checked below shows the chosen set sent as "20001|10011".
        games.setItemChecked(1, true);
        add.findViewById(R.id.game_select_ok).performClick();
        // Polls up to 300 rounds of idle(50) until a third tile appears. If none does, the tag
        // asserts below fail.
        for (int t = 0; t < 300 && tiles.getChildCount() < 3; t++) {
            idle(50);
        }
        assertTrue(add.isFinishing());
        // The new game's tile takes index 1, and the add tile moves to index 2 with the tag
        // "add_role".
        assertEquals(10011, tiles.getChildAt(1).getTag());
        assertEquals("add_role", tiles.getChildAt(2).getTag());
        boolean sent = false;
        for (StandInServer.Request r : server.requests()) {
            // ORed over every recorded request, so one matching /user/addgames call is enough.
            sent |= r.path.equals("/user/addgames") && "20001|10011".equals(r.params.get("gameIds"));
        }
        assertTrue(sent);
    }

    /** The settings' QR entry opens my QR code, which the screen asks the server for. */
    @Test
    public void settingsQrEntryFetchesMyCode() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.two_dimensioncode_item).performClick();
        Intent next = started(set, TwoDimensionCodeActivity.class);
        assertNotNull(next);
        // Building the QR activity from the settings intent is what sends /user/getqrcode.
        Robolectric.buildActivity(TwoDimensionCodeActivity.class, next).setup();
        idle(300);
        boolean asked = false;
        for (StandInServer.Request r : server.requests()) {
            asked |= r.path.equals("/user/getqrcode");
        }
        assertTrue(asked);
    }

    /** My QR code's share dialog: choosing QQ hands the share to QQ, which reports it done. */
    @Test
    public void qrCodeSharedToQq() throws Exception {
        TwoDimensionCodeActivity qr = Robolectric.buildActivity(TwoDimensionCodeActivity.class).setup().get();
        qr.findViewById(R.id.share_btn).performClick();
        GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_grid);
        // Clicks the third share target, at position 2. No view is passed; the test relies on the
        // dialog's item-click handling alone.
        targets.performItemClick(null, 2, 2);
        idle(100);
        assertEquals(qr.getString(R.string.share_done), ShadowToast.getTextOfLatestToast());
    }

    /** Cached ads open the ad page once: the page records a frequency-1 ad as shown. */
    @Test
    public void cachedAdOpensAdPageOnce() throws Exception {
        // A 4×4 bitmap is written to the cache directory, so the ad's image path points at a real
        // file.
        String image = RuntimeEnvironment.getApplication().getCacheDir() + "/ad.png";
        BitmapUtils.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), image, Bitmap.CompressFormat.PNG);
        // Clearing the once-flag for game 20001 and button 51 makes the first event count as a
        // first showing.
        AppPrefs.getInstance().remove("ADVERTISEMENT_ONCE_20001_51");
        AppPrefs.getInstance().putString(AppPrefs.advertisementJsonKey,
                "[{\"buttonId\":51,\"sAdvertisementUrl\":\"" + image + "\"}]");
        MainActivity main = main();
        // Posting SHOW_ADVERTISEMENT with game 20001 makes the main screen start the ad page.
        EventCenter.getInstance().post(EventId.SHOW_ADVERTISEMENT, 20001);
        idle(200);
        Intent ads = started(main, AdvertisementActivity.class);
        assertNotNull(ads);
        // Building the page from the intent is what sets the once-flag asserted next.
        AdvertisementActivity page = Robolectric.buildActivity(AdvertisementActivity.class, ads).setup().get();
        assertFalse(page.isFinishing());
        assertTrue(AppPrefs.getInstance().getBoolean("ADVERTISEMENT_ONCE_20001_51"));
        // A second post must start nothing. started() returns null because the earlier ad intent
        // was already consumed and no new one arrived.
        EventCenter.getInstance().post(EventId.SHOW_ADVERTISEMENT, 20001);
        idle(200);
        assertNull(started(main, AdvertisementActivity.class));
    }

    /** An alarm's notification tapped while the app is not running starts it, and the main screen opens its page. */
    @Test
    public void alarmNotificationOpensItsPageAfterStart() throws Exception {
        // The only running task belongs to another package, so the app looks as if it is not
        // running.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.baseActivity = new ComponentName("other.app", "other.app.Main");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(other));
        // The tap carries the action name and an intent URI whose component is SetActivity.
        Intent tap = new Intent().putExtra("key_pendingintent_service_action", "ACTION_ALARMWEBVIEW")
                .putExtra("key_pendingintent_service_intent",
                        "intent:#Intent;component=com.tencent.gamehelper/com.tencent.gamehelper.ui.main.SetActivity;end");
        PendingIntentHandleActivity handler = Robolectric.buildActivity(PendingIntentHandleActivity.class, tap).create().get();
        // With the app not running, the handler starts the launcher instead of the page.
        assertNotNull(started(handler, WelcomeActivity.class));
        // A main screen built afterwards must start SetActivity, so the page is carried from the
        // handler to the main screen.
        MainActivity main = main();
        assertNotNull(started(main, SetActivity.class));
    }

    /** Signing out in the settings tells the server and returns to the launcher screen. */
    @Test
    public void logoutReturnsToLauncher() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.tgt_btn_logout).performClick();
        idle(100);
        // The sign-out confirmation is a dialog fragment found by its tag.
        CustomDialogFragment confirm = (CustomDialogFragment) set.getSupportFragmentManager().findFragmentByTag("tgt_logout_dialog");
        // The right button confirms the sign-out.
        confirm.getView().findViewById(R.id.right_btn).performClick();
        idle(300);
        Intent next = shadowOf(set).getNextStartedActivity();
        // Skips any other started activities until WelcomeActivity is found.
        while (next != null && !WelcomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(set).getNextStartedActivity();
        }
        assertNotNull(next);
        boolean told = false;
        for (StandInServer.Request r : server.requests()) {
            // The user id sent must be the "7" from setUp.
            told |= r.path.equals("/user/logout") && "7".equals(r.params.get("userId"));
        }
        assertTrue(told);
    }
}
