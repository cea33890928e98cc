package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the entries of one page button (the Discover tab) for the user's role in a game. The
 * answer's "data" array replaces the button's entry in the stored game config (a JSON object keyed
 * by the button id), so the page redraws through the game modify event.
 */
public class RoleInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    private int gameId;
    private int buttonId;

    public RoleInfoScene(int gameId, int buttonId) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        if (account != null) {
            params.put("userId", account.userId);
            params.put("token", account.token);
        }
        params.put("gameId", gameId);
        params.put("buttonId", buttonId);
        this.gameId = gameId;
        this.buttonId = buttonId;
    }

    @Override
    protected String getPath() {
        return "/game/roleinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String msg, JSONObject resp) {
        JSONArray entries = resp == null ? null : resp.optJSONArray("data");
        if (errType != 0 || errCode != 0 || entries == null) {
            return -1;
        }
        GameItem game = GameStorage.getInstance().getItemByGameId(gameId);
        if (game == null) {
            return -1;
        }
        JSONObject config;
        try {
            config = game.f_gameConfig == null || game.f_gameConfig.isEmpty() ? new JSONObject() : new JSONObject(game.f_gameConfig);
        } catch (JSONException e) {
            config = new JSONObject();
        }
        try {
            config.put(String.valueOf(buttonId), entries);
        } catch (JSONException e) {
            return -1;
        }
        game.f_gameConfig = config.toString();
        GameStorage.getInstance().update(game);
        return 0;
    }
}
