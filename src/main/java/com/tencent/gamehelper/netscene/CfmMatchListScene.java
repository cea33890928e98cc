/*
 * Fetches one page of a role's match list; the roleId and page number are fixed at construction.
 * onResult stores nothing from the reply. It only shows the server error message as a short toast
 * when errType or errCode is non-zero.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.MainApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CfmMatchListScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<>();

    public CfmMatchListScene(long roleId, int page){
        params.put("roleId", roleId);
        params.put("page", page);
    }

    @Override
    protected String getUrl() {
        return "/play/getcfmmatchlist";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data) {
        if(errType != 0 || errCode != 0)
            Toast.makeText(MainApplication.getAppContext(), errMsg, Toast.LENGTH_SHORT).show();

        return 0;
    }

}
