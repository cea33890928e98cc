/*
 * Sends the account's userId and token with gameId and a withRoles flag. On a good answer, each
 * object in data.users becomes an AppFriendShip owned by the signed-in user, with the answer's
 * type and its position as order. The rows are added or updated one by one in
 * AppFriendShipStorage.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the signed-in user's relations in a game (friends, strangers he talked to, blacklist:
 * data.users = [{"userId", "type"}], type as in AppFriendShip.f_type) and stores them, so the
 * pages asking AppFriendShipManager see the server's view. withRoles false leaves out the roles of
 * those users.
 */
public class GameRoleListScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    private long selfUserId;

    public GameRoleListScene(int gameId) {
        // With only a game id, the roles are asked for as well.
        this(gameId, true);
    }

    public GameRoleListScene(int gameId, boolean withRoles) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("gameId", gameId);
        // true is sent as 1 and false as 0.
        params.put("withRoles", withRoles ? 1 : 0);
        // Parsed once, so every relation stored from this answer gets the same owner id.
        selfUserId = JsonUtils.parseLong(account.userId);
    }

    @Override
    protected String getUrl() {
        return "/game/gamerolelist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject resp) {
        JSONObject data = resp != null ? resp.optJSONObject("data") : null;
        JSONArray users = data != null ? data.optJSONArray("users") : null;
        // A missing data object or users array makes this a no-op even when both codes are 0.
        if (errType == 0 && errCode == 0 && users != null) {
            List<AppFriendShip> ships = new ArrayList<>();
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.optJSONObject(i);
                if (user != null) {
                    AppFriendShip ship = new AppFriendShip();
                    ship.f_userId = JsonUtils.getLong(user, "userId");
                    ship.f_belongToUserId = selfUserId;
                    ship.f_type = user.optInt("type");
                    // The order is the index in the answer, counting entries that are skipped:
                    // with users [A, 5, B], the number 5 gives no object, so A gets order 0 and B
                    // gets order 2.
                    ship.f_order = i;
                    ships.add(ship);
                }
            }
            // Rows are written only after the whole list is built, with one addOrUpdate call for
            // each row.
            for (AppFriendShip ship : ships) {
                AppFriendShipStorage.getInstance().addOrUpdate(ship);
            }
        }
        return 0;
    }
}
