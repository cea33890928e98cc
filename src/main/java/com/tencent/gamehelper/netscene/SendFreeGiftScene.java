/*
 * Sends a free gift at /live/sendfreegift and records the outcome on the given MsgInfo, which is
 * saved through MsgStorage.updateByMsgId on both success and failure. Success sets f_status to 0.
 * When a data object is present, it also copies messageId into f_svrId and writes remain and
 * countdown into the emoji links JSON. Failure sets f_status to 2 and toasts the error. userId and
 * gameId are sent as strings and the other ids as numbers.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.utils.AccountUtil;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendFreeGiftScene extends BaseNetScene
{
    private MsgInfo msgInfo;
    private Map<String, Object> params = new HashMap<>();
    @Override
    protected String getUrl() {return "/live/sendfreegift";}
    @Override
    protected Map<String, Object> getParams() {return params;}
    
    public SendFreeGiftScene(int gameId, long giftId, int number, long groupId, long anchor, long roleId, MsgInfo mi)
    {
        params.put("userId", "" + AccountUtil.getUserId());
        params.put("gameId", "" + gameId);
        params.put("giftId", giftId);
        params.put("number", number);
        params.put("groupId", groupId);
        params.put("anchor", anchor);
        params.put("roleId", roleId);
        msgInfo = mi;
    }
    @Override
    protected int onResponse(int errorCode, int errorType, final String errorMsg, final JSONObject json)
    {
        if (errorCode == 0 && errorType == 0)
        {
            // sent
            msgInfo.f_status = 0;
            JSONObject data = json.optJSONObject("data");
            if (data != null)
            {
                try {
                    // If getLong throws, f_svrId keeps its earlier value; the remain and countdown
                    // step still runs because this call has its own catch.
                    msgInfo.f_svrId = JsonUtils.getLong(data, "messageId");
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // optInt yields 0 for either field when it is absent.
                int remain = data.optInt("remain");
                int countdown = data.optInt("countdown");
                try {
                    JSONArray json1 = new JSONArray(msgInfo.f_emojiLinks);
                    // Targets index 3 of the first inner array of f_emojiLinks. Any shape mismatch
                    // throws JSONException, and f_emojiLinks keeps its previous value.
                    JSONObject json2 = json1.getJSONArray(0).getJSONObject(3);
                    json2.put("remain", remain);
                    json2.put("countdown", countdown);
                    msgInfo.f_emojiLinks = json1.toString();
                }
                catch (JSONException e){
                }
            }
        }
        else
        {
            // failed
            msgInfo.f_status = 2;
            TGTToast.showToast(AppInitializer.getInstance().getContext(), "" + errorMsg, 0);
        }
        // This runs on both branches, so the stored message reflects the final status either way.
        MsgStorage.getInstance().updateByMsgId(msgInfo);
        return 0;
    }
}
