/*
 * Fetches the role card for one game role. The constructors chain, and most end in the
 * two-argument form, which sends the current account's user id and token. Optional ids and the API
 * version are added only when meaningful. On success with a response, onResult stores the raw JSON
 * as a RoleCard and copies "roleIcon" onto the cached Role when that role is known. saveToStorage
 * defaults to true and only the boolean constructors change it.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.storage.RoleCardStorage;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleCardScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    private boolean saveToStorage;
    private int gameId;
    private long roleId;

    public RoleCardScene(int gameId, long roleId) {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        this.gameId = gameId;
        this.roleId = roleId;
        saveToStorage = true;
    }

    /**
     * The user id is given by the caller, and no token is sent.
     */
    public RoleCardScene(String userId, int gameId, long roleId) {
        params.put("userId", userId);
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        this.gameId = gameId;
        this.roleId = roleId;
        saveToStorage = true;
    }

    public RoleCardScene(int gameId, long roleId, int apiVersion) {
        // myRoleId 0 means the parameter is left out.
        this(gameId, roleId, 0, apiVersion);
    }

    public RoleCardScene(int gameId, long roleId, long myRoleId, int apiVersion) {
        this(gameId, roleId, myRoleId, apiVersion, 0);
    }

    public RoleCardScene(int gameId, long roleId, long myRoleId, int apiVersion, long friendUserId) {
        this(gameId, roleId);
        // myRoleId and friendUserId are sent only when positive, so the -1 passed at 811 is
        // dropped. apiVersion is sent only when it is 2 or higher.
        if (myRoleId > 0) {
            params.put("myRoleId", myRoleId);
        }
        if (apiVersion >= 2) {
            params.put("apiVersion", apiVersion);
        }
        if (friendUserId > 0) {
            params.put("friendUserId", friendUserId);
        }
    }

    public RoleCardScene(int gameId, long roleId, int apiVersion, boolean saveToStorage) {
        this(gameId, roleId, -1, apiVersion, saveToStorage);
    }

    public RoleCardScene(int gameId, long roleId, long myRoleId, int apiVersion, boolean saveToStorage) {
        this(gameId, roleId, myRoleId, apiVersion);
        // This must run after the chained constructor, which has already set saveToStorage to
        // true.
        this.saveToStorage = saveToStorage;
    }

    @Override
    protected String getPath() {
        return "/game/rolecard";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errCode, int errSubCode, String message, JSONObject resp) {
        // Both codes must be 0 and resp non-null. When saveToStorage is false, the response is
        // ignored.
        if (saveToStorage && errCode == 0 && errSubCode == 0 && resp != null) {
            RoleCard card = new RoleCard();
            card.f_roleId = roleId;
            card.f_gameId = gameId;
            card.f_jsonData = resp.toString();
            RoleCardStorage.getInstance().addOrUpdate(card);

            // Update icon
            Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
            if (role != null) {
                try {
                    // getJSONObject throws if "data" is missing. The card stays stored but the
                    // icon is left unchanged. A missing "roleIcon" gives an empty string, which
                    // replaces the existing icon.
                    String picUrl = resp.getJSONObject("data").optString("roleIcon");
                    role.f_roleIcon = picUrl;
                    RoleStorage.getInstance().addOrUpdate(role);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
