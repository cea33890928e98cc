/*
 * Checks that RoleInfoScene writes the server's entry list into a stored game's f_gameConfig JSON,
 * under the button key the scene was built with. The test sets up the app and the storage of user
 * "7", seeds game 20904 with arrays under keys "21" and "22", and answers /game/roleinfo from the
 * stub server. It reads the config back after each send. send queues the scene with a listener
 * that only raises a flag, then polls the main looper for up to about 5 seconds.
 */
package com.tencent.gamehelper.netscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RoleInfoSceneTest {

    /**
     * The Discover button's entries from the server replace that button's part of the stored game
     * config and leave the other buttons' parts; a failed answer changes nothing.
     */
    @Test
    public void entriesReplaceOnlyTheirButton() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StorageManager.getInstance().initManual("7");
        // No data folder is passed; the replies this test relies on are the ones set through
        // server.answer.
        StandInServer server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        GameItem game = new GameItem();
        game.f_gameId = 20904;
        game.f_gameConfig = "{\"21\":[{\"name\":\"old\"}],\"22\":[{\"name\":\"kept\"}]}";
        GameStorage.getInstance().addOrUpdate(game);

        server.answer("/game/roleinfo", "{\"result\":0,\"returnCode\":0,\"data\":[{\"name\":\"new\"}]}");
        // Arguments are the game id and the button key. The success answer should turn "21" into
        // [{"name":"new"}] while "22" keeps [{"name":"kept"}].
        send(new RoleInfoScene(20904, 21));
        JSONObject config = new JSONObject(GameStorage.getInstance().getItemByGameId(20904).f_gameConfig);
        assertEquals("new", config.getJSONArray("21").getJSONObject(0).getString("name"));
        assertEquals("kept", config.getJSONArray("22").getJSONObject(0).getString("name"));

        // returnCode 5 is a non-zero code. Sending it for button 22 must leave that button's
        // "kept" entry in place, even though data is an empty array.
        server.answer("/game/roleinfo", "{\"result\":0,\"returnCode\":5,\"data\":[]}");
        send(new RoleInfoScene(20904, 22));
        // The config is read from local storage, so the server can stop before the read.
        server.stop();
        config = new JSONObject(GameStorage.getInstance().getItemByGameId(20904).f_gameConfig);
        assertEquals("kept", config.getJSONArray("22").getJSONObject(0).getString("name"));
    }

    private static void send(BaseNetScene scene) throws InterruptedException {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals and must still change the flag.
        final boolean[] done = {false};
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String msg, JSONObject resp, Object tag) {
                done[0] = true;
            }
        });
        NetSceneQueue.getInstance().addScene(scene);
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }
}
