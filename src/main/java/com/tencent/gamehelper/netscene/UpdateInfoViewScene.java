/*
 * Reports an info item by id for the current game, which is read once at construction. The reply
 * is ignored and onResult returns 0.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateInfoViewScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<String, Object>();

    public UpdateInfoViewScene(long infoId)
    {
        // The id is sent under the key iInfoId. gameId falls back to 0 when no current game is
        // set, so that key is always present.
        params.put("iInfoId", infoId);
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
    }

    @Override
    protected String getUrl()
    {
        return "/game/updateinfoview";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data)
    {
        return 0;
    }

}
