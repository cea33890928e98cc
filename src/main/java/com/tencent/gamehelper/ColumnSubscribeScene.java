/*
 * Sends a request to subscribe to or unsubscribe from one column, and writes the new state into
 * the local column store when the server reports success. The constructor fixes all request
 * parameters up front. The base scene reads them through getUrl and getParams, and onNetEnd
 * applies the result to the same ColumnInfo it was given.
 */
package com.tencent.gamehelper;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.storage.ColumnInfoStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ColumnSubscribeScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    private ColumnInfo column;
    private int type;

    public ColumnSubscribeScene(ColumnInfo columnInfo, int type) {
        // The game id comes from the account's current game at construction, so switching game
        // afterwards does not change this request.
        params.put("gameId", AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
        params.put("columnId", columnInfo.f_columnId);
        params.put("type", type);
        column = columnInfo;
        this.type = type;
    }
    @Override
    protected String getUrl() {
        return "/game/subinfocolumn";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onNetEnd(int errType, int errCode, String errMsg, JSONObject response) {
        if(errType == 0 && errCode == 0) {
            // Type 0 clears the flag and type 1 sets it; any other type, or any error, leaves the
            // column and the store untouched.
            if(type == 0) {
                column.f_isSubscribed = false;
                ColumnInfoStorage.getInstance().addOrUpdate(column);
            } else if(type == 1) {
                column.f_isSubscribed = true;
                ColumnInfoStorage.getInstance().addOrUpdate(column);
            }
        }
        return 0;
    }
}
