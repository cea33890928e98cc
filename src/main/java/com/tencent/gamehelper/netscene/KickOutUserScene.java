/*
 * Sends a request to kick a role out of a group, passing the message, its links and a reason with
 * its type to /game/kickoutuser; parseResponse reads nothing and returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KickOutUserScene extends BaseNetScene
{
    private Map<String, Object> params;

    public KickOutUserScene(long beKickRoleId, long groupId, long messageId, String links, String message, String reason, String reasonType)
    {
        params = new HashMap<String, Object>();
        // All seven arguments go into the map as given under their own keys, with no checks or
        // defaults.
        params.put("beKickRoleId", beKickRoleId);
        params.put("messageId", messageId);
        params.put("groupId", groupId);
        params.put("reasonType", reasonType);
        params.put("reason", reason);
        params.put("message", message);
        params.put("links", links);
    }

    @Override
    protected String getUrlPath()
    {
        return "/game/kickoutuser";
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
