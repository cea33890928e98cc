/*
 * Stores, queries and sends chat messages for three conversation kinds, each with its own
 * `f_msgType`: role chats (0, one-to-one or group), app-friend chats (1) and official accounts
 * (3). Outgoing messages are built as `MsgInfo` rows with `f_status` 1 and saved to `MsgStorage`;
 * a network scene is then queued on `NetSceneQueue` for them. Incoming server JSON is turned into
 * `MsgInfo` by the parse methods, which map type names to numeric `f_type` codes. Rows whose type
 * could not be mapped keep their raw JSON in `f_originJson`. The list methods parse those rows
 * again on every read and write back the ones that now resolve.
 */
package com.tencent.gamehelper.ui.chat;

import android.text.TextUtils;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OfficialMsgScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SendFreeGiftScene;
import com.tencent.gamehelper.netscene.SendMessageScene2;
import com.tencent.gamehelper.netscene.SendGiftScene;
import com.tencent.gamehelper.netscene.SendMessageScene;
import com.tencent.gamehelper.netscene.SendMoneyScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem2;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message persistence, queries and network sending for group/friend/official chat.
 */
public class ChatMsgHelper {

    // ---- lookup helpers ----

    /** Latest location message (f_type 8, f_status 0) of a role chat */
    public static MsgInfo findLatestRoleMsg(RoleFriendShip roleFriendShip) {
        // A friendship `f_type` of 0 or 4 is handled as a one-to-one chat keyed by sender and
        // receiver with `f_groupId` 0. Any other value treats the friendship's `f_roleId` as the
        // group id.
        String selection;
        String[] selectionArgs;
        // In both branches the sender must be `f_belongToRoleId`, so only messages the owning role
        // sent are found, never ones it received.
        if ((roleFriendShip.f_type == 0) || (roleFriendShip.f_type == 4)) {
            selection = "f_msgType = 0 AND f_fromRoleId = ? AND f_toRoleId = ? AND f_groupId = 0 AND f_type = 8 AND f_status = 0";
            selectionArgs = new String[]{"" + roleFriendShip.f_belongToRoleId, "" + roleFriendShip.f_roleId};
        } else {
            selection = "f_msgType = 0 AND f_groupId = ? AND f_type = 8 AND f_fromRoleId = ? AND f_status = 0";
            selectionArgs = new String[]{"" + roleFriendShip.f_roleId, "" + roleFriendShip.f_belongToRoleId};
        }
        // Ordering newest first with limit "1" returns at most one row, and the method returns
        // null when none match.
        List<MsgInfo> msgList = MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", "1");
        if (msgList != null && msgList.size() > 0) return msgList.get(0);
        return null;
    }

    /** Latest location message (f_type 8, f_status 0) of an app friend chat */
    public static MsgInfo findLatestFriendMsg(AppFriendShip appFriendShip) {
        // Only friendship types 0, 1 and 2 are searched; any other type returns null without
        // querying. As in the role version, only messages sent by the owner (`f_belongToUserId`)
        // match.
        if ((appFriendShip.f_type == 0) || (appFriendShip.f_type == 1) || (appFriendShip.f_type == 2)) {
            String[] selectionArgs = new String[]{"" + appFriendShip.f_belongToUserId, "" + appFriendShip.f_userId};
            List<MsgInfo> msgList = MsgStorage.getInstance().getSelectItemList("f_msgType = 1 AND f_fromRoleId = ? AND f_toRoleId = ? AND f_groupId = 0 AND f_type = 8 AND f_status = 0", selectionArgs, "f_createTime DESC", "1");
            if (msgList != null && msgList.size() > 0) return msgList.get(0);
        }
        return null;
    }

    // ---- list messages by contact type ----

    /** List host role msgs of a group; the limit is "offset,count" */
    public static List<MsgInfo> listRoleMsgs(RoleFriendShip roleFriendShip, int count, int offset) {
        // Builds an SQL LIMIT clause of the form "offset,count". For example, offset 20 and count
        // 10 give "20,10", which skips 20 rows and takes 10. An offset of 0 or less gives just
        // "10", so the first page is returned.
        String limitStr = offset > 0 ? (offset + "," + count) : (count + "");
        // The query always filters on `f_groupId`, whatever the friendship type, and keeps host
        // messages only (`f_hostType` 1 or 2). The newest come first, so higher offsets page back
        // in time.
        List<MsgInfo> rawMsgList = MsgStorage.getInstance().getSelectItemList("f_msgType = 0 AND f_groupId = ? AND (f_hostType = 1 OR f_hostType = 2)",
                new String[]{"" + roleFriendShip.f_roleId}, "f_createTime DESC", limitStr);
        return deserializeRoleMsgList(rawMsgList, roleFriendShip);
    }

    /** List general (non-host) role msgs */
    public static List<MsgInfo> listRoleGeneralMsgs(RoleFriendShip roleFriendShip, int count, int offset) {
        // Same paging rule as `listRoleMsgs`, for example offset 0 and count 30 give "30".
        String limitStr = offset > 0 ? (offset + "," + count) : (count + "");
        // The complement of `listRoleMsgs`: only rows with `f_hostType` 0 are returned.
        List<MsgInfo> rawMsgList = MsgStorage.getInstance().getSelectItemList("f_msgType = 0 AND f_groupId = ? AND f_hostType = 0",
                new String[]{"" + roleFriendShip.f_roleId}, "f_createTime DESC", limitStr);
        return deserializeRoleMsgList(rawMsgList, roleFriendShip);
    }

    /** List role chat msgs (group or 1-1) */
    public static List<MsgInfo> listRoleChatMsgs(RoleFriendShip roleFriendShip, int count, int offset) {
        String limitStr = offset > 0 ? (offset + "," + count) : (count + "");
        String selection;
        String[] selectionArgs;
        // For one-to-one friendships both directions are matched, owner to peer and peer to owner,
        // with `f_groupId` 0 so that group traffic between the same ids is excluded.
        if ((roleFriendShip.f_type == 0) || (roleFriendShip.f_type == 4)) {
            selection = "f_msgType = 0 AND f_groupId = 0 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?))";
            selectionArgs = new String[]{
                    "" + roleFriendShip.f_roleId,
                    "" + roleFriendShip.f_belongToRoleId,
                    "" + roleFriendShip.f_belongToRoleId,
                    "" + roleFriendShip.f_roleId
            };
        } else {
            // Group chats take every message-type-0 row with that group id, from any sender.
            selection = "f_msgType = 0 AND f_groupId = ?";
            selectionArgs = new String[]{"" + roleFriendShip.f_roleId};
        }
        List<MsgInfo> rawMsgList = MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
        return deserializeRoleMsgList(rawMsgList, roleFriendShip);
    }

