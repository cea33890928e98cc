/*
 * Fetches the account's roles for one game from /game/loadroles and reconciles local role storage
 * with the answer. On success it first marks the game as synced in AppPrefs. It then parses each
 * role, stamps it with order, game id and game name, and adds or updates it in RoleStorage. Roles
 * are matched by a gameId||uin||roleId key, and local roles of the game whose key was not returned
 * are deleted. Unlike the moment scenes, it returns errorCode and shows no toast.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadRolesScene extends BaseNetScene {

    private String uin;
    private String gameName;
    private int gameId;
    private Map<String, Object> params = new HashMap<>();

    @Override
    protected String getUrl() {
        return "/game/loadroles";
    }

    public LoadRolesScene(int gameId, String gameName, String uin) {
        // The account info is dereferenced without a check, so a platform account must exist when
        // this is constructed.
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", gameId);
        params.put("uin", uin);

        this.gameId = gameId;
        this.gameName = gameName;
        this.uin = uin;
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errorCode, int errorType, String errorMsg, JSONObject response) {
        if (errorCode == 0 && errorType == 0) {
            // 记录已经同步过数据
            AppPrefs.getInstance().putBoolean("GAME_HAS_GET_ROLE_" + gameId, true);

            ArrayList<Role> roles = new ArrayList<>();
            Set<String> keys = new HashSet<>();
            // parsed stays true only if the data array and every entry were read; it gates the
            // deletion step.
            boolean parsed = true;
            try {
                JSONArray roleArray = response.getJSONArray("data");
                int length = roleArray.length();
                Role role;
                for (int i = 0; i < length; ++i) {
                    // Role.parseRole may return null; such entries are skipped, and because
                    // f_order keeps the server index, skipped entries leave gaps in the order.
                    role = Role.parseRole(roleArray.getJSONObject(i));
                    if (role != null) {
                        role.f_order = i;
                        role.f_gameId = gameId;
                        role.f_gameName = gameName;
                        roles.add(role);
                        // For example, game 1, uin "123" and role 9 give the key "1||123||9"; the
                        // same format is rebuilt for local roles below.
                        keys.add(role.f_gameId + "||" + role.f_uin + "||" + role.f_roleId);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Roles parsed before the throw stay in the list and are still saved below.
                parsed = false;
            }

            // 添加or更新已有角色数据
            RoleStorage.getInstance().addOrUpdateList(roles);

            // A fully parsed list (even an empty one) deletes every local role of this game whose
            // key was not collected; a failed or partial parse deletes nothing.
            List<Role> localRoles = RoleManager.getInstance().getRolesByGameId(gameId);
            if (parsed && localRoles != null) {
                List<Role> removeRoles = new ArrayList<>();
                for (Role localRole : localRoles) {
                    if (!keys.contains(localRole.f_gameId + "||" + localRole.f_uin + "||" + localRole.f_roleId))
                        removeRoles.add(localRole);
                }
                if (removeRoles.size() > 0) {
                    RoleStorage.getInstance().delList(removeRoles);
                }
            }
        }

        // The error code is passed back as is; on failure none of the local work runs.
        return errorCode;
    }


}
