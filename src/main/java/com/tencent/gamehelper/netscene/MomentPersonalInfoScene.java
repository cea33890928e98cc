package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.model.MomentPersonalData;
import com.tencent.gamehelper.storage.MomentPersonalStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the header of a user's moments page (name, avatar, signature, cover) and, for the
 * viewer's own friends page, the unread notice count. The header is stored under friendUserId,
 * which tells the moments headers through the storage's add/modify events.
 */
public class MomentPersonalInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    private final long friendUserId;

    public MomentPersonalInfoScene(long userId, long friendUserId, int gameId, int scene) {
        this.friendUserId = friendUserId;
        params.put("userId", userId);
        params.put("friendUserId", friendUserId);
        params.put("gameId", gameId);
        params.put("scene", scene);
    }

    @Override
    protected String getUrl() {
        return "/moment/personalinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String msg, JSONObject resp) {
        if (errType == 0 && errCode == 0 && resp != null) {
            MomentPersonalData data = MomentPersonalData.initFromJson(resp.optJSONObject("data"), "" + friendUserId);
            if (data != null) {
                MomentPersonalStorage.getInstance().addOrUpdate(data);
            }
        }
        return 0;
    }
}
