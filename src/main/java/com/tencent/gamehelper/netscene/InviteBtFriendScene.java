/*
 * Sends an invite through /game/invitebtfriend and, on success, saves a local chat message of type
 * 17 for it. inviteType selects the target: 0 for a role, 1 for a group and 2 for a user, and each
 * type sends the same id under a different request key. parseResponse maps the type to sender and
 * receiver, then fills the message id, links and time from the data object. For type 2 the display
 * fields come from the own account contact; for other types they come from the stored contact, a
 * chat-group link or the own Role. The message is then saved to MsgStorage.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteBtFriendScene extends BaseNetScene
{
    private Map<String, Object> params;
    private int inviteType;
    /**
     * Holds toRoleId from the constructor; it is used as the sender and to look up the own Role
     * and the chat link.
     */
    private long roleId;
    /**
     * The id passed as groupId, meaning the invited role, group or user depending on inviteType.
     */
    private long inviteId;

    public InviteBtFriendScene(long roleId, long toRoleId, long groupId, int inviteType)
    {
        params = new HashMap<String, Object>();
        // toRoleId is sent as roleId, and the constructor's roleId is sent as groupId.
        params.put("roleId", toRoleId);
        params.put("groupId", roleId);
        // Any other inviteType adds no invite key to the request.
        switch (inviteType)
        {
            case 0:
                params.put("inviteRoleId", groupId);
                break;
            case 1:
                params.put("inviteGroupId", groupId);
                break;
            case 2:
                params.put("inviteUserId", groupId);
                break;
        }
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", (gameItem != null) ? gameItem.f_gameId : 0);
        this.roleId = toRoleId;
        this.inviteId = groupId;
        this.inviteType = inviteType;
    }

    @Override
    protected String getUrlPath()
    {
        return "/game/invitebtfriend";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int parseResponse(int errorType, int errorCode, String msg, JSONObject json)
    {
        if (errorType == 0 && errorCode == 0)
        {
            if (json != null)
            {
                JSONObject dataJsonObject = json.optJSONObject("data");
                if (dataJsonObject != null)
                {
                    // Only one of toRoleId and toGroupId gets filled; type 2 uses the own user id
                    // as sender, or 0 when there is no own contact.
                    long fromRoleId = 0;
                    long toRoleId = 0;
                    long toGroupId = 0;
                    AppContact mySelf = AppContactManager.getInstance().getMySelfContact();
                    switch (inviteType)
                    {
                        case 0:
                            // 邀请角色
                            fromRoleId = roleId;
                            toRoleId = inviteId;
                            break;
                        case 1:
                            // 邀请群组
                            fromRoleId = roleId;
                            toGroupId = inviteId;
                            break;
                        case 2:
                            // 邀请用户
                            fromRoleId = mySelf != null ? mySelf.f_userId : 0;
                            toRoleId = inviteId;
                            break;
                    }
                    // 创建类型为17的消息
                    MsgInfo msgInfo = ChatMsgHelper2.createMsgInfo(fromRoleId, toRoleId, toGroupId, 17);
                    msgInfo.f_svrId = JsonUtils.getLong(dataJsonObject, "messageId");
                    // Links are stored as the JSON array text, and only when the array is present.
                    if (dataJsonObject.optJSONArray("links") != null)
                        msgInfo.f_emojiLinks = dataJsonObject.optJSONArray("links").toString();
                    msgInfo.f_createTime = JsonUtils.getLong(dataJsonObject, "time");
                    // Looked up by roleId, which holds the constructor's toRoleId; it serves as a
                    // fallback sender only for non-type-2 invites.
                    Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
                    // Type 2 gets msgType 1 and user avatars; every other type gets msgType 0 and
                    // role data.
                    if (inviteType == 2)
                    {
                        msgInfo.f_msgType = 1;
                        if (mySelf != null)
                        {
                            msgInfo.f_fromRoleIcon = mySelf.f_avatar;
                            msgInfo.f_sex = mySelf.f_sex;
                            msgInfo.f_fromRoleName = mySelf.f_nickname;
                        }
                        AppContact contact = AppContactManager.getInstance().getAppContact(inviteId);
                        if (contact != null)
                            msgInfo.f_toRoleIcon = contact.f_avatar;
                    }
                    else
                    {
                        msgInfo.f_msgType = 0;
                        // The invited contact supplies the receiver icon as well as the rank, name
                        // color, click text, border and level fields.
                        Contact contact = ContactManager.getInstance().getContact(inviteId);
                        if (contact != null)
                        {
                            msgInfo.f_toRoleIcon = contact.f_roleIcon;
                            msgInfo.f_fromRoleRank = contact.f_fromRoleRank;
                            msgInfo.f_nickNameColor = contact.f_nickNameColor;
                            msgInfo.f_nickNameClickDesc = contact.f_nickNameClickDesc;
                            msgInfo.f_border = contact.f_border;
                            msgInfo.f_userLevel = contact.f_userLevel;
                        }
                        RoleFriendShip roleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, inviteId);
                        // When roleId and the invited contact share a chat-group link, the sender
                        // fields come from that contact's f_fromRole fields; otherwise they come
                        // from the own Role, and they stay unset if neither exists.
                        if ((roleFriendShip != null && RoleFriendShip.isChatGroup(roleFriendShip)) && contact != null)
                        {
                            msgInfo.f_fromRoleIcon = contact.f_fromRoleIcon;
                            msgInfo.f_fromRoleName = contact.f_fromRoleName;
                            msgInfo.f_fromRoleJob = contact.f_fromRoleJob;
                            msgInfo.f_fromRoleDesc = contact.f_fromRoleDesc;
                            msgInfo.f_stringFromRoleLevel = contact.f_fromRoleLevel;
                        }
                        else if (role != null)
                        {
                            msgInfo.f_fromRoleIcon = role.f_roleIcon;
                            msgInfo.f_fromRoleJob = role.f_roleJob;
                            msgInfo.f_fromRoleDesc = role.f_roleDesc;
                            msgInfo.f_fromRoleName = role.f_roleName;
                            msgInfo.f_stringFromRoleLevel = role.f_stringLevel;
                        }
                        if (mySelf != null)
                            msgInfo.f_sex = mySelf.f_sex;
                    }
                    // Saved once per success response that has a data object; nothing is stored on
                    // an error or when the data object is missing.
                    MsgStorage.getInstance().addOrUpdate(msgInfo);
                }
            }
        }
        return 0;
    }
}