    /** List app friend messages */
    public static List<MsgInfo> listFriendChatMsgs(AppFriendShip appFriendShip, int count, int offset) {
        String limitStr = offset > 0 ? (offset + "," + count) : (count + "");
        String[] selectionArgs = new String[]{
                "" + appFriendShip.f_userId,
                "" + appFriendShip.f_belongToUserId,
                "" + appFriendShip.f_belongToUserId,
                "" + appFriendShip.f_userId
        };
        List<MsgInfo> rawMsgList = MsgStorage.getInstance().getSelectItemList("f_msgType = 1 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?))",
                selectionArgs, "f_createTime DESC", limitStr);

        // The filter and re-parse below repeat `deserializeRoleMsgList`, but use `parseFriendMsg`
        // and compare against the owner's user id.
        List<MsgInfo> result = new ArrayList<>();
        for (MsgInfo msgInfo : rawMsgList) {
            // Rows from other senders are kept only when `f_status` is 0. The owner's own rows are
            // kept at any status, so messages saved with status 1 by the send methods still appear
            // in the list.
            if ((msgInfo.f_status == 0) || (msgInfo.f_fromRoleId == appFriendShip.f_belongToUserId)) {
                // A non-empty `f_originJson` marks a row whose type was unknown when it was
                // stored; it is parsed again in case it now maps to a known type.
                if (!TextUtils.isEmpty(msgInfo.f_originJson)) {
                    try {
                        MsgInfo newMsgInfo = parseFriendMsg(new JSONObject(msgInfo.f_originJson));
                        // A null result means the fallback rejected the message (`isSystem` 1), so
                        // the row is left out of the list but stays in storage.
                        if (newMsgInfo == null) {
                            continue;
                        }
                        msgInfo = newMsgInfo;
                        // An empty `f_originJson` on the new object means the type now resolved,
                        // so the stored row is overwritten and this re-parse is not repeated on
                        // later reads. When parsing fails with a `JSONException`, the original row
                        // is kept and added as is.
                        if (TextUtils.isEmpty(msgInfo.f_originJson)) {
                            MsgStorage.getInstance().update(msgInfo, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                result.add(msgInfo);
            }
        }
        return result;
    }

    /** List official account messages */
    public static List<MsgInfo> listOfficialMsgs(OfficialAccountsItem officialItem, int count, int offset) {
        // Without the current user's own contact, no query is made and an empty list is returned.
        AppContact myself = AppContactManager.getInstance().getMySelfContact();
        if (myself == null) return new ArrayList<>();

        // Same LIMIT rule as the other list methods, for example offset 5 and count 20 give
        // "5,20".
        String limitStr = offset > 0 ? (offset + "," + count) : (count + "");
        String[] selectionArgs = new String[]{
                "" + officialItem.f_accountId,
                "" + myself.f_userId,
                "" + myself.f_userId,
                "" + officialItem.f_accountId
        };
        // Matches both directions between the official account and the current user.
        List<MsgInfo> rawMsgList = MsgStorage.getInstance().getSelectItemList("f_msgType = 3 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?))",
                selectionArgs, "f_createTime DESC", limitStr);

        List<MsgInfo> result = new ArrayList<>();
        for (MsgInfo msgInfo : rawMsgList) {
            if ((msgInfo.f_status == 0) || (msgInfo.f_fromRoleId == myself.f_userId)) {
                // Same re-parse and write-back rule as deserializeRoleMsgList, but parsed with
                // parseOfficialMsg.
                if (!TextUtils.isEmpty(msgInfo.f_originJson)) {
                    try {
                        MsgInfo newMsgInfo = parseOfficialMsg(new JSONObject(msgInfo.f_originJson));
                        if (newMsgInfo == null) {
                            continue;
                        }
                        msgInfo = newMsgInfo;
                        if (TextUtils.isEmpty(msgInfo.f_originJson)) {
                            MsgStorage.getInstance().update(msgInfo, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                result.add(msgInfo);
            }
        }
        return result;
    }

    // ---- send messages ----

    /** Send role chat message */
    public static void sendRoleChatMsg(ChatEmojiPayload payload, Contact contact, RoleFriendShip roleFriendShip, Role myRole) {
        // Returns silently when contact, role or payload is null. `roleFriendShip` is not checked
        // and is dereferenced below.
        if (contact == null || myRole == null || payload == null) return;

        MsgInfo msgInfo = buildEmojiMsg(payload);
        msgInfo.f_fromRoleId = myRole.f_roleId;
        // One-to-one friendships (type 0 or 4) address the message to the contact's role id. For
        // other types the contact's role id becomes the group id and `f_toRoleId` is left unset.
        if ((roleFriendShip.f_type == 0) || (roleFriendShip.f_type == 4)) {
            msgInfo.f_toRoleId = contact.f_roleId;
        } else {
            msgInfo.f_groupId = contact.f_roleId;
        }
        // In group chats the sender's display fields come from the `f_fromRole*` fields held on
        // the contact. Otherwise they come from the sending role itself.
        if (RoleFriendShip.isChatGroup(roleFriendShip)) {
            msgInfo.f_fromRoleIcon = contact.f_fromRoleIcon;
            msgInfo.f_fromRoleName = contact.f_fromRoleName;
            msgInfo.f_fromRoleJob = contact.f_fromRoleJob;
            msgInfo.f_fromRoleDesc = contact.f_fromRoleDesc;
            msgInfo.f_stringFromRoleLevel = contact.f_fromRoleLevel;
        } else {
            msgInfo.f_fromRoleIcon = myRole.f_roleIcon;
            msgInfo.f_fromRoleName = myRole.f_roleName;
            msgInfo.f_fromRoleJob = myRole.f_roleJob;
            msgInfo.f_fromRoleDesc = myRole.f_roleDesc;
            msgInfo.f_stringFromRoleLevel = myRole.f_stringLevel;
        }
        // The rank, nickname styling, border, level and host type below are all copied from the
        // contact, not from `myRole`.
        msgInfo.f_toRoleIcon = contact.f_roleIcon;
        msgInfo.f_msgType = 0;
        msgInfo.f_fromRoleRank = contact.f_fromRoleRank;
        msgInfo.f_nickNameColor = contact.f_nickNameColor;
        msgInfo.f_nickNameClickDesc = contact.f_nickNameClickDesc;
        msgInfo.f_border = contact.f_border;
        msgInfo.f_userLevel = contact.f_userLevel;
        msgInfo.f_hostType = contact.f_hostType;
        // Sex is filled from the user's own app contact when it is available; otherwise it keeps
        // the `MsgInfo` default.
        AppContact myContact = AppContactManager.getInstance().getMySelfContact();
        if (myContact != null) {
            msgInfo.f_sex = myContact.f_sex;
        }
        // The row is stored before the scene is queued, so it exists locally with status 1
        // whatever the network outcome.
        MsgStorage.getInstance().add(msgInfo);

        // The scene receives the same `MsgInfo` instance that was just stored, along with the
        // role's `f_uin`.
        SendMessageScene sendMessageScene = new SendMessageScene(msgInfo, myRole.f_uin);
        NetSceneQueue.getInstance().add(sendMessageScene);
    }

    /** Send app-friend chat message */
    public static void sendFriendChatMsg(ChatEmojiPayload payload, AppContact friendContact, AppContact myself) {
        // Only the friend contact and payload are checked; `myself` is dereferenced without a null
        // check.
        if (friendContact == null || payload == null) return;

        MsgInfo msgInfo = buildEmojiMsg(payload);
        msgInfo.f_fromRoleId = myself.f_userId;
        msgInfo.f_toRoleId = friendContact.f_userId;
        msgInfo.f_fromRoleIcon = myself.f_avatar;
        msgInfo.f_fromRoleName = myself.f_nickname;
        msgInfo.f_toRoleIcon = friendContact.f_avatar;
        msgInfo.f_sex = myself.f_sex;
        // Message type 1 marks app-friend traffic; `listFriendChatMsgs` and `listFriendTypedMsgs`
        // filter on it.
        msgInfo.f_msgType = 1;
        MsgStorage.getInstance().add(msgInfo);

        SendMessageScene2 sendFriendMessageScene = new SendMessageScene2(msgInfo);
        NetSceneQueue.getInstance().add(sendFriendMessageScene);
    }

    /** Send official account message */
    public static void sendOfficialMsg(ChatEmojiPayload payload, OfficialAccountsItem accountsItem, AppContact myself) {
        // All three arguments are checked here, unlike the friend variant.
        if (payload == null || accountsItem == null || myself == null) return;

        MsgInfo msgInfo = buildEmojiMsg(payload);
        msgInfo.f_fromRoleId = myself.f_userId;
        msgInfo.f_toRoleId = accountsItem.f_accountId;
        msgInfo.f_fromRoleIcon = myself.f_avatar;
        msgInfo.f_fromRoleName = myself.f_nickname;
        msgInfo.f_toRoleIcon = accountsItem.f_icon;
        // Message type 3 marks official-account traffic, which the official list queries select
        // on.
        msgInfo.f_msgType = 3;
        MsgStorage.getInstance().add(msgInfo);

        OfficialMsgScene officialChatScene = new OfficialMsgScene(msgInfo);
        NetSceneQueue.getInstance().add(officialChatScene);
    }

    // ---- build emoji message ----

    private static MsgInfo buildEmojiMsg(ChatEmojiPayload payload) {
        // Builds the fields shared by every locally composed message; callers fill in sender,
        // receiver and `f_msgType`.
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.f_type = payload.type;
        // Status 1 is the value every send and resend path here sets before queueing a scene. The
        // list filters still show these rows for the sender.
        msgInfo.f_status = 1;
        // The creation time is in seconds: a stored millisecond value is added to the device
        // clock, then divided by 1000. For example, 5000 plus 1,000,000,000,000 gives
        // 1,000,000,005.
        msgInfo.f_createTime = (AppPrefs.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000;
        msgInfo.f_from = 2;
        // Only payload type 0 gets `f_content`, built from the text and emoji items. Any other
        // type leaves `f_content` at its default and carries its data only in the links.
        switch (payload.type) {
            case 0:
                msgInfo.f_content = EmojiParser.buildContent(payload.text, payload.emojis);
                break;
        }
        // Each link is stored as [type, position, length, content]. With no links the field is
        // "[]", never empty.
        JSONArray jsonArray = new JSONArray();
        if (payload.emojis != null && payload.emojis.size() > 0) {
            for (int i = 0; i < payload.emojis.size(); i++) {
                EmojiItem2 emojiItem = payload.emojis.get(i);
                JSONArray auxArray = new JSONArray();
                auxArray.put(emojiItem.type);
                auxArray.put(emojiItem.position);
                auxArray.put(emojiItem.length);
                auxArray.put(emojiItem.content);
                jsonArray.put(auxArray);
            }
        }
        msgInfo.f_emojiLinks = jsonArray.toString();
        return msgInfo;
    }

    // ---- resend messages ----

    public static void resendRoleMsg(MsgInfo msgInfo, Role myRole) {
        // Unlike `resendFriendMsg` and `resendOfficialMsg`, a null role makes this a no-op,
        // because the scene needs the role's `f_uin`.
        if (myRole == null) return;
        // The status is reset to 1 and saved by message id before queueing, so the row shows as
        // sending again.
        msgInfo.f_status = 1;
        MsgStorage.getInstance().updateByMsgId(msgInfo);

        SendMessageScene sendMessageScene = new SendMessageScene(msgInfo, myRole.f_uin);
        NetSceneQueue.getInstance().add(sendMessageScene);

        // Reports a stat event on each role resend. `retryRoleMsg` does the same work without this
        // report.
        StatReporter.reportEvent(21412, 501);
    }

    /**
     * Resets the row to status 1, saves it by message id, and queues a friend send scene for the
     * same object.
     */
    public static void resendFriendMsg(MsgInfo msgInfo) {
        msgInfo.f_status = 1;
        MsgStorage.getInstance().updateByMsgId(msgInfo);

        SendMessageScene2 sendFriendMessageScene = new SendMessageScene2(msgInfo);
        NetSceneQueue.getInstance().add(sendFriendMessageScene);
    }

    /**
     * Resets the row to status 1, saves it by message id, and queues an official send scene for
     * the same object.
     */
    public static void resendOfficialMsg(MsgInfo msgInfo) {
        msgInfo.f_status = 1;
        MsgStorage.getInstance().updateByMsgId(msgInfo);

        OfficialMsgScene officialChatScene = new OfficialMsgScene(msgInfo);
        NetSceneQueue.getInstance().add(officialChatScene);
    }

    // ---- gift message ----

    public static void sendGiftMsg(MsgInfo giftMsgInfo) {
        // Only type 39 messages, the code `setMsgTypeFromName` gives "sendGift", are handled;
        // anything else is ignored.
        if (giftMsgInfo == null) return;
        if (giftMsgInfo.f_type != 39) return;

        JSONObject contentObj = null;
        try {
            // The gift details come from the first link's fourth element (index 3), which must
            // hold a JSON object as a string. For example,
            // `[[t,p,l,"{\"price\":5,\"number\":1,...}"]]`.
            JSONArray jsonArray = new JSONArray(giftMsgInfo.f_emojiLinks);
            String content = jsonArray.getJSONArray(0).getString(3);
            contentObj = new JSONObject(content);
        } catch (JSONException e) {}

        // Any JSON failure above leaves `contentObj` null, so the method returns without changing
        // status or queueing anything.
        if (contentObj == null) return;

        // Missing keys read as 0. An absent "price" therefore routes the gift to the free branch.
        int money = contentObj.optInt("price");
        int number = contentObj.optInt("number");
        long giftId = contentObj.optLong("giftId");
        long anchor = contentObj.optLong("anchor");

        // A price above 0 selects the paid gift scene, and 0 or less selects the free one. Both
        // branches mark the row as status 1 and save it before queueing, and both pass the group
        // id, sender role id and the message itself.
        if (money > 0) {
            giftMsgInfo.f_status = 1;
            MsgStorage.getInstance().updateByMsgId(giftMsgInfo);
            SendGiftScene sendGiftScene = new SendGiftScene(
                    AccountMgr.getInstance().getCurrentGameInfo().f_gameId,
                    giftId, number, giftMsgInfo.f_groupId, anchor, giftMsgInfo.f_fromRoleId, giftMsgInfo);
            NetSceneQueue.getInstance().add(sendGiftScene);
        } else {
            giftMsgInfo.f_status = 1;
            MsgStorage.getInstance().updateByMsgId(giftMsgInfo);
            SendFreeGiftScene sendFreeGiftScene = new SendFreeGiftScene(
                    AccountMgr.getInstance().getCurrentGameInfo().f_gameId,
                    giftId, number, giftMsgInfo.f_groupId, anchor, giftMsgInfo.f_fromRoleId, giftMsgInfo);
            NetSceneQueue.getInstance().add(sendFreeGiftScene);
        }
    }

    // ---- deserialization ----

    public static MsgInfo parseRoleMsg(JSONObject jsonObject) {
        // Returns null for null input or when `setMsgTypeFromName` rejects the type. Otherwise the
        // result always has `f_msgType` 0, unless "sysMsg" resolution changes it to 2.
        if (jsonObject == null) return null;
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.f_groupId = JsonUtils.getLong(jsonObject, "groupId");
        msgInfo.f_fromRoleId = JsonUtils.getLong(jsonObject, "fromRoleId");
        msgInfo.f_toRoleId = JsonUtils.getLong(jsonObject, "toRoleId");
        msgInfo.f_content = jsonObject.optString("message");
        msgInfo.f_createTime = JsonUtils.getLong(jsonObject, "time");
        msgInfo.f_from = jsonObject.optInt("from");
        msgInfo.f_emojiLinks = jsonObject.optString("links");
        msgInfo.f_sex = jsonObject.optInt("fromRoleSex", 0);
        msgInfo.f_userLevel = jsonObject.optString("userLevel");
        msgInfo.f_onlineNum = jsonObject.optString("onlineNum");
        // Cleared before type resolution so that an empty value means the type was recognised. The
        // unknown-type branch of `setMsgTypeFromName` refills it with the raw JSON, and the list
        // methods use that to decide on write-back.
        msgInfo.f_originJson = "";
        msgInfo.f_svrId = JsonUtils.getLong(jsonObject, "messageId");
        msgInfo.f_officially = jsonObject.optBoolean("officially");
        msgInfo.f_fromRoleRank = jsonObject.optInt("fromRoleRank");
        msgInfo.f_fromUserId = jsonObject.optLong("fUserId");
        msgInfo.f_nickNameColor = jsonObject.optString("color");
        msgInfo.f_nickNameClickDesc = jsonObject.optString("desc");
        msgInfo.f_border = jsonObject.optString("border");
        msgInfo.f_hostType = jsonObject.optInt("hostType", 0);
        msgInfo.f_data = jsonObject.optString("data");
        msgInfo.f_msgType = 0;
        msgInfo.f_typeName = jsonObject.optString("typeName", "");
        msgInfo.f_btGroupId = jsonObject.optLong("btGroupId");
        // Type mapping runs after the common fields are read, because the fallback branch
        // overwrites `f_content` and `f_emojiLinks`.
        boolean parsed = setMsgTypeFromName(jsonObject.optString("type"), msgInfo, jsonObject);
        if (!parsed) return null;
        // The sender profile fields are set only when their keys are present. Absent keys leave
        // the `MsgInfo` defaults rather than empty strings.
        if (jsonObject.has("fromRoleIcon"))
            msgInfo.f_fromRoleIcon = jsonObject.optString("fromRoleIcon", "");
        if (jsonObject.has("fromRoleName"))
            msgInfo.f_fromRoleName = jsonObject.optString("fromRoleName", "");
        if (jsonObject.has("fromRoleJob"))
            msgInfo.f_fromRoleJob = jsonObject.optString("fromRoleJob", "");
        if (jsonObject.has("fromRoleDesc"))
            msgInfo.f_fromRoleDesc = jsonObject.optString("fromRoleDesc", "");
        if (jsonObject.has("fromRoleLevel"))
            msgInfo.f_stringFromRoleLevel = jsonObject.optString("fromRoleLevel", "");
        return msgInfo;
    }

    public static MsgInfo parseFriendMsg(JSONObject jsonObject) {
        // A reduced field set compared with `parseRoleMsg`: the friend JSON uses "fromUserId" and
        // "toUserId", and `f_originJson` is not cleared here.
        if (jsonObject == null) return null;
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.f_fromRoleId = JsonUtils.getLong(jsonObject, "fromUserId");
        msgInfo.f_toRoleId = JsonUtils.getLong(jsonObject, "toUserId");
        msgInfo.f_content = jsonObject.optString("message");
        msgInfo.f_createTime = JsonUtils.getLong(jsonObject, "time");
        msgInfo.f_emojiLinks = jsonObject.optString("links");
        msgInfo.f_sex = jsonObject.optInt("fromRoleSex", 0);
        msgInfo.f_userLevel = jsonObject.optString("userLevel");
        msgInfo.f_onlineNum = jsonObject.optString("onlineNum");
        msgInfo.f_svrId = JsonUtils.getLong(jsonObject, "messageId");
        msgInfo.f_msgType = 1;
        // Shares the role type table, so friend messages can receive any of the role `f_type`
        // codes, including the unknown-type fallback.
        boolean parsed = setMsgTypeFromName(jsonObject.optString("type"), msgInfo, jsonObject);
        if (!parsed) return null;
        return msgInfo;
    }

    public static MsgInfo parseOfficialMsg(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        MsgInfo msgInfo = new MsgInfo();
        // The account is stored as the sender and the user as the receiver, matching the direction
        // checks in `listOfficialMsgs`.
        msgInfo.f_fromRoleId = JsonUtils.getLong(jsonObject, "accountId");
        msgInfo.f_toRoleId = JsonUtils.getLong(jsonObject, "userId");
        // When "userId" is missing or not positive, the stored "user_id" preference is parsed as a
        // long instead. Any parse failure is swallowed and leaves the value as it was.
        if (msgInfo.f_toRoleId <= 0) {
            try {
                msgInfo.f_toRoleId = Long.valueOf(AppPrefs.getInstance().getString("user_id"));
            } catch (Exception e) {}
        }
        // A message that still has no positive receiver id is dropped, so every returned official
        // message has a positive `f_toRoleId`.
        if (msgInfo.f_toRoleId <= 0) return null;
        msgInfo.f_svrId = JsonUtils.getLong(jsonObject, "messageId");
        msgInfo.f_createTime = JsonUtils.getLong(jsonObject, "time");
        msgInfo.f_content = jsonObject.optString("message");
        msgInfo.f_emojiLinks = jsonObject.optString("links");
        msgInfo.f_msgType = 3;
        // The "messageType" string is kept in `f_nickNameClickDesc`.
        msgInfo.f_nickNameClickDesc = jsonObject.optString("messageType");
        // Official messages use their own, smaller type table instead of `setMsgTypeFromName`.
        boolean parsed = setOfficialMsgType(msgInfo, jsonObject);
        if (!parsed) return null;
        return msgInfo;
    }

    /**
     * Maps the server type name to an `f_type` code, ignoring case, and returns false only to
     * reject the message. A missing "type" reads as "" and falls through to the final branch.
     */
    private static boolean setMsgTypeFromName(String msgTypeName, MsgInfo msgInfo, JSONObject rawMsg) {
        // "text", "face" and "@" all collapse to type 0.
        if (msgTypeName.equalsIgnoreCase("text") || msgTypeName.equalsIgnoreCase("face") || msgTypeName.equalsIgnoreCase("@")) {
            msgInfo.f_type = 0;
        } else if (msgTypeName.equalsIgnoreCase("pic")) {
            msgInfo.f_type = 1;
        } else if (msgTypeName.equalsIgnoreCase("link")) {
            msgInfo.f_type = 2;
        } else if (msgTypeName.equalsIgnoreCase("chatTip")) {
            msgInfo.f_type = 3;
        } else if (msgTypeName.equalsIgnoreCase("money")) {
            msgInfo.f_type = 4;
        } else if (msgTypeName.equalsIgnoreCase("moneyTip")) {
            msgInfo.f_type = 5;
        } else if (msgTypeName.equalsIgnoreCase("sysMsg")) {
            // For "sysMsg", the type code is read from the first element of the first link, and
            // `f_msgType` becomes 2. The message text is copied into the raw JSON's "typeName".
            try {
                JSONArray jsonArray = rawMsg.getJSONArray("links");
                JSONArray embeddedArray = jsonArray.getJSONArray(0);
                // For example, links `[[6,0,0,"..."]]` give `f_type` 6. If any step throws, the
                // error is printed, `f_type` keeps its default, and the method still returns true.
                msgInfo.f_type = embeddedArray.getInt(0);
                msgInfo.f_msgType = 2;
                rawMsg.put("typeName", rawMsg.optString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msgTypeName.equalsIgnoreCase("newMember")) {
            msgInfo.f_type = 7;
        } else if (msgTypeName.equalsIgnoreCase("geoMap")) {
            msgInfo.f_type = 8;
        } else if (msgTypeName.equalsIgnoreCase("delGroup")) {
            msgInfo.f_type = 9;
        } else if (msgTypeName.equalsIgnoreCase("quitGroup")) {
            msgInfo.f_type = 10;
        } else if (msgTypeName.equalsIgnoreCase("photo")) {
            msgInfo.f_type = 11;
        } else if (msgTypeName.equalsIgnoreCase("modifyGroup")) {
            msgInfo.f_type = 12;
        } else if (msgTypeName.equalsIgnoreCase("modifyGroupDuration")) {
            msgInfo.f_type = 13;
        } else if (msgTypeName.equalsIgnoreCase("modifyGroupPhotoDuration")) {
            msgInfo.f_type = 14;
        } else if (msgTypeName.equalsIgnoreCase("notice")) {
            msgInfo.f_type = 15;
        } else if (msgTypeName.equalsIgnoreCase("hostTypeChange")) {
            msgInfo.f_type = 16;
        } else if (msgTypeName.equalsIgnoreCase("sponsorBattle")) {
            msgInfo.f_type = 17;
        } else if (msgTypeName.equalsIgnoreCase("battleReport")) {
            msgInfo.f_type = 18;
        } else if (msgTypeName.equalsIgnoreCase("getSeat")) {
            msgInfo.f_type = 19;
        } else if (msgTypeName.equalsIgnoreCase("leaveSeat")) {
            msgInfo.f_type = 20;
        } else if (msgTypeName.equalsIgnoreCase("clearSeat")) {
            msgInfo.f_type = 21;
        } else if (msgTypeName.equalsIgnoreCase("teamFull")) {
            msgInfo.f_type = 22;
        } else if (msgTypeName.equalsIgnoreCase("ownerOnline")) {
            msgInfo.f_type = 23;
        } else if (msgTypeName.equalsIgnoreCase("kickOutGroup")) {
            msgInfo.f_type = 24;
        } else if (msgTypeName.equalsIgnoreCase("statusChanged")) {
            msgInfo.f_type = 25;
        } else if (msgTypeName.equalsIgnoreCase("startupBattle")) {
            msgInfo.f_type = 26;
        } else if (msgTypeName.equalsIgnoreCase("groupUpdated")) {
            msgInfo.f_type = 27;
        } else if (msgTypeName.equalsIgnoreCase("imageText")) {
            msgInfo.f_type = 28;
        } else if (msgTypeName.equalsIgnoreCase("createGameRoom")) {
            msgInfo.f_type = 29;
        } else if (msgTypeName.equalsIgnoreCase("enterBtGroup")) {
            msgInfo.f_type = 30;
        } else if (msgTypeName.equalsIgnoreCase("ownerQuitGameRoom")) {
            msgInfo.f_type = 31;
        } else if (msgTypeName.equalsIgnoreCase("startUpWrongRole")) {
            msgInfo.f_type = 32;
        } else if (msgTypeName.equalsIgnoreCase("kickOutUser")) {
            msgInfo.f_type = 33;
        } else if (msgTypeName.equalsIgnoreCase("roleGameRoomStatus")) {
            msgInfo.f_type = 34;
        } else if (msgTypeName.equalsIgnoreCase("syncVideo")) {
            msgInfo.f_type = 35;
        } else if (msgTypeName.equalsIgnoreCase("dice")) {
            msgInfo.f_type = 36;
        } else if (msgTypeName.equalsIgnoreCase("liveStatus")) {
            msgInfo.f_type = 37;
        } else if (msgTypeName.equalsIgnoreCase("popularity")) {
            msgInfo.f_type = 38;
        } else if (msgTypeName.equalsIgnoreCase("sendGift")) {
            msgInfo.f_type = 39;
        } else if (msgTypeName.equalsIgnoreCase("topUserOnline")) {
            msgInfo.f_type = 41;
        } else if (msgTypeName.equalsIgnoreCase("topUserOffline")) {
            msgInfo.f_type = 42;
        } else if (msgTypeName.equalsIgnoreCase("momentMsg")) {
            msgInfo.f_type = 43;
        } else if (msgTypeName.equalsIgnoreCase("momentFeed")) {
            msgInfo.f_type = 44;
        } else if (msgTypeName.equalsIgnoreCase("matchSupUpdate")) {
            msgInfo.f_type = 45;
        } else {
            // Unknown names reach this branch. Messages flagged `isSystem` 1 are rejected and
            // dropped by the caller.
            int isSystem = rawMsg.optInt("isSystem");
            if (isSystem == 1) {
                return false;
            }
            // Other unknown messages are shown as plain text with the "typeName" value, links
            // cleared. The full raw JSON is kept so that a later list call can parse the message
            // again.
            msgInfo.f_type = 0;
            msgInfo.f_content = rawMsg.optString("typeName", "");
            msgInfo.f_emojiLinks = "";
            msgInfo.f_originJson = rawMsg.toString();
        }
        return true;
    }

    /**
     * 设置官方账号消息类型
     */
    private static boolean setOfficialMsgType(MsgInfo msgInfo, JSONObject jsonObject) {
        // `isMerge` 1 forces type 40 before "type" is even read, so a merged message is never
        // treated as text or "imageText".
        boolean isMerge = jsonObject.optInt("isMerge") == 1;
        if (isMerge) {
            msgInfo.f_type = 40;
        } else {
            String msgTypeName = jsonObject.optString("type");
            // Only "imageText" (28) and the text-like names (0) are recognised for official
            // accounts.
            if ("imageText".equalsIgnoreCase(msgTypeName)) {
                msgInfo.f_type = 28;
            } else if ("text".equalsIgnoreCase(msgTypeName) || "face".equalsIgnoreCase(msgTypeName) || "@".equalsIgnoreCase(msgTypeName)) {
                msgInfo.f_type = 0;
            } else {
                // Same fallback as the role table: `isSystem` 1 rejects; anything else becomes
                // text and keeps its raw JSON.
                int isSystem = jsonObject.optInt("isSystem");
                if (isSystem == 1) return false;
                msgInfo.f_type = 0;
                msgInfo.f_content = jsonObject.optString("typeName", "");
                msgInfo.f_emojiLinks = "";
                msgInfo.f_originJson = jsonObject.toString();
            }
        }
        return true;
    }

    /**
     * Shared by the three role list methods. It filters rows, parses unresolved rows again with
     * `parseRoleMsg`, and writes back rows that now resolve, keeping the query order.
     */
    private static List<MsgInfo> deserializeRoleMsgList(List<MsgInfo> rawList, RoleFriendShip roleFriendShip) {
        List<MsgInfo> result = new ArrayList<>();
        for (MsgInfo msgInfo : rawList) {
            // The owner role's own messages are kept at any status; other senders' rows only at
            // status 0.
            if ((msgInfo.f_status == 0) || (msgInfo.f_fromRoleId == roleFriendShip.f_belongToRoleId)) {
                if (!TextUtils.isEmpty(msgInfo.f_originJson)) {
                    try {
                        // `parseRoleMsg` clears `f_originJson` first, so an empty value afterwards
                        // means the type is now known, which triggers the update below. A row that
                        // is still unknown is shown as its fallback text and left unchanged in
                        // storage.
                        MsgInfo newMsgInfo = parseRoleMsg(new JSONObject(msgInfo.f_originJson));
                        if (newMsgInfo == null) {
                            continue;
                        }
                        msgInfo = newMsgInfo;
                        if (TextUtils.isEmpty(msgInfo.f_originJson)) {
                            MsgStorage.getInstance().update(msgInfo, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                result.add(msgInfo);
            }
        }
        return result;
    }

    // ---- official unread messages ----

    public static List<MsgInfo> listOfficialUnreadMsgs(long groupId, long selfRoleId) {
        // The two booleans are bound as "1" (official) and "0" (not yet read). Messages sent by
        // `selfRoleId` never count as unread.
        String[] selectionArgs = new String[]{"" + groupId, "1", "0", "" + selfRoleId};
        // A null limit returns all matching rows, newest first.
        return MsgStorage.getInstance().getSelectItemList("f_groupId = ? AND f_officially = ? AND f_officiallyRead = ? AND f_fromRoleId != ?",
                selectionArgs, "f_createTime DESC", null);
    }

    public static void sendMoneyMsg(Contact receiver, Role role, RoleFriendShip roleFriendShip, String orderId, String msgContent, boolean isShowTips, String moneyId, OnNetEndListener listener) {
        // An empty or null `orderId` aborts the whole send, like a missing receiver, role or
        // friendship.
        if (receiver == null || role == null || roleFriendShip == null || TextUtils.isEmpty(orderId)) return;
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.f_content = "";
        // Money messages are type 4, the code `setMsgTypeFromName` gives "money", and start at
        // status 1 like the other sends.
        msgInfo.f_status = 1;
        msgInfo.f_type = 4;
        msgInfo.f_from = 2;

        msgInfo.f_fromRoleId = role.f_roleId;
        if (RoleFriendShip.isChatGroup(roleFriendShip)) {
            msgInfo.f_fromRoleIcon = receiver.f_fromRoleIcon;
            msgInfo.f_fromRoleName = receiver.f_fromRoleName;
            msgInfo.f_fromRoleJob = receiver.f_fromRoleJob;
            msgInfo.f_fromRoleDesc = receiver.f_fromRoleDesc;
            msgInfo.f_stringFromRoleLevel = receiver.f_fromRoleLevel;
        } else {
            msgInfo.f_fromRoleIcon = role.f_roleIcon;
            msgInfo.f_fromRoleName = role.f_roleName;
            msgInfo.f_fromRoleJob = role.f_roleJob;
            msgInfo.f_fromRoleDesc = role.f_roleDesc;
            msgInfo.f_stringFromRoleLevel = role.f_stringLevel;
        }
        msgInfo.f_toRoleIcon = receiver.f_roleIcon;
        // Marked not official and already read, so the message never matches
        // `listOfficialUnreadMsgs`.
        msgInfo.f_officially = false;
        msgInfo.f_fromRoleRank = receiver.f_fromRoleRank;
        msgInfo.f_nickNameColor = receiver.f_nickNameColor;
        msgInfo.f_nickNameClickDesc = receiver.f_nickNameClickDesc;
        msgInfo.f_border = receiver.f_border;
        msgInfo.f_userLevel = receiver.f_userLevel;
        msgInfo.f_officiallyRead = true;
        msgInfo.f_hostType = receiver.f_hostType;

        // Same seconds-based timestamp rule as `buildEmojiMsg`.
        msgInfo.f_createTime = (AppPrefs.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000;
        // Same addressing rule as `sendRoleChatMsg`: friendship types 0 and 4 set the receiver,
        // and other types set the group id.
        if ((roleFriendShip.f_type == 0) || (roleFriendShip.f_type == 4)) {
            msgInfo.f_toRoleId = receiver.f_roleId;
        } else {
            msgInfo.f_groupId = receiver.f_roleId;
        }

        // The order id, text and money id are packed into the message links. `resendMoneyMsg`
        // later reads "orderId" and "moneyId" back from there.
        Map<String, Object> auxMap = new HashMap<String, Object>();
        auxMap.put("orderId", orderId);
        auxMap.put("message", msgContent);
        auxMap.put("moneyId", moneyId);
        msgInfo.f_emojiLinks = ChatMsgHelper2.buildEmojiLinks(3, 0, 2, auxMap);

        AppContact myContact = AppContactManager.getInstance().getMySelfContact();
        if (myContact != null) msgInfo.f_sex = myContact.f_sex;
        // Stored before the scene is queued. The listener is attached before queueing so that it
        // is in place when the scene finishes.
        MsgStorage.getInstance().add(msgInfo);
        SendMoneyScene sendMoneyScene = new SendMoneyScene(msgInfo, role.f_gameId, orderId, isShowTips, moneyId);
        sendMoneyScene.setOnNetEndListener(listener);
        NetSceneQueue.getInstance().add(sendMoneyScene);
    }

    /**
     * 重新发送Money消息
     */
    public static void resendMoneyMsg(MsgInfo msgInfo, int gameId, boolean showTips) {
        // The status is set to 1 and saved before the payload is checked. If the link payload is
        // missing or has no "orderId", no scene is queued.
        if (msgInfo == null) return;
        msgInfo.f_status = 1;
        MsgStorage.getInstance().updateByMsgId(msgInfo);

        // Reads the JSON payload that `sendMoneyMsg` stored in the links, and passes the caller's
        // `gameId` rather than a value from the message.
        JSONObject jsonObject = ChatMsgHelper2.getMsgLinkPayload(msgInfo);
        if (jsonObject != null) {
            String orderId = jsonObject.optString("orderId");
            if (!TextUtils.isEmpty(orderId)) {
                String moneyId = jsonObject.optString("moneyId");
                SendMoneyScene sendMoneyScene = new SendMoneyScene(msgInfo, gameId, jsonObject.optString("orderId"), showTips, moneyId);
                NetSceneQueue.getInstance().add(sendMoneyScene);
            }
        }
    }

    /**
     * 单纯插入一条发送消息，不发送
     */
    public static void saveRoleMsgLocally(ChatEmojiPayload chatEmojiPayload, Contact receiver, RoleFriendShip roleFriendShip, Role fromRole) {
        // Builds the same row as `sendRoleChatMsg` and stores it with status 1, but queues no
        // scene. `roleFriendShip` is used unchecked.
        if (receiver == null || fromRole == null || chatEmojiPayload == null) return;

        MsgInfo msgInfo = buildEmojiMsg(chatEmojiPayload);
        msgInfo.f_fromRoleId = fromRole.f_roleId;
        if ((roleFriendShip.f_type == 0) || (roleFriendShip.f_type == 4)) {
            msgInfo.f_toRoleId = receiver.f_roleId;
        } else {
            msgInfo.f_groupId = receiver.f_roleId;
        }
        if (RoleFriendShip.isChatGroup(roleFriendShip)) {
            msgInfo.f_fromRoleIcon = receiver.f_fromRoleIcon;
            msgInfo.f_fromRoleName = receiver.f_fromRoleName;
            msgInfo.f_fromRoleJob = receiver.f_fromRoleJob;
            msgInfo.f_fromRoleDesc = receiver.f_fromRoleDesc;
            msgInfo.f_stringFromRoleLevel = receiver.f_fromRoleLevel;
        } else {
            msgInfo.f_fromRoleIcon = fromRole.f_roleIcon;
            msgInfo.f_fromRoleName = fromRole.f_roleName;
            msgInfo.f_fromRoleJob = fromRole.f_roleJob;
            msgInfo.f_fromRoleDesc = fromRole.f_roleDesc;
            msgInfo.f_stringFromRoleLevel = fromRole.f_stringLevel;
        }
        msgInfo.f_toRoleIcon = receiver.f_roleIcon;
        msgInfo.f_msgType = 0;
        msgInfo.f_fromRoleRank = receiver.f_fromRoleRank;
        msgInfo.f_nickNameColor = receiver.f_nickNameColor;
        msgInfo.f_nickNameClickDesc = receiver.f_nickNameClickDesc;
        msgInfo.f_border = receiver.f_border;
        msgInfo.f_userLevel = receiver.f_userLevel;
        msgInfo.f_hostType = receiver.f_hostType;
        AppContact myContact = AppContactManager.getInstance().getMySelfContact();
        if (myContact != null) msgInfo.f_sex = myContact.f_sex;
        MsgStorage.getInstance().add(msgInfo);
    }

    /**
     * 重新发送一条游戏角色消息
     */
    public static void retryRoleMsg(MsgInfo msgInfo, Role fromRole) {
        // The same steps as `resendRoleMsg`, without the stat report.
        if (fromRole == null) return;
        msgInfo.f_status = 1;
        MsgStorage.getInstance().updateByMsgId(msgInfo);

        SendMessageScene sendMessageScene = new SendMessageScene(msgInfo, fromRole.f_uin);
        NetSceneQueue.getInstance().add(sendMessageScene);
    }

    /**
     * 重新发送一条应用好友消息
     */
    public static void retryChatMsg(MsgInfo msgInfo) {
        // Only queues a scene. Unlike `resendFriendMsg`, it neither changes `f_status` nor saves
        // the row.
        SendMessageScene2 sendFriendMessageScene = new SendMessageScene2(msgInfo);
        NetSceneQueue.getInstance().add(sendFriendMessageScene);
    }

    /**
     * 查询官方账号消息
     */
    public static List<MsgInfo> listOfficialTypedMsgs(AppContact other, OfficialAccountsItem officialAccountsItem, int count, int offset, int type) {
        // Paging as in the other list methods. Here `other` supplies the user id paired with the
        // account in both directions.
        String limitStr = offset > 0 ? (offset + "," + count) : (count + "");
        String[] selectionArgs = new String[]{
                "" + other.f_userId,
                "" + officialAccountsItem.f_accountId,
                "" + officialAccountsItem.f_accountId,
                "" + other.f_userId,
                "" + type
        };
        // Rows are returned as stored, with no status filter and no re-parse of unresolved JSON,
        // unlike `listOfficialMsgs`.
        return MsgStorage.getInstance().getSelectItemList("f_msgType = 3 AND f_groupId = 0 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?)) AND f_type = ?",
                selectionArgs, "f_createTime DESC", limitStr);
    }

    /**
     * 查询应用好友消息
     */
    public static List<MsgInfo> listFriendTypedMsgs(AppFriendShip appFriendShip, int count, int offset, int type) {
        // Both values stay null for friendship types other than 0, 1 and 2, which yields an empty
        // list below.
        String[] selectionArgs = null;
        String limitStr = offset > 0 ? (offset + "," + count) : (count + "");
        String selection = null;
        if ((appFriendShip.f_type == 0) || (appFriendShip.f_type == 1) || (appFriendShip.f_type == 2)) {
            selection = "f_msgType = 1 AND f_groupId = 0 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?)) AND f_type = ?";
            selectionArgs = new String[]{"" + appFriendShip.f_userId, "" + appFriendShip.f_belongToUserId,
                    "" + appFriendShip.f_belongToUserId, "" + appFriendShip.f_userId, "" + type};
        }
        // Unsupported friendship types get a new empty list instead of a query.
        if (selection == null) return new ArrayList<>();
        return MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
    }

    /**
     * 查询角色消息
     */
    public static List<MsgInfo> listRoleTypedMsgs(RoleFriendShip roleFriendShip, int count, int offset, int type) {
        // Like `listRoleChatMsgs` with an added `f_type` filter; rows are returned raw, without
        // the status filter or re-parse.
        String limitStr = offset > 0 ? (offset + "," + count) : (count + "");
        String selection;
        String[] selectionArgs;
        if ((roleFriendShip.f_type == 0) || (roleFriendShip.f_type == 4)) {
            selection = "f_msgType = 0 AND f_groupId = 0 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?)) AND f_type = ?";
            selectionArgs = new String[]{
                    "" + roleFriendShip.f_roleId,
                    "" + roleFriendShip.f_belongToRoleId,
                    "" + roleFriendShip.f_belongToRoleId,
                    "" + roleFriendShip.f_roleId,
                    "" + type
            };
        } else {
            selection = "f_msgType = 0 AND f_groupId = ? AND f_type = ?";
            selectionArgs = new String[]{"" + roleFriendShip.f_roleId, "" + type};
        }
        return MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
    }

    /**
     * 查询主持人消息
     */
    public static List<MsgInfo> listRoleHostMsgs(RoleFriendShip roleFriendShip, int count, int offset, int type) {
        // Adds the host filter (`f_hostType` 1 or 2) to the typed role query, for both one-to-one
        // and group chats.
        String limitStr = offset > 0 ? (offset + "," + count) : (count + "");
        String selection;
        String[] selectionArgs;
        if ((roleFriendShip.f_type == 0) || (roleFriendShip.f_type == 4)) {
            selection = "f_msgType = 0 AND f_groupId = 0 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?)) AND f_type = ? AND (f_hostType = 1 OR f_hostType = 2)";
            selectionArgs = new String[]{
                    "" + roleFriendShip.f_roleId,
                    "" + roleFriendShip.f_belongToRoleId,
                    "" + roleFriendShip.f_belongToRoleId,
                    "" + roleFriendShip.f_roleId,
                    "" + type
            };
        } else {
            selection = "f_msgType = 0 AND f_groupId = ? AND f_type = ? AND (f_hostType = 1 OR f_hostType = 2)";
            selectionArgs = new String[]{"" + roleFriendShip.f_roleId, "" + type};
        }
        return MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
    }

    /**
     * 查询普通消息
     */
    public static List<MsgInfo> listRoleNoHostMsgs(RoleFriendShip roleFriendShip, int count, int offset, int type) {
        // Adds the non-host filter (`f_hostType` 0) to the typed role query, for both one-to-one
        // and group chats.
        String limitStr = offset > 0 ? (offset + "," + count) : (count + "");
        String selection;
        String[] selectionArgs;
        if ((roleFriendShip.f_type == 0) || (roleFriendShip.f_type == 4)) {
            selection = "f_msgType = 0 AND f_groupId = 0 AND ((f_toRoleId = ? AND f_fromRoleId = ?) OR (f_toRoleId = ? AND f_fromRoleId = ?)) AND f_type = ? AND f_hostType = 0";
            selectionArgs = new String[]{
                    "" + roleFriendShip.f_roleId,
                    "" + roleFriendShip.f_belongToRoleId,
                    "" + roleFriendShip.f_belongToRoleId,
                    "" + roleFriendShip.f_roleId,
                    "" + type
            };
        } else {
            selection = "f_msgType = 0 AND f_groupId = ? AND f_type = ? AND f_hostType = 0";
            selectionArgs = new String[]{"" + roleFriendShip.f_roleId, "" + type};
        }
        return MsgStorage.getInstance().getSelectItemList(selection, selectionArgs, "f_createTime DESC", limitStr);
    }

    /**
     * Stores a friend message exactly as `sendFriendChatMsg` builds it, with status 1, without
     * queueing a send. `myself` is not null-checked.
     */
    public static void saveFriendMsgLocally(ChatEmojiPayload chatEmojiPayload, AppContact receiver, AppContact myself) {
        if (receiver == null || chatEmojiPayload == null) return;

        MsgInfo msgInfo = buildEmojiMsg(chatEmojiPayload);
        msgInfo.f_fromRoleId = myself.f_userId;
        msgInfo.f_toRoleId = receiver.f_userId;
        msgInfo.f_fromRoleIcon = myself.f_avatar;
        msgInfo.f_fromRoleName = myself.f_nickname;
        msgInfo.f_toRoleIcon = receiver.f_avatar;
        msgInfo.f_sex = myself.f_sex;
        msgInfo.f_msgType = 1;
        msgInfo.f_sex = myself.f_sex;
        MsgStorage.getInstance().add(msgInfo);
    }

    /**
     * Stores an official message as `sendOfficialMsg` builds it, without sending. Unlike that
     * method, `myself` is not checked for null.
     */
    public static void saveOfficialMsgLocally(ChatEmojiPayload chatEmojiPayload, OfficialAccountsItem receiver, AppContact myself) {
        if (receiver == null || chatEmojiPayload == null) return;

        MsgInfo msgInfo = buildEmojiMsg(chatEmojiPayload);
        msgInfo.f_fromRoleId = myself.f_userId;
        msgInfo.f_toRoleId = receiver.f_accountId;
        msgInfo.f_fromRoleIcon = myself.f_avatar;
        msgInfo.f_fromRoleName = myself.f_nickname;
        msgInfo.f_toRoleIcon = receiver.f_icon;
        msgInfo.f_msgType = 3;
        MsgStorage.getInstance().add(msgInfo);
    }

    /**
     * Only queues an official send scene; the stored row and its status are left untouched.
     */
    public static void retryOfficialMsg(MsgInfo msgInfo) {
        OfficialMsgScene officialChatScene = new OfficialMsgScene(msgInfo);
        NetSceneQueue.getInstance().add(officialChatScene);
    }
}
