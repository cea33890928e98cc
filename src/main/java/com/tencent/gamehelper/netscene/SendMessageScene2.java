/*
 * Sends a chat message to a friend and records the outcome on the same MsgInfo passed in. On
 * success the server's message id, and possibly rewritten text or emoji links, are copied onto it;
 * on failure it is marked and the server message is shown as a toast. Either way the updated
 * MsgInfo is written back through MsgStorage.updateByMsgId.
 */
package com.tencent.gamehelper.netscene;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendMessageScene2 extends BaseNetScene{

    /**
     * Held so onResponse can mutate the caller's message object in place before persisting it.
     */
    private MsgInfo msgInfo;
    private Map<String, Object> params = new HashMap<String, Object>();

    public SendMessageScene2(MsgInfo msgInfo){
        this.msgInfo = msgInfo;

        // There is no null check, so a missing platform account info throws NullPointerException
        // here.
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        // The recipient's f_toRoleId is sent as friendUserId.
        params.put("friendUserId", msgInfo.f_toRoleId);
        params.put("message", msgInfo.f_content);
        params.put("links", msgInfo.f_emojiLinks);
    }

    @Override
    protected String getUrl() {
        return "/user/sendmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errcode, int errmsg, String message, JSONObject result) {
        if (errcode == 0 && errmsg == 0) {
            // Status 0 is set on success and 2 on failure, before storage is updated below.
            msgInfo.f_status = 0;
            JSONObject datas = result.optJSONObject("data");
            if (datas != null) {
                try {
                    // Only f_type 0 messages take the server's text, and only when that text is
                    // non-empty, so an empty reply keeps the local content.
                    if (msgInfo.f_type == 0) {
                        String newContent = datas.optString("message");
                        if (!TextUtils.isEmpty(newContent)) {
                            msgInfo.f_content = newContent;
                        }
                    }
                    // Any exception in this block is printed and swallowed; fields already
                    // assigned stay changed, so content may be updated while the id is not.
                    msgInfo.f_svrId = JsonUtils.getLong(datas, "messageId");
                    // Links are overwritten only when the key is present, so a reply without it
                    // keeps the links that were sent.
                    if (datas.has("links")) {
                        msgInfo.f_emojiLinks = datas.optString("links");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            msgInfo.f_status = 2;
            Context context = AppInitializer.getInstance().getContext();
            // Appending an empty string turns a null message into the text "null" rather than
            // passing null to the toast.
            TGTToast.showToast(context, message + "", Toast.LENGTH_SHORT);
        }

        // Reached on both paths, so the stored row always reflects the new status.
        MsgStorage msgStorage = MsgStorage.getInstance();
        msgStorage.updateByMsgId(msgInfo);

        return 0;
    }
}
