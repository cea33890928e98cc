/*
 * Follows the app's start under Robolectric: the launcher with and without a saved session, plus
 * the login, game selection, settings and reminder dialog screens, all against a StandInServer
 * whose URL becomes the API base. setUp clears the saved-session preference keys, so a test has a
 * session only if it calls cacheSession, which writes those keys and stores one selected game.
 * next advances the main looper and drains the intents an activity has started until one for the
 * wanted class appears; the test then builds that screen itself from the intent. Launchers built
 * through launch are torn down after each test and the account info is cleared.
 */
package com.tencent.gamehelper.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.game.GameSelectActivity;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.SetActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.view.DialogActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StandInServer;

/** The start: launcher with a cached account, a fresh sign-in, a sign-in the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        // These are the session keys cacheSession writes, apart from CURRENT_VERSION. Clearing
        // them means a launch finds no saved session unless the test caches one.
        for (String key : new String[]{"token", "user_id", "account_name", "WX_AUTH_CODE", "g_last_login_account_type"}) {
            AppPrefs.getInstance().remove(key);
        }
    }

    @After
    public void tearDown() {
        // A launcher left alive would still hear the next test's start events.
        for (ActivityController<WelcomeActivity> w : welcomes) {
            w.pause().stop().destroy();
        }
        // Leaves no account info set for the next test.
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        server.stop();
    }

    /**
     * An instance field, so it holds only the launchers built in the current test.
     */
    private final List<ActivityController<WelcomeActivity>> welcomes = new ArrayList<>();

    private WelcomeActivity launch() {
        ActivityController<WelcomeActivity> w = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcomes.add(w);
        return w.get();
    }

    /**
     * Up to 40 rounds. Each round sleeps 10 ms, advances the main looper 100 ms, then drains every
     * intent a has started so far. Intents for other classes are dropped; the first for cls is
     * returned, or null after all rounds (4 s of looper time) if none appeared.
     */
    private static Intent next(Activity a, Class<?> cls) throws InterruptedException {
        for (int t = 0; t < 40; t++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Writes the saved-session preferences for userId: token tk, account type 2, an auth code and
     * the running app's version code. It then opens that user's storage with a single selected
     * game, 20001.
     */
    private static void cacheSession(String userId) {
        AppPrefs p = AppPrefs.getInstance();
        p.putString("token", "tk");
        p.putString("user_id", userId);
        p.putString("account_name", userId);
        p.putInt("g_last_login_account_type", 2);
        p.putString("WX_AUTH_CODE", "code");
        p.putInt("CURRENT_VERSION", DeviceInfo.getInstance().getAppVersionCode());
        StorageManager.getInstance().initManual(userId);
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_gameName = "Game";
        game.f_isSelected = true;
        GameStorage.getInstance().delAll();
        GameStorage.getInstance().add(game);
    }

    /** A splash picture the last start cached shows on the launcher (decoded from its file, as on a device). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cachedSplashPictureShows() throws Exception {
        // A 40 by 20 bitmap is saved as a PNG at the cache dir path plus the splash file name.
        // Reading width 40 back from the logo shows the drawable came from this file.
        BitmapUtils.saveBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888),
                RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath() + AppConfig.splashScreenFileName,
                Bitmap.CompressFormat.PNG);
        // The splash JSON preference is set alongside the file.
        AppPrefs.getInstance().putString(AppPrefs.splashScreenJsonKey, "{\"buttonId\":1}");
        WelcomeActivity welcome = launch();
        ImageView logo = welcome.findViewById(R.id.tgt_id_welcome_logo);
        assertEquals(40, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }

    /** A saved WeChat session and a chosen game go straight to the main screen, re-sending the login. */
    @Test
    public void cachedAccountOpensMain() throws Exception {
        cacheSession("1701");
        WelcomeActivity welcome = launch();
        assertNotNull(next(welcome, MainActivity.class));
        boolean sent = false;
        for (StandInServer.Request r : server.requests()) {
            // Any recorded /user/login request counts.
            sent |= r.path.equals("/user/login");
        }
        assertTrue(sent);
    }

    /** On the first sign-in the server's game clocks become alarms that open the reminder screen. */
    @Test
    public void firstLoginSchedulesGameClockReminders() throws Exception {
        // Clock times are in seconds: now plus 3600, one hour ahead, with a deadline 600 seconds
        // later. The alarm is expected at that time in milliseconds, at * 1000.
        long at = System.currentTimeMillis() / 1000 + 3600;
        server.answer("/game/getgameclock", "{\"result\":0,\"returnCode\":0,\"returnMsg\":\"\",\"data\":[{\"clockId\":9,"
                + "\"time\":" + at + ",\"deadline\":" + (at + 600) + ",\"type\":0,\"title\":\"Boss\",\"content\":\"At eight\"}]}");
        cacheSession("1704");
        // Stores a contact for user 1704, the cached session's user.
        AppContact me = new AppContact();
        me.f_userId = 1704;
        AppContactStorage.getInstance().add(me);
        // With firstLogin removed, the launch counts as a first sign-in, the case in which the
        // clocks should be turned into alarms.
        AppPrefs.getInstance().remove("firstLogin");
        WelcomeActivity welcome = launch();
        assertNotNull(next(welcome, MainActivity.class));
        AlarmManager alarms = (AlarmManager) welcome.getSystemService(Context.ALARM_SERVICE);
        // Polls up to 40 rounds of 50 ms sleep and 100 ms looper time until an alarm is scheduled.
        for (int t = 0; t < 40 && shadowOf(alarms).getScheduledAlarms().isEmpty(); t++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(at * 1000, alarm.getTriggerAtMs());
        // The alarm's PendingIntent holds the intent it would fire. Building DialogActivity from
        // it shows the reminder with the clock's title.
        DialogActivity reminder = Robolectric.buildActivity(DialogActivity.class,
                shadowOf(alarm.operation).getSavedIntent()).setup().get();
        assertEquals("Boss", ((TextView) reminder.findViewById(R.id.dialog_title)).getText().toString());
    }

    /** A screen opened in a fresh process rebuilds the saved session; a logout broadcast closes it. */
    @Test
    public void screenRebuildsSessionAndClosesOnLogout() throws Exception {
        cacheSession("1705");
        // False mimics a process in which nothing has launched yet. The asserts below show that
        // SetActivity then rebuilds the account and current game from the cached session and sets
        // the flag to true.
        WelcomeActivity.isAppLaunched = false;
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertFalse(set.isFinishing());
        assertTrue(WelcomeActivity.isAppLaunched);
        assertEquals("1705", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        assertEquals(20001, AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
        set.sendBroadcast(new Intent(BaseActivity.ACTION_LOGOUT));
        // Runs the main looper so the logout broadcast is delivered before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(set.isFinishing());
    }

    /** An account that follows no game chooses one; once the server has it, the main screen opens. */
    @Test
    public void accountWithoutGameChoosesOne() throws Exception {
        // %s is filled with the game's isSelected flag: false for the first initdata answer, true
        // after the user picks the game.
        String init = "{\"result\":0,\"returnCode\":0,\"returnMsg\":\"\",\"data\":{\"games\":[{\"gameId\":20001,"
                + "\"gameName\":\"Game\",\"isSelected\":%s}]}}";
        server.answer("/user/initdata", String.format(init, "false"));
        cacheSession("1706");
        // Drops the game cacheSession stored, so the account follows none.
        GameStorage.getInstance().delAll();
        WelcomeActivity welcome = launch();
        Intent ask = next(welcome, GameSelectActivity.class);
        assertNotNull(ask);
        GameSelectActivity select = Robolectric.buildActivity(GameSelectActivity.class, ask).setup().get();
        ((ListView) select.findViewById(R.id.game_list)).setItemChecked(0, true);
        // The answer is switched before OK is pressed, so the initdata request after the choice
        // reports the game as selected.
        server.answer("/user/initdata", String.format(init, "true"));
        select.findViewById(R.id.game_select_ok).performClick();
        // Waits up to 40 rounds for the selection screen to finish.
        for (int t = 0; t < 40 && !select.isFinishing(); t++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The selection screen was built separately, so its result is handed to the launcher by
        // hand as the result for the ask intent. The launcher then opens the main screen.
        shadowOf(welcome).receiveResult(ask, Activity.RESULT_OK, null);
        assertNotNull(next(welcome, MainActivity.class));
        boolean added = false;
        for (StandInServer.Request r : server.requests()) {
            // addgames must carry the checked game's id, 20001, as gameIds.
            added |= r.path.equals("/user/addgames") && "20001".equals(r.params.get("gameIds"));
        }
        assertTrue(added);
    }

    /** No saved session: the launcher asks for a sign-in, which saves the server's session. */
    @Test
    public void freshStartSignsIn() throws Exception {
        // The login answer gives token t2 and user 1702; the finished login screen must return the
        // user and save the token.
        server.answer("/user/login", "{\"result\":0,\"returnCode\":0,\"returnMsg\":\"\",\"data\":"
                + "{\"token\":\"t2\",\"userId\":\"1702\",\"nickname\":\"Ann\"}}");
        WelcomeActivity welcome = launch();
        Intent ask = next(welcome, LoginActivity.class);
        assertNotNull(ask);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("1702");
        ((EditText) login.findViewById(R.id.login_password)).setText("pw");
        // login_qq is the button that sends the entered account and password.
        login.findViewById(R.id.login_qq).performClick();
        for (int t = 0; t < 40 && !login.isFinishing(); t++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result intent carries the server's userId, and the token preference becomes t2.
        assertEquals("1702", shadowOf(login).getResultIntent().getStringExtra("userId"));
        assertEquals("t2", AppPrefs.getInstance().getString("token"));
    }

    /** A refused sign-in shows the server's reason and stays on the sign-in screen. */
    @Test
    public void refusedLoginShowsError() throws Exception {
        // result 0 with returnCode -1 counts as a refusal; returnMsg is the text the error view
        // must show.
        server.answer("/user/login", "{\"result\":0,\"returnCode\":-1,\"returnMsg\":\"Ticket expired\"}");
        // Built without an intent, directly rather than through the launcher.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("1703");
        ((EditText) login.findViewById(R.id.login_password)).setText("pw");
        login.findViewById(R.id.login_qq).performClick();
        TextView error = login.findViewById(R.id.login_error);
        // Waits up to 40 rounds for the error view to become visible.
        for (int t = 0; t < 40 && error.getVisibility() != View.VISIBLE; t++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Ticket expired", error.getText().toString());
        assertFalse(login.isFinishing());
    }
}
