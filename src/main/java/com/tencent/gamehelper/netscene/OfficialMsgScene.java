/*
 * Sends an offline message to another account and writes its final state back to local message
 * storage. The constructor copies the target role, content and emoji links out of the MsgInfo and
 * keeps the object. onResult mutates that same MsgInfo: on success it sets status 0 and takes the
 * server's id and any returned content and links; on failure it sets status 2 and shows a toast.
 * In both cases it then saves the message by id.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OfficialMsgScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    /**
     * This is the caller's own MsgInfo, not a copy, so onResult's changes are visible to anyone
     * else holding it.
     */
    private MsgInfo msgInfo = null;

    public OfficialMsgScene(MsgInfo msgInfo) {
        params.put("accountId", msgInfo.f_toRoleId);
        params.put("message", msgInfo.f_content);
        params.put("links", msgInfo.f_emojiLinks);
        this.msgInfo = msgInfo;
    }

    @Override
    protected String getUrl() {
        return "/user/sendoffmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        if (errType == 0 && errorCode == 0) {
            // Status 0 is set before the data is parsed, so the message counts as sent even if the
            // data object is missing or fails to parse.
            msgInfo.f_status = 0;
            JSONObject responseData = responseJSON.optJSONObject("data");
            if (responseData != null) {
                try {
                    // Only messages of type 0 take the server's version of the content, and then
                    // only when that content is non-empty.
                    if (msgInfo.f_type == 0) {
                        String content = responseData.optString("message");
                        if (!TextUtils.isEmpty(content)) {
                            msgInfo.f_content = content;
                        }
                    }
                    // The server's messageId becomes f_svrId. Links are replaced only when the
                    // reply has a links key, otherwise the local value stays.
                    long svrId = JsonUtils.getLongField(responseData, "messageId");
                    msgInfo.f_svrId = svrId;
                    if (responseData.has("links")) {
                        String link = responseData.optString("links");
                        msgInfo.f_emojiLinks = link;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Status 2 marks the send as failed, and the server's message is shown to the user as
            // a toast.
            msgInfo.f_status = 2;
            TGTToast.showToast(AppInitializer.getInstance().getContext(), message + "", 0);
        }
        // This runs on both branches, so storage always reflects the final status.
        MsgStorage.getInstance().updateByMsgId(msgInfo);
        return 0;
    }

}
