/*
 * Sends a request asking the server to move a role from one sub large group to another, with a
 * force flag, through the BaseNetScene getUrl, getParams and onResponse overrides; the reply is
 * not read.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeSubLargeGroupScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * The parameter names differ from the request keys: deletingGroupId is sent as quitGroupId and
     * addingGroupId as enterGroupId.
     */
    public ChangeSubLargeGroupScene(long roleId, long deletingGroupId, long addingGroupId, int force) {
        params.put("roleId", roleId);
        params.put("quitGroupId", deletingGroupId);
        params.put("enterGroupId", addingGroupId);
        params.put("force", force);
    }

    @Override
    protected String getUrl() {
        return "/game/changesublargegroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errcode, int errmsg, String message, JSONObject result) {
        return 0;
    }

}
