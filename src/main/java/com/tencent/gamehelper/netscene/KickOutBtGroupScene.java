/*
 * Sends a request to remove a role from a group through /game/kickoutbtgroup; parseResponse reads
 * nothing and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KickOutBtGroupScene extends BaseNetScene
{
    private Map<String, Object> params;

    public KickOutBtGroupScene(int gameId, long beKickRoleId, long groupId, long messageId)
    {
        params = new HashMap<String, Object>();
        params.put("gameId", gameId);
        params.put("groupId", groupId);
        // The messageId argument is sent under roleId, while the removed role goes under
        // kickRoleId.
        params.put("roleId", messageId);
        params.put("kickRoleId", beKickRoleId);
    }

    @Override
    protected String getUrlPath()
    {
        return "/game/kickoutbtgroup";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int parseResponse(int errorType, int errorCode, String msg, JSONObject json)
    {
        return 0;
    }
}
