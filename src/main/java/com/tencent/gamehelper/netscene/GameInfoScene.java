/*
 * On a good answer with a data object, data.param is written to the stored game row. It is also
 * written to the in-memory current game when that is a separate object for the same game. Then
 * data.users become AppContacts and are saved as one list. saveUsers is package-visible, and
 * GameNoticeScene reuses it for its own users array.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.storage.GameStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the signed-in user's view of a game: data.param (the game's settings, e.g. friendReq)
 * goes to the stored game, and data.users (the app users shown on the contact pages) are stored
 * as AppContacts.
 */
public class GameInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    private int gameId;

    public GameInfoScene(int gameId) {
        this.gameId = gameId;
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        // Account info is read when the scene is built and must not be null at that point.
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("gameId", gameId);
    }

    @Override
    protected String getUrl() {
        return "/game/gameinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject resp) {
        JSONObject data = resp != null ? resp.optJSONObject("data") : null;
        if (errType == 0 && errCode == 0 && data != null) {
            if (data.has("param")) {
                GameItem game = GameStorage.getInstance().getItemByGameId(gameId);
                if (game != null) {
                    game.f_param = data.optString("param");
                    GameStorage.getInstance().update(game);
                }
                GameItem current = AccountMgr.getInstance().getCurrentGameInfo();
                // The current game can be a different object from the row just read from storage.
                // Setting its param too lets readers of getCurrentGameInfo see the new settings,
                // and the id check leaves another game's settings untouched.
                if (current != null && current != game && current.f_gameId == gameId) {
                    current.f_param = data.optString("param");
                }
            }
            // Users are saved even when the answer has no param.
            saveUsers(data.optJSONArray("users"));
        }
        return 0;
    }

    /** Stores the app users of a list ({"userId", "nickname", "avatar", ...} each). */
    static void saveUsers(JSONArray users) {
        if (users == null) {
            return;
        }
        List<AppContact> contacts = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            AppContact contact = AppContact.initFromJson(users.optJSONObject(i));
            // Entries for which initFromJson gives null are skipped, and the remaining entries are
            // still saved.
            if (contact != null) {
                contacts.add(contact);
            }
        }
        // When no contact is built, storage is not called.
        if (contacts.size() > 0) {
            AppContactStorage.getInstance().addOrUpdateList(contacts);
        }
    }
}
