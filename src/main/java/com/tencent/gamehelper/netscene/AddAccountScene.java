/*
 * Builds the request params from the current platform account at construction and keeps gameId,
 * uin and accountType for the answer. getUrl returns a path starting with a slash, which
 * getFullUrl prefixes with the API base. BaseNetScene routes the parsed answer through onResult to
 * this onResponse before the listener sees it.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds another game account (a QQ uin with its tickets, or a WeChat auth code) to the user for
 * one game. isConfirm asks the server to unbind it from another user first. On success the
 * account row and the roles in the answer ({"uin", "roles":[role...]}) are stored.
 */
public class AddAccountScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();
    private int gameId;
    private String uin;
    private int accountType;

    public AddAccountScene(int gameId, String uin, String ticket, String ticket2, boolean isConfirm, int accountType) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", gameId);
        params.put("uin", uin);
        params.put("ticket", ticket);
        params.put("ticket2", ticket2);
        // Sent as 1 or 0, not as a boolean.
        params.put("confirm", isConfirm ? 1 : 0);
        params.put("accountType", accountType);
        this.gameId = gameId;
        this.uin = uin;
        this.accountType = accountType;
    }

    @Override
    protected String getUrl() {
        return "/game/addaccount";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String msg, JSONObject resp) {
        // Only a full success stores anything; any other result just returns errCode.
        if (errType == 0 && errCode == 0) {
            JSONObject data = resp == null ? null : resp.optJSONObject("data");
            Role account = new Role();
            // The bound account itself is stored as a Role with f_roleId -1.
            account.f_roleId = -1;
            account.f_gameId = gameId;
            // Falls back to the requested uin when data or its uin is missing.
            account.f_uin = data == null ? uin : data.optString("uin", uin);
            account.f_roleName = data == null ? "" : data.optString("nickname");
            account.f_accountType = accountType;
            List<Role> rows = new ArrayList<Role>();
            rows.add(account);
            JSONArray roles = data == null ? null : data.optJSONArray("roles");
            for (int i = 0; roles != null && i < roles.length(); i++) {
                Role role = Role.parseRole(roles.optJSONObject(i));
                if (role != null) {
                    role.f_gameId = gameId;
                    // This is the JSON index, so skipped entries leave gaps: a null at index 1
                    // gives orders 0 and 2.
                    role.f_order = i;
                    rows.add(role);
                }
            }
            // The account and its roles go to storage in one call.
            RoleStorage.getInstance().addOrUpdateList(rows);
        }
        return errCode;
    }
}
