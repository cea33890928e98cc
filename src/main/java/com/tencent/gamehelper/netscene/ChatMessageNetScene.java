/*
 * Receives pushed chat payloads, filters them by error code and game, and routes each parsed
 * message by its f_type to event posts, popups, toasts, storage updates or follow-up network
 * scenes. onMessageReceived checks the response, may queue a JoinChatRoomScene, then hands the
 * "param" array to dispatchMessages. dispatchMessages resolves sender and receiver from the
 * contact and role managers, collects resolved messages, batch-saves them and queues a
 * MessageReadScene for one-to-one ids. Messages it cannot resolve trigger a contact or group fetch
 * whose callback re-dispatches that single message with update false, so a second miss never
 * fetches again. showNotification posts one notification per contact, and the static lastSoundTime
 * throttles its sound across all instances.
 */
package com.tencent.gamehelper.netscene;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.ContactPropertiesManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;
import com.tencent.gamehelper.ui.chat.KickOutUserActivity;
import com.tencent.gamehelper.ui.chat.openblack.FullMemberActivity;
import com.tencent.gamehelper.ui.chat.openblack.OpenGameActivity;
import com.tencent.gamehelper.utils.AccountUtil;
import com.tencent.gamehelper.utils.LogUtil2;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 聊天消息场景 */
public class ChatMessageNetScene extends BaseNetScene
{

    /**
     * Taken from AppInitializer when the scene is constructed; used for the notification manager,
     * resources, pending intents and the local group-rename broadcast.
     */
    private Context context = AppInitializer.getInstance().getContext();
    /**
     * Notifications are posted with id (int) contact.f_roleId, so a newer notification for the
     * same contact replaces the older one in the shade.
     */
    private NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Static, so the three-second sound throttle is shared by every instance of this scene; it
     * holds the millisecond time of the last notification shown, whether or not that one played a
     * sound.
     */
    private static long lastSoundTime = 0;
    @Override
    protected String getCommandName()
    {
        return "chatMessage";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return null;
    }

    /**
     * Returns 0 on every path; all the work is filtering the payload and then dispatching its
     * "param" array.
     */
    @Override
    public int onMessageReceived(final int errCode, int subErrCode, String errMsg,
            JSONObject responseJson)
    {
        // Any nonzero error or sub-error code drops the whole payload before anything is parsed or
        // stored.
        if (errCode != 0 || subErrCode != 0)
        {
            return 0;
        }

        /** 获取游戏id*/
        final int gameId = responseJson.optInt("gameId");
        // optInt yields 0 when "gameId" is absent, so a missing id passes both checks; only a
        // positive id that differs from a positive AppConfig.gameId drops the payload here.
        if (gameId > 0 && AppConfig.gameId > 0 && gameId != AppConfig.gameId)
        {
            return 0;
        }
        else if (gameId > 0 && AppConfig.gameId == 0)
        {
            // With no fixed AppConfig.gameId the game is looked up instead; a NullPointerException
            // from that lookup leaves gameItem null, and a null item keeps the payload, so only a
            // known but unselected game drops it.
            GameItem gameItem = null;
            try {
                gameItem = GameManager.getInstance().getGameItemById(gameId);
            }catch(NullPointerException npe){}
            if (gameItem != null && !gameItem.f_isSelected)
            {
                return 0;
            }
        }

        // The key combines account name and game id; whenever the stored value reads 0 a
        // JoinChatRoomScene is queued before the messages are dispatched, so this can repeat on
        // each such push.
        if(gameId > 0 && AppPrefs.getInstance().getInt("KEY_HAS_CHATROLE_" + AccountUtil.getAccountName() + "_" + gameId) == 0)
        {
            JoinChatRoomScene scene = new JoinChatRoomScene(gameId,true,true);
            NetSceneQueue.getInstance().add(scene);
        }

        // Without a "param" array nothing is dispatched; only a "notify" value of exactly 1
        // enables notifications.
        JSONArray array = responseJson.optJSONArray("param");
        if (array != null)
        {
            boolean notify = responseJson.optInt("notify") == 1;
            // update is true only on this first pass, which allows one fetch-and-retry round for
            // messages whose contact or group is not cached yet.
            dispatchMessages(notify, array, true, gameId);
        }
        return 0;
    }

