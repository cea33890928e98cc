/*
 * Builds the request for the replies under one comment of an info item from /game/infosubcomments;
 * parseResponse reads nothing and returns 0 whatever the server answers.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InfoSubCommentsScene extends BaseNetScene
{
    private Map<String, Object> params;

    public InfoSubCommentsScene(long infoId, long commentId, long replyId)
    {
        params = new HashMap<String, Object>();
        AppContact appContact = AppContactManager.getInstance().getMySelfContact();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // Without a current game or an own contact, gameId 0 or userId 0 is sent instead of
        // failing.
        params.put("gameId", (gameItem != null) ? gameItem.f_gameId : 0);
        params.put("userId", (appContact != null) ? appContact.f_userId : 0L);
        params.put("commentId", commentId);
        // The replyId argument is sent under the key commentTime.
        params.put("commentTime", replyId);
        params.put("iInfoId", infoId);
    }

    @Override
    protected String getUrlPath()
    {
        return "/game/infosubcomments";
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
