/*
 * Sends the account's userId and token with the stranger's id, and only on errType 0 and errCode 0
 * deletes the stored relation between that user and the account; any other answer leaves it.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Removes an app user from the account's strangers; on success the stored relation goes too, so
 * the strangers page drops the row.
 */
public class DeleteStrangerScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    private long strangerUserId;
    private long selfUserId;

    public DeleteStrangerScene(long strangerUserId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("strangerUserId", strangerUserId);
        this.strangerUserId = strangerUserId;
        // The account's userId is a string, so it is parsed once into the long that delShip takes
        // as the owner of the relation.
        this.selfUserId = JsonUtils.parseLong(info.userId);
    }

    @Override
    protected String getUrl() {
        return "/user/delstranger";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject resp) {
        if (errType == 0 && errCode == 0) {
            // The stranger's id goes first and the owner's second, the same order
            // BlacklistRemoveScene uses.
            AppFriendShipManager.getInstance().delShip(strangerUserId, selfUserId);
        }
        return 0;
    }
}