    /**
     * Each array element is handled in its own try block, so a parse or JSON error drops that
     * element and the loop moves on; notify and gameId are final because the fetch callbacks below
     * capture them for the retry call.
     */
    private void dispatchMessages(final boolean notify, JSONArray array, boolean update,
            final int gameId)
    {
        // Only resolved chat messages and some group or friend system messages are added; this
        // list drives both the batch save and the read receipts after the loop.
        final List<MsgInfo> msgList = new ArrayList<MsgInfo>();
        int len = array.length();
        for (int i = 0; i < len; ++i)
        {
            try
            {
                final JSONObject msgJson = array.getJSONObject(i);
                // Elements that ChatMsgHelper cannot turn into a MsgInfo are skipped without any
                // trace.
                final MsgInfo parseMsg = ChatMsgHelper.parseRoleMsg(msgJson);
                if (parseMsg == null)
                {
                    continue;
                }

                // Type 45 is posted only when it carries non-empty f_data and, like the next
                // several types, is never stored because it continues before the duplicate check.
                if (parseMsg.f_type == 45) {
                    if (!TextUtils.isEmpty(parseMsg.f_data)) {
                        EventCenter.getInstance().post(EventId.ON_CHEER_CHANGE, parseMsg);
                    }
                    continue;
                }

                //主播状态更新推送
                if (parseMsg.f_type == 35) {
                    // Type 35 is only broadcast through the event center; no storage or
                    // notification follows.
                    EventCenter.getInstance().post(EventId.ON_LIVE_PLAY_INFO_CHANGE, parseMsg);
                    continue;
                }

                //vip用户进入群推送
                if(parseMsg.f_type == 41)
                {
                    // Type 41 posts two events, one with the raw JSON and one with the parsed
                    // message, so listeners of either form see it.
                    EventCenter.getInstance().post(EventId.ON_CHAT_VIP_ENTER,msgJson);
                    EventCenter.getInstance().post(EventId.ON_LIVEROOM_PUSH_MSG,parseMsg);
                    continue;
                }

                //vip用户离开群推送
                if(parseMsg.f_type == 42)
                {
                    // Type 42 only posts the raw JSON, unlike type 41, which also posts the
                    // live-room event.
                    EventCenter.getInstance().post(EventId.ON_CHAT_VIP_EXIT,msgJson);
                    continue;
                }

                //圈子消息推送
                if(parseMsg.f_type == 43)
                {
                    EventCenter.getInstance().post(EventId.ON_MOMENT_UNREAD_NUM,msgJson);
                    continue;
                }

                //新圈子动态消息推送
                if (parseMsg.f_type == 44) {

                    // The payload's game id is written into the raw JSON before posting so the
                    // listener receives it with the message; a JSONException from put is caught by
                    // the outer catch and drops this element.
                    msgJson.put("gameId", gameId);
                    EventCenter.getInstance().post(EventId.ON_NEW_MOMENT_TIP, msgJson);
                    continue;
                }

                //直播消息推送
                if (parseMsg.f_type >= 37 && parseMsg.f_type <= 39) {
                    // Types 37 to 39 are all posted as live-room pushes, but only 39 falls through
                    // to the open-black check, duplicate check and storage below.
                    EventCenter.getInstance().post(EventId.ON_LIVEROOM_PUSH_MSG, parseMsg);

                    //37和38不需要继续处理
                    if (parseMsg.f_type == 37 || parseMsg.f_type == 38) {
                        continue;
                    }
                }

                // Every type in this set posts ON_OPENBLACK_PUSH_MSG and then ends with continue,
                // so none of them reaches the duplicate check or the batch save; type 24 is stored
                // directly instead.
                if((parseMsg.f_type >= 19 && parseMsg.f_type <= 27) || parseMsg.f_type == 29 || parseMsg.f_type == 31 || parseMsg.f_type == 32 || parseMsg.f_type == 34)
                {
                    EventCenter.getInstance().post(EventId.ON_OPENBLACK_PUSH_MSG,parseMsg);
                    if (parseMsg.f_type == 22) {
                        JSONObject datajson = null;
                        try {
                            // f_data is itself a JSON string; if it fails to parse, datajson stays
                            // null and the message falls to the shared continue without a popup.
                            datajson = new JSONObject(parseMsg.f_data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (datajson != null) {
                            int dataGameId = datajson.optInt("gameId");
                            long roleId = datajson.optLong("roleId");
                            long groupId = datajson.optLong("groupId");
                            String modeInfo = datajson.optString("modeInfo");
                            //位置冲突弹窗
                            Intent intent = new Intent(AppInitializer.getInstance().getContext(), FullMemberActivity.class);
                            intent.putExtra("GAMEID", dataGameId);
                            intent.putExtra("ROLEID", roleId);
                            intent.putExtra("GROUPID", groupId);
                            intent.putExtra("KEY_MODELINFO", modeInfo);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppInitializer.getInstance().getContext().startActivity(intent);
                            continue;
                        }
                    }
                    //开黑广播消息
                    else if (parseMsg.f_type == 24) {
                        // Type 24 is written straight to MsgStorage without the exist check used
                        // later, so a repeated push goes through addOrUpdate again.
                        MsgStorage.getInstance().addOrUpdate(parseMsg);
                        continue;
                    }
                    //团主房间状态推送
                    else if (parseMsg.f_type == 25) {
                        JSONObject datajson = null;
                        try {
                            datajson = new JSONObject(parseMsg.f_data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (datajson != null) {
                            // status defaults to -1 when absent, so a payload without a status
                            // clears the stored deadline rather than setting one.
                            int status = datajson.optInt("status", -1);
                            long countDown = datajson.optLong("countDown");
                            long roleId = datajson.optLong("ownerRoleId");
                            // Only owners that are among the user's own roles are tracked; for
                            // status 0 with a positive countdown the absolute end time in
                            // milliseconds is stored, e.g. countDown 30 stores now plus 30000, and
                            // any other combination removes the key.
                            if (roleId > 0) {
                                if (RoleManager.getInstance().containsRole(roleId)) {
                                    if (status == 0 && countDown > 0) {
                                        AppPrefs.getInstance().putLong("OPENBLACK_OWNER_ROOMSTATUS_" + roleId, System.currentTimeMillis() + countDown * 1000);
                                    } else {
                                        AppPrefs.getInstance().remove("OPENBLACK_OWNER_ROOMSTATUS_" + roleId);
                                    }
                                }
                            }
                            continue;
                        }
                    }
                    //团主邀请入团消息推送
                    else if (parseMsg.f_type == 26) {
                        //发送超过120秒的邀请不再处理
                        if (parseMsg.f_createTime > 0) {
                            // Local milliseconds plus the value stored under long_time_stamp,
                            // converted to seconds, are compared with f_createTime in seconds:
                            // with f_createTime 1000, now 1121 gives 121 and the invite is
                            // dropped, while now 1120 is still handled; a createTime of 0 skips
                            // the age check.
                            long now = (System.currentTimeMillis() + AppPrefs.getInstance().getLong("long_time_stamp")) / 1000;
                            if ((now - parseMsg.f_createTime) > 120) {
                                continue;
                            }
                        }
                        JSONObject datajson = null;
                        try {
                            datajson = new JSONObject(parseMsg.f_data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (datajson != null) {
                            int dataGameId = datajson.optInt("gameId");
                            long roleId = datajson.optLong("roleId");
                            long groupId = datajson.optLong("groupId");
                            String gameData = datajson.optString("sponsorGameData");
                            int isStartUp = datajson.optInt("isStartUp", -1);
                            // The invite screen opens only when sponsorGameData is non-empty and
                            // isStartUp is exactly 1; isStartUp defaults to -1 when missing, so
                            // older payloads never open it.
                            if(!TextUtils.isEmpty(gameData) && isStartUp == 1)
                            {
                                Intent intent = new Intent(AppInitializer.getInstance().getContext(), OpenGameActivity.class);
                                intent.putExtra("GAMEID", dataGameId);
                                intent.putExtra("ROLEID", roleId);
                                intent.putExtra("GROUPID", groupId);
                                intent.putExtra("SPONSORGAMEDATA", gameData);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppInitializer.getInstance().getContext().startActivity(intent);
                            }
                            continue;
                        }
                    }
                    else if(parseMsg.f_type == 31)
                    {
                        // Concatenating with an empty string turns a null f_content into the text
                        // "null" instead of failing; type 31 shows a centered toast and type 32 a
                        // regular one.
                        TGTToast.showToastCenter(AppInitializer.getInstance().getContext(), parseMsg.f_content+"",1);
                        continue;
                    }
                    else if(parseMsg.f_type == 32) {
                        TGTToast.showToast(AppInitializer.getInstance().getContext(), parseMsg.f_content + "", 1);
                    }
                    // Shared exit for the whole set above, reached also when a type 22 or 25
                    // payload's data fails to parse.
                    continue;
                }
                //场景状态更新推送
                else if(parseMsg.f_type == 16)
                {
                    // Type 16 is only posted as an event and never stored.
                    EventCenter.getInstance().post(EventId.ON_LIVETEXT_CHAT_MOVE,parseMsg);
                    continue;
                }
                //群设置发送消息
                else if(parseMsg.f_type == 13)
                {
                    // Type 13 updates the cached group contact from the top-level "duration" field
                    // of the raw JSON, not from f_data; the contact is saved even when that field
                    // is missing, and the event fires only when the value grew, e.g. 5 to 10 posts
                    // 10 while 10 to 5 posts nothing.
                    Contact groupContact = ContactManager.getInstance().getContact(parseMsg.f_groupId);
                    if(groupContact != null)
                    {
                        int oldDuration = groupContact.f_duration;
                        if(msgJson.has("duration"))
                        {
                            groupContact.f_duration = msgJson.optInt("duration");
                        }
                        ContactStorage.getInstance().addOrUpdate(groupContact);
                        if(oldDuration < groupContact.f_duration)
                        {
                            EventCenter.getInstance().post(EventId.ON_SEND_MESSAGE_DELAY_CHANGE,Integer.valueOf(groupContact.f_duration));
                        }
                    }
                    continue;
                }
                //群设置发送相册
                else if(parseMsg.f_type == 14)
                {
                    // Same rule as type 13 but for photoDuration and the photo delay event;
                    // unknown groups are skipped without any fetch.
                    Contact groupContact = ContactManager.getInstance().getContact(parseMsg.f_groupId);
                    if(groupContact != null)
                    {
                        int oldDuration = groupContact.f_photoDuration;
                        if(msgJson.has("photoDuration"))
                        {
                            groupContact.f_photoDuration = msgJson.optInt("photoDuration");
                        }
                        ContactStorage.getInstance().addOrUpdate(groupContact);
                        if(oldDuration < groupContact.f_photoDuration)
                        {
                            EventCenter.getInstance().post(EventId.ON_SEND_PHOTO_DELAY_CHANGE,Integer.valueOf(groupContact.f_photoDuration));
                        }
                    }
                    continue;
                }

                // Everything below runs only for messages MsgStorage does not already hold, so a
                // re-pushed message is neither stored nor notified twice.
                if (MsgStorage.getInstance().exist(parseMsg))
                {
                    LogUtil2.e("test", "exist");
                    continue;
                }

                // A positive group id equal to the value stored under CLOSE_CHATROOM_MESSAGE is
                // dropped, which silences exactly one group at a time.
                if(parseMsg.f_groupId > 0 && parseMsg.f_groupId == AppPrefs.getInstance().getLong("CLOSE_CHATROOM_MESSAGE"))
                {
                    continue;
                }

                if (parseMsg.f_type == 33)
                {
                    //踢出群成员消息
                    if (parseMsg.f_groupId <= 0) continue;
                    // Only the first friendship record of the group is checked; for record types
                    // 2, 3, 6, 9, 10, 12, 13 and 15 the kicked role's earlier messages in that
                    // group are deleted before the notice is saved.
                    List<RoleFriendShip> friendShipList = RoleFriendShipManager.getInstance().getShipByContact(parseMsg.f_groupId);
                    if (friendShipList != null && friendShipList.size() > 0) {
                        RoleFriendShip shipContact = friendShipList.get(0);
                        if (shipContact.f_type == 2 || shipContact.f_type == 3 || shipContact.f_type == 6 || shipContact.f_type == 9 || shipContact.f_type == 10 || shipContact.f_type == 12 || shipContact.f_type == 13 || shipContact.f_type == 15) {
                            MsgStorage.getInstance().deleteSomeoneMsg(parseMsg.f_groupId, parseMsg.f_toRoleId);
                        }
                    }
                    Role role = AccountMgr.getInstance().getCurrentRole();
                    // Pattern.quote makes a role name containing regex characters match literally,
                    // and only its first occurrence is replaced with the second-person pronoun.
                    if (role != null && parseMsg.f_toRoleId == role.f_roleId)
                    {
                        parseMsg.f_content = parseMsg.f_content.replaceFirst(Pattern.quote(role.f_roleName), "您");
                    }
                    // The notice is stored and posted whether or not the kicked role is the
                    // current one; only the popup below is limited to the current role.
                    MsgStorage.getInstance().addOrUpdate(parseMsg);
                    EventCenter.getInstance().post(EventId.ON_GROUP_KICK_OUT_USER, parseMsg);
                    GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                    if (role != null && currentGameInfo != null)
                    {
                        // The key is per game and per role, so the kick popup appears at most once
                        // for each game and role pair for as long as the stored flag stays true.
                        String recordKey = "HAVE_KICK_OUT_RECORD_" + currentGameInfo.f_gameId + "_" + role.f_roleId;
                        boolean hasKickOutRecord = AppPrefs.getInstance().getBoolean(recordKey);
                        //自己被踢出时只弹出一次提示
                        if (parseMsg.f_toRoleId == role.f_roleId && !hasKickOutRecord)
                        {
                            AppPrefs.getInstance().putBoolean(recordKey, true);
                            // Takes the text between the first opening bracket mark and the next
                            // closing one, e.g. content "…【spam】…" gives "spam", and passes it to
                            // the popup.
                            String punishReason = parseMsg.f_content.split("【")[1].split("】")[0];
                            Intent intent = new Intent(AppInitializer.getInstance().getContext(), KickOutUserActivity.class);
                            intent.putExtra("punish_reason", punishReason);
                            intent.putExtra("GROUP_ID", parseMsg.f_groupId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppInitializer.getInstance().getContext().startActivity(intent);
                        }
                        continue;
                    }
                    //没有当前角色或游戏信息时结束处理
                    continue;
                }

                // Types 3 and 15 are stored here directly and skip the sender resolution and the
                // batch list below.
                if(parseMsg.f_type == 3 || parseMsg.f_type == 15)
                {
                    if (parseMsg.f_groupId > 0) {
                        //首先查询这个是否是聊天房，作用是对普通讨论组不进行离线消息更新
                        List<RoleFriendShip> contactList = RoleFriendShipManager.getInstance().getShipByContact(parseMsg.f_groupId);
                        if(contactList != null && contactList.size() > 0)
                        {
                            RoleFriendShip shipContact = contactList.get(0);
                            // The same eight record types as the kick case count as chat rooms;
                            // type 3 also deletes the target role's messages, and the offline
                            // fetch runs unless the per-group flag was explicitly set to false,
                            // since it defaults to true here.
                            if (shipContact.f_type == 2 || shipContact.f_type == 3 || shipContact.f_type == 6 || shipContact.f_type == 9 || shipContact.f_type == 10 || shipContact.f_type == 12 || shipContact.f_type == 13 || shipContact.f_type == 15) {
                                if (parseMsg.f_type == 3) {
                                    MsgStorage.getInstance().deleteSomeoneMsg(parseMsg.f_groupId, parseMsg.f_toRoleId);
                                }

                                if (AppPrefs.getInstance().getBoolean("CHATROOM_OFFLINE_MESSAGE_" + parseMsg.f_groupId, true)) {
                                    OfflineChatRoomMessageScene offlineChatRoomMessageScene = new OfflineChatRoomMessageScene(parseMsg.f_groupId);
                                    NetSceneQueue.getInstance().add(offlineChatRoomMessageScene);
                                }
                            }
                        }
                    }

                    Role role = AccountMgr.getInstance().getCurrentRole();
                    // Only the text changes between the branches: a message about the current role
                    // gets its first name occurrence replaced, and both branches store the
                    // message.
                    if (role != null && parseMsg.f_toRoleId == role.f_roleId)
                    {
                        parseMsg.f_content = parseMsg.f_content.replaceFirst(Pattern.quote(role.f_roleName), "您");
                        MsgStorage.getInstance().addOrUpdate(parseMsg);
                    }
                    else
                    {
                        MsgStorage.getInstance().addOrUpdate(parseMsg);
                    }
                    continue;
                }

                /** 通过前端传的参数来获取详细信息*/
                String typeName = msgJson.optString("typeName", "");
                boolean isConstainInfo = false;
                Contact contact = null;
                Role role = null;
                // In groups the first attempt treats the sender as one of the user's own roles;
                // success means the message is the user's own, and its display fields are copied
                // from that role.
                if (parseMsg.f_groupId > 0)
                {
                    /** 群聊消息*/
                    role = RoleManager.getInstance().getRoleByRoleId(parseMsg.f_fromRoleId);
                    contact = ContactManager.getInstance().getContact(parseMsg.f_groupId);
                    if (role != null && contact != null)
                    {
                        parseMsg.f_fromRoleIcon = role.f_roleIcon;
                        parseMsg.f_fromRoleName = role.f_roleName;
                        parseMsg.f_fromRoleJob = role.f_roleJob;
                        parseMsg.f_fromRoleDesc = role.f_roleDesc;
                        parseMsg.f_stringFromRoleLevel = role.f_stringLevel;
                        isConstainInfo = true;
                    }
                    if (!isConstainInfo)
                    {
                        // Fallback for other senders: each friendship record of the group is tried
                        // until one yields both a cached contact for f_roleId and a local role for
                        // f_belongToRoleId, and the loop stops on the iteration after that.
                        List<RoleFriendShip> friendShipList = RoleFriendShipManager.getInstance().getShipByContact(parseMsg.f_groupId);
                        if (friendShipList != null && friendShipList.size() > 0)
                        {
                            for (RoleFriendShip shipContact : friendShipList)
                            {
                                if (isConstainInfo)
                                    break;

                                // Here the offline fetch is queued only when the per-group flag
                                // was explicitly set true, since it defaults to false, and it can
                                // be queued once for each record tried.
                                if ((shipContact.f_type == 2 || shipContact.f_type == 3 || shipContact.f_type == 6 || shipContact.f_type == 12 || shipContact.f_type == 13 || shipContact.f_type == 15)
                                        && AppPrefs.getInstance().getBoolean("CHATROOM_OFFLINE_MESSAGE_" + parseMsg.f_groupId, false))
                                {
                                    OfflineChatRoomMessageScene offlineChatRoomMessageScene = new OfflineChatRoomMessageScene(parseMsg.f_groupId);
                                    NetSceneQueue.getInstance().add(offlineChatRoomMessageScene);
                                }
                                // The sender is not a local role, so its display fields come from
                                // the payload with empty-string defaults and are rewritten on
                                // every loop iteration.
                                parseMsg.f_fromRoleIcon = msgJson.optString("fromRoleIcon", "");
                                parseMsg.f_fromRoleName = msgJson.optString("fromRoleName", "");
                                parseMsg.f_fromRoleJob = msgJson.optString("fromRoleJob", "");
                                parseMsg.f_fromRoleDesc = msgJson.optString("fromRoleDesc", "");
                                parseMsg.f_stringFromRoleLevel = msgJson.optString("fromRoleLevel", "");
                                contact = ContactManager.getInstance().getContact(shipContact.f_roleId);
                                Role shipRole = RoleManager.getInstance().getRoleByRoleId(shipContact.f_belongToRoleId);
                                if (contact != null && shipRole != null)
                                {
                                    role = shipRole;
                                    isConstainInfo = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    /** 1to1消息*/
                    contact = ContactManager.getInstance().getContact(parseMsg.f_fromRoleId);
                    if (contact != null)
                    {
                        parseMsg.f_fromRoleIcon = contact.f_roleIcon;
                        parseMsg.f_fromRoleName = contact.f_roleName;
                        parseMsg.f_fromRoleJob = contact.f_roleJob;
                        parseMsg.f_fromRoleDesc = contact.f_roleDesc;
                        parseMsg.f_stringFromRoleLevel = contact.f_stringLevel;
                    }
                    role = RoleManager.getInstance().getRoleByRoleId(parseMsg.f_toRoleId);
                    if (contact != null && role != null)
                    {
                        isConstainInfo = true;
                        // A missing friendship between the receiving role and the sender is
                        // created with f_type 4 so later lookups by role and contact find it.
                        RoleFriendShip roleShip = RoleFriendShipManager.getInstance().getShipByRoleContact(parseMsg.f_toRoleId, parseMsg.f_fromRoleId);
                        if (roleShip == null)
                        {
                            roleShip = new RoleFriendShip();
                            roleShip.f_belongToRoleId = parseMsg.f_toRoleId;
                            roleShip.f_roleId = parseMsg.f_fromRoleId;
                            roleShip.f_type = 4;
                            RoleFriendShipStorage.getInstance().addOrUpdate(roleShip);
                        }
                    }
                    if (!isConstainInfo)
                    {
                        // Second direction: the receiver is a cached contact and the sender a
                        // local role, which is the user's own outgoing message; the sender fields
                        // then come from that role and the receiver icon from the contact.
                        contact = ContactManager.getInstance().getContact(parseMsg.f_toRoleId);
                        role = RoleManager.getInstance().getRoleByRoleId(parseMsg.f_fromRoleId);
                        if (contact != null && role != null)
                        {
                            parseMsg.f_fromRoleIcon = role.f_roleIcon;
                            parseMsg.f_fromRoleName = role.f_roleName;
                            parseMsg.f_fromRoleJob = role.f_roleJob;
                            parseMsg.f_fromRoleDesc = role.f_roleDesc;
                            parseMsg.f_stringFromRoleLevel = role.f_stringLevel;

                            parseMsg.f_toRoleIcon = contact.f_roleIcon;
                            isConstainInfo = true;
                            // Mirror of the first direction, with the friendship owned by the
                            // sending role and pointing at the receiver.
                            RoleFriendShip roleShip = RoleFriendShipManager.getInstance().getShipByRoleContact(parseMsg.f_fromRoleId, parseMsg.f_toRoleId);
                            if (roleShip == null)
                            {
                                roleShip = new RoleFriendShip();
                                roleShip.f_belongToRoleId = parseMsg.f_fromRoleId;
                                roleShip.f_roleId = parseMsg.f_toRoleId;
                                roleShip.f_type = 4;
                                RoleFriendShipStorage.getInstance().addOrUpdate(roleShip);
                            }
                        }
                    }
                }

                /** 查看消息跟用户的关系*/
                if (isConstainInfo)
                {
                    // Only messages whose contact and role were both found are collected for the
                    // batch save and read receipts.
                    msgList.add(parseMsg);
                    // In the group case role can be the sender itself from the first lookup, which
                    // is why the id comparison on the next line suppresses notifications for the
                    // user's own messages.
                    if (notify && contact != null && role != null)
                    {
                        if(role.f_roleId != parseMsg.f_fromRoleId)//不是自己的消息才通知
                            showNotification(parseMsg,contact,role,typeName);
                    }
                }
                else
                {
                    // update is false on the retry pass, so an element that still cannot be
                    // resolved after its fetch is dropped instead of fetching forever.
                    if (update)
                    {
                        if (parseMsg.f_fromRoleId > 0 && parseMsg.f_groupId <= 0)
                        {
                            /** 1对1聊天*/
                            ContactFetchScene fetchScene = new ContactFetchScene(parseMsg.f_fromRoleId);
                            // On a successful fetch only this one element is re-dispatched,
                            // wrapped in a new array, with the original notify flag and game id
                            // and with update false.
                            fetchScene.setOnNetEndListener(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(int errCode, int subErrCode, String errMsg,
                                        JSONObject responseJsonObj, Object requestObj)
                                {
                                    if (errCode == 0 && subErrCode == 0)
                                    {
                                        JSONArray array = new JSONArray();
                                        array.put(msgJson);
                                        dispatchMessages(notify, array, false,gameId);
                                    }
                                }
                            });
                            NetSceneQueue.getInstance().add(fetchScene);
                        }

                        if(parseMsg.f_groupId > 0 && contact == null)
                        {
                            // An unknown group is fetched only when the payload's groupType is
                            // 1000; other unknown groups are dropped.
                            if(msgJson.optInt("groupType") == 1000)
                            {
                                long roleId = 0;
                                // The current role's id is sent with the group request; with no
                                // current role it stays 0.
                                Role ownerRole = AccountMgr.getInstance().getCurrentRole();
                                if(ownerRole != null)
                                    roleId = ownerRole.f_roleId;
                                GroupInfoScene groupInfoScene = new GroupInfoScene(parseMsg.f_groupId, roleId, false);
                                groupInfoScene.setOnNetEndListener(new OnNetEndListener() {
                                    @Override
                                    public void onNetEnd(int errCode, int subErrCode, String errMsg,
                                            JSONObject responseJsonObj, Object requestObj) {
                                        if(errCode == 0 && subErrCode == 0)
                                        {
                                            JSONArray array = new JSONArray();
                                            array.put(msgJson);
                                            dispatchMessages(notify, array, false,gameId);
                                        }
                                    }
                                });
                                NetSceneQueue.getInstance().add(groupInfoScene);
                            }
                        }
                    }
                }

                //群解散，获取群列表更新自己的群列表
                if(parseMsg.f_type == 9){
                    // The group list is refreshed for the current role, and the dissolve event is
                    // posted when that scene ends, whatever its error codes.
                    Role currentRole = AccountMgr.getInstance().getCurrentRole();
                    if(currentRole != null) {
                        GroupListScene scene = new GroupListScene(currentRole);
                        scene.setOnNetEndListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int errCode, int subErrCode, String errMsg,JSONObject responseJsonObj, Object requestObj) {
                                EventCenter.getInstance().post(EventId.ON_SELF_GROUP_DISSOLVE,null);
                            }
                        });
                        NetSceneQueue.getInstance().add(scene);
                    }
                    // The contains check keeps a message already added at resolution from being
                    // saved or acknowledged twice; this applies to the type 12 and type 7 or 10
                    // branches below as well.
                    if(!msgList.contains(parseMsg)){
                        msgList.add(parseMsg);
                    }
                }
                //群名称修改
                else if(parseMsg.f_type == 12){
                    if(!msgList.contains(parseMsg)){
                        msgList.add(parseMsg);
                    }
                    //获取更新的群名称
                    String groupName = msgJson.optString("groupName");
                    //更新数据库的群名称
                    Contact cg = ContactManager.getInstance().getContact(parseMsg.f_groupId);
                    if(cg != null){
                        cg.f_roleName = groupName;
                        ContactStorage.getInstance().update(cg);
                    }
                    //发送广播通知群名称修改
                    Intent intent  = new Intent("ACTION_MODIFY_SELF_GROUP_NAME");
                    intent.putExtra("MODIFIED_GROUP_NAME", groupName);
                    // The broadcast is sent even when the group contact is not cached, so
                    // listeners learn of the rename regardless of local storage.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                }
                //群成员变化消息
                else if(parseMsg.f_type == 7 || parseMsg.f_type ==10)
                {
                    // isDeleted is true only when the group contact is cached and the current
                    // role's friendship to the group has f_type 7; with no current role the
                    // lookups use role id 0.
                    boolean isDeleted = false;
                    Role currentRole = AccountMgr.getInstance().getCurrentRole();
                    long roleId =0;
                    if(currentRole != null)
                        roleId = currentRole.f_roleId;
                    if (contact != null) {
                        RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, parseMsg.f_groupId);
                        if(ship != null && ship.f_type == 7)
                        {
                            isDeleted = true;
                        }
                    }
                    GroupInfoScene scene = new GroupInfoScene(parseMsg.f_groupId,roleId,isDeleted);
                    scene.setOnNetEndListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int errCode, int subErrCode, String errMsg,
                                JSONObject responseJsonObj, Object requestObj) {
                            // The member-change event fires only when the group info request
                            // succeeded.
                            if(errCode == 0 && subErrCode == 0)
                                EventCenter.getInstance().post(EventId.ON_SELF_GROUP_MEMBER_MODIFY,null);
                        }
                    });
                    NetSceneQueue.getInstance().add(scene);
                    if(!msgList.contains(parseMsg)){
                        msgList.add(parseMsg);
                    }
                }
                else if (parseMsg.f_type == 6 && parseMsg.f_msgType == 2 ) { //好友系统消息
                    // Friend system messages are handled only when the sender is a cached contact;
                    // otherwise nothing is stored for them.
                    Contact contact1 = ContactManager.getInstance().getContact(parseMsg.f_fromRoleId);
                    if (contact1 != null) {
                        parseMsg.f_fromRoleIcon = contact1.f_roleIcon;
                        parseMsg.f_fromRoleName = contact1.f_roleName;
                        parseMsg.f_fromRoleJob = contact1.f_roleJob;
                        parseMsg.f_fromRoleDesc = contact1.f_roleDesc;
                        parseMsg.f_stringFromRoleLevel = contact1.f_stringLevel;
                        // The fourth entry of the first "links" array is itself a JSON string; a
                        // missing "links" field throws, and the outer catch then drops the
                        // element.
                        JSONArray links = msgJson.getJSONArray("links").getJSONArray(0);
                        JSONObject data = new JSONObject(links.getString(3));
                        parseMsg.f_sysMsgId = data.optString("msgId");
                        int type = data.optInt("stype");

                        // stype 3 refreshes the links of every stored message with this f_sysMsgId
                        // and inserts this one only when none exists.
                        if (type == 3) {//首先更新已有消息
                            String msgId[] = {parseMsg.f_sysMsgId};
                            List<MsgInfo> infoList = MsgStorage.getInstance().getSelectItemList("f_sysMsgId = ?", msgId);
                            for (MsgInfo msgInfo : infoList) {
                                msgInfo.f_emojiLinks = msgJson.optString("links");
                                MsgStorage.getInstance().update(msgInfo);
                            }
                            //没有已有消息时插入新的消息
                            if (infoList.size() <= 0) {
                                parseMsg.f_emojiLinks = msgJson.optString("links");
                                MsgStorage.getInstance().addOrUpdate(parseMsg);
                            }

                        } else if (type == 1) {
                            // stype 1 posts the friend update only when result is 1, but stores
                            // the message either way; stype 2 always posts and stores.
                            if (data.optInt("result", -1) == 1)
                                EventCenter.getInstance().post(EventId.ON_GAMEFRIEND_UPDATE, parseMsg);
                            MsgStorage.getInstance().addOrUpdate(parseMsg);
                        } else if (type == 2) {
                            EventCenter.getInstance().post(EventId.ON_GAMEFRIEND_UPDATE, parseMsg);
                            MsgStorage.getInstance().addOrUpdate(parseMsg);
                        } else if (type == 0) {
                            String msgId[] = {parseMsg.f_sysMsgId};
                            // stype 0 is inserted only when its f_sysMsgId is new; earlier
                            // messages sharing its requestId are deleted first, and a known
                            // f_sysMsgId skips the element entirely.
                            if (MsgStorage.getInstance().getSelectItemList("f_sysMsgId = ?", msgId).size() <= 0) {

                                parseMsg.f_requestId = data.optString("requestId");
                                String msgId2[] = {parseMsg.f_requestId};
                                List<MsgInfo> infoList = MsgStorage.getInstance().getSelectItemList("f_requestId = ?", msgId2);
                                if (infoList.size() > 0) {
                                    //删除以前重复的消息
                                    MsgStorage.getInstance().delList(infoList);
                                }

                                MsgStorage.getInstance().addOrUpdate(parseMsg);

                            } else {
                                continue;
                            }
                        }
                        // Added so the message gets a read receipt; the batch save after the loop
                        // skips this kind because each branch above already stored it.
                        if(!msgList.contains(parseMsg)){
                            msgList.add(parseMsg);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (msgList.size() > 0)
        {
            List<MsgInfo> msgTempList = new ArrayList<MsgInfo>();
            //好友系统消息不在这里批量保存
            int msgSize = msgList.size();
            for (int position=0;position < msgSize;position++)
            {
                MsgInfo msgInfo = msgList.get(position);
                // Type 6 with f_msgType 2 is excluded from the batch save but stays in msgList for
                // the read receipts.
                if (msgInfo.f_type == 6 && msgInfo.f_msgType == 2)
                    continue;
                else
                    msgTempList.add(msgInfo);
            }
            // Called only when msgList is non-empty, though msgTempList can still be empty when
            // every collected message was a friend system message.
            MsgStorage.getInstance().addOrUpdateList(msgTempList);
            // Only one-to-one messages are acknowledged; their server ids are joined by "|", e.g.
            // ids 11 and 12 give "11|12".
            StringBuffer msgIds = new StringBuffer("");
            for (int i = 0; i < msgList.size(); ++i)
            {
                MsgInfo msg = msgList.get(i);
                if (msg.f_groupId <= 0)
                {
                    /** 群消息不发送已读*/
                    if (msgIds.length() > 0)
                    {
                        msgIds.append("|");
                    }
                    msgIds.append(msg.f_svrId + "");
                }
            }
            // The read scene is queued only when at least one one-to-one id was collected.
            if (!TextUtils.isEmpty(msgIds.toString()))
            {
                /** 消息已读状态*/
                MessageReadScene scene = new MessageReadScene(msgIds.toString());
                NetSceneQueue.getInstance().add(scene);
            }
        }
    }

    //显示新消息通知
    private void showNotification(MsgInfo msgInfo,Contact contact, Role role,String typeName)
    {
        //正在与该联系人聊天时不显示通知
        boolean isChatting = AppPrefs.getInstance().getBoolean("KEY_STATE_CHATTING", false);
        // Both the chatting flag and a matching contact id are needed to suppress the
        // notification; either alone is not enough.
        long chattingSessionRoleId = AppPrefs.getInstance().getLong("KEY_CHATTING_FRINED_ROLE_ID");
        if(contact != null && msgInfo != null && !(isChatting && (chattingSessionRoleId == contact.f_roleId))){
            // The payload's typeName wins; the summary from ChatMsgHelper2 is built only when
            // typeName is empty.
            String content = typeName;

            //没有类型名时使用消息摘要
            if(TextUtils.isEmpty(content))
            {
                content = ChatMsgHelper2.getMsgSummary(msgInfo);
            }
            // The large icon is decoded from resources on every notification.
            Bitmap largetIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_notification_large);
            String title;
            String ticker;
            // Type 6 uses the system title for both title and ticker; other messages show
            // "contact(role)" as title and the sender name in the ticker.
            if(msgInfo.f_type == 6){//系统消息
                title = AppInitializer.getInstance().getContext().getString(R.string.sysmsg_title);
                ticker = title + ": " + content;
            } else {
                title = contact.f_roleName +"(" + role.f_roleName + ")";
                ticker = msgInfo.f_fromRoleName+ ": " + content;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.app_notification)//小图标
                    .setContentTitle(title)  //title
                    .setTicker(ticker)
                    .setLargeIcon(largetIcon)
                    .setAutoCancel(true);

            // The extras carry the contact and role ids, so tapping the notification opens that
            // exact conversation for that role.
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("KEY_CHAT_SCENES","GAME_CHAT_SCENES");
            intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY",contact.f_roleId);
            intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY",role.f_roleId);
            intent.putExtra("XGPUSH","XGPUSH");

            // A group id of exactly 0 marks one-to-one; group notifications prefix the text with
            // the sender name so it is clear who spoke.
            if (msgInfo.f_groupId == 0) //1v1
            {
                intent.putExtra("key_chat_type", 0);
                builder.setContentText(content);

            } else { //conversation
                intent.putExtra("key_chat_type", 1);
                builder.setContentText(msgInfo.f_fromRoleName+": "+content);
            }

            //统计Intent参数有效性
            if(PendingIntent.getActivity(context, (int)contact.f_roleId, intent, PendingIntent.FLAG_NO_CREATE) == null) {
                if (msgInfo.f_groupId == 0) {
                    StatReporter.report(21203, 13, role.f_gameId);
                } else {
                    StatReporter.report(21204, 13, role.f_gameId);
                }
            }

            // The request code is the contact id truncated to int, and FLAG_UPDATE_CURRENT
            // replaces the extras of an existing PendingIntent with this message's.
            builder.setContentIntent(PendingIntent.getActivity(context, (int)contact.f_roleId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            String accountName = AppPrefs.getInstance().getString("account_name");
            // The sound preference is stored per account name and defaults to on.
            boolean notiSound = AppPrefs.getInstance().getBoolean("global_message_notification_sound" + accountName, true);

            //3秒内的多条通知只响一次
            long currentTime = System.currentTimeMillis();
            // Math.abs also covers a clock that moved backwards; e.g. last 10000 and now 12500
            // gives 2500, not above 3000, so no sound.
            if(notiSound && Math.abs(currentTime - lastSoundTime) > 3*1000){
                // A missing properties record means sound is allowed; only a nonzero
                // f_notifyUnSound for this contact and role silences it, while lights follow the
                // same rule.
                ContactProperties cp = ContactPropertiesManager.getInstance().getContactProperties(contact.f_roleId,role.f_roleId,0);
                if(cp == null || cp.f_notifyUnSound == 0)//未设置免提醒声音时才响铃
                {
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                }
            }
            // Updated after every notification, even a silent one, so notifications that each
            // arrive within three seconds of the previous stay silent.
            lastSoundTime = currentTime;
            // The id is the same truncated contact id used as request code, so each contact keeps
            // at most one notification visible.
            notificationManager.notify((int) contact.f_roleId, builder.build());


        }
    }

}
