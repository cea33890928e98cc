package com.tencent.gamehelper.netscene;

import org.json.JSONObject;

/**
 * A scene that turns a successful answer's "data" object into its own result; the listener gets
 * that result as its last argument.
 */
public abstract class BaseParseNetScene extends BaseNetScene {

    protected abstract Object parseResult(JSONObject resp);

    @Override
    protected int onResult(int errType, int errCode, String msg, JSONObject resp) {
        JSONObject data = resp == null ? null : resp.optJSONObject("data");
        if (errType == 0 && errCode == 0 && data != null) {
            setTag(parseResult(data));
        }
        return 0;
    }
}
