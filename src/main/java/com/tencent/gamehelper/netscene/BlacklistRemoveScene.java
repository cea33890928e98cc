/*
 * Sends the account's userId and token with the blocked user's id to the delete path, and only
 * when the answer has errType 0 and errCode 0 deletes the stored relation between that user and
 * the account, using the two ids the constructor kept; any other answer leaves the relation in
 * place.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Takes an app user off the account's blacklist; on success the stored relation goes too, so
 * the pages that ask isAppBlacklist stop offering the unblock.
 */
public class BlacklistRemoveScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    private long blackUserId;
    private long selfUserId;

    public BlacklistRemoveScene(long blackUserId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("blackUserId", blackUserId);
        this.blackUserId = blackUserId;
        // The account's userId is a string, so it is parsed once here into the long that delShip
        // takes as the owner of the relation.
        this.selfUserId = JsonUtils.parseLong(info.userId);
    }

    @Override
    protected String getUrl() {
        return "/user/delblacklist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject resp) {
        if (errType == 0 && errCode == 0) {
            // The other user's id goes first and the owner's second.
            AppFriendShipManager.getInstance().delShip(blackUserId, selfUserId);
        }
        return 0;
    }
}
