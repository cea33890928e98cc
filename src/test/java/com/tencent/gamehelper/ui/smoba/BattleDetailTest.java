package com.tencent.gamehelper.ui.smoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.smoba.data.BattleData;
import com.tencent.gamehelper.ui.smoba.share.ImageShareActivity;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

/**
 * One battle's detail, opened the way a battle list row opens it, with the server stand-in
 * answering; then its share button.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleDetailTest {
    /**
     * The single request path used for both the registered answers and the lookup in sent().
     */
    private static final String PATH = "/play/getsmobabattledetail";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        // The same user id "1001" is used for storage on the next lines.
        AppPrefs.getInstance().putString("user_id", "1001");
        AppPrefs.getInstance().putString("token", "tk");
        StorageManager.getInstance().initManual("1001");
        WelcomeActivity.isAppLaunched = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until done holds (answers come from the network threads). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1500 rounds of a 10 ms sleep plus a run of the main looper's pending tasks, ending
        // as soon as done holds.
        for (int i = 0; i < 1500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is asserted again, so a timeout fails here instead of at a later, less
        // clear check.
        assertTrue(done.call());
    }

    private static String player(String name, int self) {
        return "{\"roleName\":\"" + name + "\",\"isSelf\":" + self + ",\"killCnt\":3,\"deadCnt\":1,\"assistCnt\":2,"
                + "\"totalHurtPercent\":0.25,\"finalEquipmentInfo\":[{\"equId\":11}],"
                + "\"heroScoreGrade\":[{\"name\":\"Push\",\"base\":60,\"letter\":\"a\"}]}";
    }

    /**
     * Opens the screen as a battle row does, and lets the stand-in's answer come in before the
     * pages' first layout (the window is shown only once answered holds).
     */
    private BattleDetailActivity open(Predicate<BattleDetailActivity> answered) throws Exception {
        // A plain activity serves as the launch source, so its shadow captures the intent launch()
        // starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The test later expects 101 to be sent as gameSvrId and 303 as gameSeq.
        BattleDetailActivity.launch(from, 20001, 7, 101, 202, 303, 4);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<BattleDetailActivity> controller = Robolectric.buildActivity(BattleDetailActivity.class, intent)
                .create().start().postCreate(null).resume();
        waitFor(() -> answered.test(controller.get()));
        return controller.visible().get();
    }

    /**
     * Returns the first recorded request to the battle path, or null if none has arrived yet.
     */
    private StandInServer.Request sent() {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(PATH)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Returns null until a SmobaBattleFragment exists and has created its view, so waitFor can
     * poll it safely.
     */
    private static ListView battleList(BattleDetailActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SmobaBattleFragment && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /** The battle's players, my own first, under the match header; shared as an image. */
    @Test
    public void battleShownAndShared() throws Exception {
        server.answer(PATH, "{\"result\":0,\"returnCode\":0,\"data\":{\"eventtime\":\"12-01 20:00\",\"usedtime\":18,"
                + "\"mapName\":\"Canyon\",\"myPlayCamp\":\"red\",\"heroUrl\":\"http://h/*\",\"equipmentUrl\":\"http://e/*.png\","
                + "\"dataBlue\":{\"killCnt\":9},\"dataRed\":{\"killCnt\":4},"
                + "\"acntcampBlue\":[" + player("B1", 0) + "," + player("B2", 0) + "],"
                + "\"acntcampRed\":[" + player("R1", 0) + "," + player("Me", 1) + "]}}");
        // Waits until the answer is parsed into players.
        final BattleDetailActivity activity = open(a -> !a.getPlayers().isEmpty());
        // Five rows: the match header at 0 and then the four players, with Me at item 1 although
        // it is listed last in the red camp.
        waitFor(() -> battleList(activity) != null && battleList(activity).getAdapter() != null
                && battleList(activity).getAdapter().getCount() == 5);

        StandInServer.Request request = sent();
        assertEquals("303", request.params.get("gameSeq"));
        assertEquals("101", request.params.get("gameSvrId"));
        ListView list = battleList(activity);
        // The header shows the battle's mapName.
        assertEquals("Canyon", ((TextView) list.findViewById(R.id.tv_match_type)).getText().toString());
        assertEquals("Me", ((BattleData) list.getAdapter().getItem(1)).gamerData.roleName);
        assertEquals("http://e/11.png", ((BattleData) list.getAdapter().getItem(1)).gamerData.equipList.get(0).icon);

        // The second page: each player's share of his team's damage.
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> true);
        ListView performance = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The ListView comes from the performance page selected just above; its view is
            // expected to exist once that page is current.
            if (f instanceof BattlePeformanceFragment) {
                performance = (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        // All four players of both camps are listed.
        assertEquals(4, performance.getCount());
        // Row 0 is built straight from the adapter: Me comes first, with 0.25 shown as "25.0%".
        View me = performance.getAdapter().getView(0, null, performance);
        assertEquals("Me", ((TextView) me.findViewById(R.id.itemName)).getText().toString());
        assertEquals("25.0%", ((TextView) me.findViewById(R.id.itemTotalOutputPercent)).getText().toString());

        activity.findViewById(R.id.viewShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent must point at a non-empty image file already written.
        assertTrue(new File(share.getStringExtra("IMG_FILE_PATH_DATA")).length() > 0);
        ImageShareActivity shareScreen = Robolectric.buildActivity(ImageShareActivity.class, share).setup().get();
        assertEquals("我的表现", ((TextView) shareScreen.findViewById(R.id.oneshare_title)).getText().toString());
        // Six share targets are expected in the grid.
        assertEquals(6, ((GridView) shareScreen.findViewById(R.id.share_grid)).getAdapter().getCount());
    }

    /** A role whose id is past the int range asks for the battle under that id. */
    @Test
    public void longRoleIdAskedFor() throws Exception {
        // A refused answer is enough here; only the request's parameters are checked.
        server.answer(PATH, "{\"result\":0,\"returnCode\":-1}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so an int would overflow; the id
        // must be sent as the full decimal.
        BattleDetailActivity.launch(from, 20001, 3000000000L, 101, 202, 303, 4);
        Robolectric.buildActivity(BattleDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        waitFor(() -> sent() != null);
        assertEquals("3000000000", sent().params.get("roleId"));
    }

    /** A refused request shows no players. */
    @Test
    public void refusedRequestShowsNothing() throws Exception {
        server.answer(PATH, "{\"result\":0,\"returnCode\":-1,\"returnMsg\":\"no battle\"}");
        // The predicate waits only for the request; the 30 extra rounds below let the refusal be
        // handled before the check.
        BattleDetailActivity activity = open(a -> sent() != null);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.getPlayers().isEmpty());
    }

    /** With uneven camps each player gets his own camp's team stats. */
    @Test
    public void unevenCampsKeepEachPlayersTeam() throws Exception {
        // Blue has one player (Me) and red three, so a player's team stats cannot be found by a
        // shared index.
        server.answer(PATH, "{\"result\":0,\"returnCode\":0,\"data\":{\"myPlayCamp\":\"blue\",\"equipmentUrl\":\"http://e/*.png\","
                + "\"dataBlue\":{\"killCnt\":9},\"dataRed\":{\"killCnt\":4},\"acntcampBlue\":[" + player("Me", 1) + "],"
                + "\"acntcampRed\":[" + player("R1", 0) + "," + player("R2", 0) + "," + player("R3", 0) + "]}}");
        BattleDetailActivity activity = open(a -> !a.getPlayers().isEmpty());
        // Index 1 is R1, so its kill count must be red's 4, not blue's 9.
        assertEquals("R1", activity.getPlayers().get(1).gamerData.roleName);
        assertEquals(4, activity.getPlayers().get(1).teamInfoData.killCount);
    }

    /** A battle in which no player is flagged as me shows no players, and the screen stays. */
    @Test
    public void battleWithoutMeShowsNothing() throws Exception {
        // Neither player sets the self flag, and both team stat objects are empty.
        server.answer(PATH, "{\"result\":0,\"returnCode\":0,\"data\":{\"myPlayCamp\":\"blue\",\"equipmentUrl\":\"http://e/*.png\","
                + "\"dataBlue\":{},\"dataRed\":{},\"acntcampBlue\":[" + player("B1", 0) + "],\"acntcampRed\":[" + player("R1", 0) + "]}}");
        BattleDetailActivity activity = open(a -> sent() != null);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.getPlayers().isEmpty());
    }
}
