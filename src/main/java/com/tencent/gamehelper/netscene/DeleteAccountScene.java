/*
 * Keeps gameId and uin from the constructor. When the answer has errType 0 and errCode 0, the role
 * rows matching both are selected from RoleStorage and deleted.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Unbinds a game account (uin) from the user for one game. On success the account row and its
 * roles of that game are deleted locally.
 */
public class DeleteAccountScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();
    private int gameId;
    private String uin;

    public DeleteAccountScene(int gameId, String uin) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", gameId);
        params.put("uin", uin);
        this.gameId = gameId;
        this.uin = uin;
    }

    @Override
    protected String getUrl() {
        return "/game/delaccount";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String msg, JSONObject resp) {
        if (errType == 0 && errCode == 0) {
            // The query arguments are strings, so gameId is turned into one. Both conditions must
            // match, so roles with the same uin in other games stay.
            RoleStorage.getInstance().delList(RoleStorage.getInstance().getSelectItemList(
                    "f_gameId = ? AND f_uin = ?", new String[]{gameId + "", uin}));
        }
        // Unlike the other handlers here, which return 0, this one hands back the server's
        // errCode.
        return errCode;
    }
}
