/*
 * Sends a gift at /live/sendgift and records the result on the given MsgInfo. Success sets
 * f_status to 0 and, if the response has a data object, takes messageId as f_svrId. Failure sets
 * f_status to 2 and toasts the message. Either way the MsgInfo is then written back via
 * MsgStorage.updateByMsgId.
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

import org.json.JSONObject;

public class SendGiftScene extends BaseNetScene
{
    private MsgInfo msgInfo;
    private Map<String, Object> params = new HashMap<>();
    @Override
    protected String getUrl() {return "/live/sendgift";}
    @Override
    protected Map<String, Object> getParams() {return params;}
    
    public SendGiftScene(int gameId, long giftId, int number, long groupId, long anchor, long roleId, MsgInfo mi)
    {
        // userId and gameId are put as strings; the remaining values are put as numbers.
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
                    // If getLong throws, f_svrId keeps its earlier value, and the status and the
                    // save still go ahead.
                    msgInfo.f_svrId = JsonUtils.getLong(data, "messageId");
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // failed
            msgInfo.f_status = 2;
            // Concatenating with "" turns a null errorMsg into the text "null" instead of passing
            // null.
            TGTToast.showToast(AppInitializer.getInstance().getContext(), "" + errorMsg, 0);
        }
        MsgStorage.getInstance().updateByMsgId(msgInfo);
        return 0;
    }
}
