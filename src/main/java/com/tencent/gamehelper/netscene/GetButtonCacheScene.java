/*
 * Requests button cache data for a folder at a given cache version and only logs the server
 * message from the reply.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.utils.LogUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetButtonCacheScene extends BaseNetScene{

    private Map<String, Object> params = new HashMap<String, Object>();

    public GetButtonCacheScene(String area, int version){
        // The area argument travels as folder and the version as cacheVersion.
        params.put("folder", area);
        params.put("cacheVersion", version);
    }

    @Override
    protected String getUrl() {
        return "/game/getbuttoncache";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errcode, int errmsg, String message, JSONObject result) {
        // The message is logged the same way whether or not both codes are 0, and 0 is returned
        // either way.
        if (errcode == 0 && errmsg == 0) {
            LogUtil2.d(message);
        } else {
            LogUtil2.d(message);
        }
        return 0;
    }
}
