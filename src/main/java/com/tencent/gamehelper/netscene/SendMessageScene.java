/*
 * Sends one chat message and keeps its stored local copy in step with the send. The constructor
 * decides whether the sending role is recruiting, and if so tags the local message with that
 * role's battle group. It then builds the request, including a rewritten links payload for type-11
 * messages. onResult marks the message sent (status 0) or failed (status 2) and, on success,
 * copies the server id, content, links and group durations. It reports a stat or error code that
 * differs for direct and group messages, and always writes the message back through MsgStorage.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;
import com.tencent.gamehelper.ui.window.BattleWindowManager2;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendMessageScene extends BaseNetScene
{
    /**
     * The same object the constructor may tag with a battle group and onResult updates and saves
     * by message id.
     */
    private MsgInfo msg;
    private Map<String, Object> params = new HashMap<>();
    
    public SendMessageScene(MsgInfo msg, String to)
    {
        this.msg = msg;
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        
        params.put("message",  msg.f_content);
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("uin", to);
        params.put("fromRoleId", msg.f_fromRoleId);

        // 招募状态
        int isRecruit = 0;
        BattleWindowManager2.BattleWindowState state = BattleWindowManager2.getInstance().getCurrentState();
        // All three checks must hold: a state exists, both its roleId and ownerRoleId equal the
        // sending role, and status is not 3. A state owned by another role leaves isRecruit at 0,
        // so the saved-deadline check below runs.
        if (null != state && state.roleId == msg.f_fromRoleId && state.ownerRoleId == msg.f_fromRoleId && state.status != 3) {
            // 状态不为3时视为招募中
            isRecruit = 1;
        }
        // 尚未到达保存的截止时间时，也视为招募中
        if (0 == isRecruit) {
            // The key is per sending role, and the stored value is compared with the current epoch
            // milliseconds. A deadline earlier than now leaves isRecruit at 0.
            long l = AppPrefs.getInstance().getLong("OPENBLACK_OWNER_ROOMSTATUS_" + msg.f_fromRoleId);
            if (System.currentTimeMillis() < l) {
                isRecruit = 1;
            }
        }
        params.put("isRecruit", isRecruit);

        if (isRecruit == 1) {
            // Only a known role with a positive battle group id changes the message. The tagged
            // copy is saved at construction, whatever the later send result.
            Role role = RoleManager.getInstance().getRoleByRoleId(msg.f_fromRoleId);
            if (null != role && role.f_battleGroupId > 0) {
                // 对于招募消息，本地的消息也应该带上
                this.msg.f_btGroupId = role.f_battleGroupId;
                MsgStorage.getInstance().updateByMsgId(this.msg);
            }
        }
        // links is always sent as whatever buildEmojiLinks returns, while toRoleId and groupId
        // below are sent only when non-zero.
        params.put("links", buildEmojiLinks(msg));

        if(msg.f_toRoleId != 0) {
            params.put("toRoleId", msg.f_toRoleId);
        }
        if(msg.f_groupId != 0) {
            params.put("groupId", msg.f_groupId);
        }
    }

    @Override
    protected String getUrl()
    {   
        return "/game/sendmessage";

    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data)
    {
        if(errType == 0 && errCode == 0)
        {
            // Status 0 is set before parsing, so a reply with no data object still marks the
            // message sent but leaves its server id as it was.
            msg.f_status = 0;
            JSONObject jp = data.optJSONObject("data");
            if(jp != null)
            {
                try
                {
                    // Only type-0 messages take the server's message text, and only when it is
                    // non-empty, so the local text survives a blank echo.
                    if (msg.f_type == 0) {
                        String content = jp.optString("message");
                        if (!TextUtils.isEmpty(content)) {
                            msg.f_content = content;
                        }
                    }
                    // An exception anywhere in this block skips the remaining field updates, but
                    // the stats and the storage write below still run.
                    msg.f_svrId = JsonUtils.getLong(jp, "messageId");
                    if (jp.has("links")) {
                        msg.f_emojiLinks = jp.optString("links");
                    }
                    // Durations apply only to group messages whose contact is cached. optInt reads
                    // a missing key as 0, so a reply with only duration resets photoDuration to 0.
                    if ((jp.has("duration") || jp.has("photoDuration"))
                            && (msg.f_groupId > 0)) {
                        Contact contact = ContactManager.getInstance().getContact(msg.f_groupId);
                        int duration = jp.optInt("duration");
                        int photoDuration = jp.optInt("photoDuration");
                        if (null != contact) {
                            contact.f_duration = duration;
                            contact.f_photoDuration = photoDuration;
                            ContactStorage.getInstance().addOrUpdate(contact);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Success stats are reported only when the reply had a data object: 21408 when
                // groupId is 0 and 21410 otherwise.
                if (msg.f_groupId == 0L) {
                    StatReporter.reportStat(21408, 501);
                } else {
                    StatReporter.reportStat(21410, 501);
                }
            }
        }
        else
        {
            // A failed send keeps the message with status 2 and shows the server text. The ""
            // prefix turns a null errMsg into the text null instead of passing null.
            msg.f_status = 2;
            if (msg.f_groupId == 0L) {
                StatReporter.reportError(errCode, errMsg, 21409, 501);
            } else {
                StatReporter.reportError(errCode, errMsg, 21411, 501);
            }
            TGTToast.showToast(AppInitializer.getInstance().getContext(), "" + errMsg, Toast.LENGTH_SHORT);
        }
        // Runs on both paths, so the stored status matches the outcome of this reply.
        MsgStorage.getInstance().updateByMsgId(msg);
        return 0;
    }

    /**
     * Returns the message's existing links unless it is type 11 with a link payload. In that case,
     * element 3 of the first inner array is replaced with the payload minus its local and progress
     * keys; for example, [[a,b,c,old]] becomes [[a,b,c,{payload}]]. Any exception, such as links
     * that do not parse or have no inner array, falls back to the original links value.
     */
    private String buildEmojiLinks(MsgInfo msg) {
        String result = "";
        if (null != msg) {
            result = msg.f_emojiLinks;
            try {
                if (msg.f_type == 11) {
                    JSONObject jsonObject = ChatMsgHelper2.getMsgLinkPayload(msg);
                    if (null != jsonObject) {
                        jsonObject.remove("local");
                        jsonObject.remove("progress");
                        String sourceStr = msg.f_emojiLinks;
                        JSONArray jsonArray = new JSONArray(sourceStr);
                        JSONArray linkPayloadAry = jsonArray.optJSONArray(0);
                        linkPayloadAry.put(3, jsonObject.toString());
                        result = jsonArray.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
