/*
 * Follows one path, from the helper tab's start button to a floating battle window, in a single
 * Robolectric test. It sets up storage for user "16016", a stub server whose battle answer has one
 * player in each camp, stored role 42 of game 20001, an installed game package and the
 * game_player_info flag. Clicking start_game starts HelperService, which a ServiceController then
 * runs. The AIDL game-state service is told the game's state and start, and the service intent
 * that this starts is fed to HelperService as a second command. The test waits for a new window
 * view, then checks the openid the server was asked with and the names in the window's first list
 * row.
 */
package com.tencent.gamehelper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.game.pluginmanager.GameContext;
import com.tencent.game.pluginmanager.service.AIDLRemoteService;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryFragment;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamesdk.plugin.aidl.IGameStateService;
import com.tencent.honor_img.AuxiliaryConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BattleWindowTest {

    /**
     * The helper tab starts the game and HelperService; when the game reports its start, the open id
     * reaches HelperService, which asks the server for the battle and floats both camps over the game.
     */
    @Test
    public void gameStartFloatsTheBattle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.getInstance().init(app);
        StorageManager.getInstance().initManual("16016");
        StandInServer server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        server.answer("/play/getsmobabattleinfo", "{\"result\":0,\"returnCode\":0,\"data\":{\"getBtType\":1,"
                + "\"timeSpan\":600,\"camp1\":[{\"roleId\":42,\"roleName\":\"Me\",\"winRate\":\"55%\",\"isHide\":0}],"
                + "\"camp2\":[{\"roleId\":7,\"roleName\":\"Foe\",\"winRate\":\"40%\",\"isHide\":0}]}}");
        AppPrefs.getInstance().putInt("getInfoType", 1);
        Role role = new Role();
        role.f_gameId = 20001;
        role.f_roleId = 42;
        RoleStorage.getInstance().addOrUpdate(role);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.tencent.tmgp.sgame";
        game.versionCode = 14010112;
        // Without an installed package, the start button reports that the game is missing (see
        // AuxiliaryFragmentTest) instead of starting anything.
        shadowOf(app.getPackageManager()).installPackage(game);
        AuxiliaryConfig.putConfigFlag(app, "game_player_info", true);

        WelcomeActivity.isAppLaunched = true;
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AuxiliaryFragment tab = new AuxiliaryFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.getView().findViewById(R.id.start_game).performClick();
        // Takes the service intent the click started and runs HelperService on it: create, then
        // onStartCommand with flags 0 and start id 1.
        ServiceController<HelperService> helper = Robolectric.buildService(HelperService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        MainApplication.getMainApplication().gGameContext = new GameContext();
        AIDLRemoteService remote = Robolectric.buildService(AIDLRemoteService.class).create().get();
        // Binds through the service's own onBind. In the same process, asInterface returns the
        // local stub, so the calls below reach the service directly.
        IGameStateService sdk = IGameStateService.Stub.asInterface(remote.onBind(new Intent()));
        // The first argument carries game id 20001 and role id 42 separated by '|'. "open42" is
        // the open id that must reach HelperService.
        sdk.notifyGameState("20001|zone|42", "open42", true);
        sdk.notifyGameStart("20001|zone|42", "players");
        shadowOf(Looper.getMainLooper()).idle();
        // The service intent started as a result of the game-start report; its openId extra must
        // hold the id passed in notifyGameState.
        Intent fromGame = shadowOf(app).getNextStartedService();
        assertEquals("open42", fromGame.getStringExtra("openId"));
        // Delivers that intent to the already created HelperService as a second command, with
        // start id 2.
        helper.withIntent(fromGame).startCommand(0, 2);

        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Counts the window views first, so the loop can wait for one more. That is up to 1500
        // rounds of 10 ms, with the main looper idled each round.
        int before = wm.getViews().size();
        for (int i = 0; i < 1500 && wm.getViews().size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle lets work posted along with the window's addition run before the window is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        StandInServer.Request asked = null;
        // Keeps the last recorded request to the battle path, because the server may also have
        // received other requests.
        for (StandInServer.Request r : server.requests()) {
            asked = r.path.equals("/play/getsmobabattleinfo") ? r : asked;
        }
        assertEquals("open42", asked.params.get("openid"));
        // The window added during the wait is the view at index before.
        View window = wm.getViews().get(before);
        // The window is measured and laid out at 800x600 so that the ListView creates its row
        // views; without a layout pass, getChildAt(0) has no child to return.
        window.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 800, 600);
        ListView list = window.findViewById(R.id.lv_battle);
        // One row that pairs the single player of each camp.
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        // Both camps side by side (which side is the player's is left to the window).
        String names = ((TextView) row.findViewById(R.id.tv_rival_name)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tv_we_name)).getText();
        assertTrue(names, names.equals("Me|Foe") || names.equals("Foe|Me"));
    }
}
