/*
 * Fetches pending offline messages for the signed-in user, stores the ones it can attach sender
 * details to, and reports their ids back through MessageReadScene. Each entry is a role message
 * (has "fromRoleId"), an official message (has "accountId") or, failing both, a friend message.
 * Senders that are unknown locally are grouped by sender id, and one profile fetch is queued per
 * sender. On success processMessages runs again over that sender's entries with fromFP false, so
 * the replay never fetches again. When one pass sees several type-40 official messages, those not
 * flagged as locally combined are deleted.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineMessageScene extends BaseNetScene {

    /**
     * The same map is reused and returned on every call; getParams refreshes userId and token each
     * time.
     */
    private Map<String, Object> params = new HashMap<>();

    public OfflineMessageScene(){

    }

    @Override
    protected String getPath() {
        return "/game/offlinemessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        // Read on each getParams call rather than in the constructor, so the current token is
        // used.
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId",accountInfo.userId);
        params.put("token",accountInfo.token);
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String errMsg, JSONObject result) {
        if(errType == 0 && errCode == 0){
            JSONArray data = result.optJSONArray("data");
            if(data != null){
                // Passing true allows senders unknown locally to trigger one profile fetch each.
                processMessages(data,true);
            }
        }
        return 0;
    }

    /**
     * 逐条处理消息
     * @param data
     */
    private void processMessages(JSONArray data,boolean fromFP){
        // Queues of raw entries per sender id, one for friend messages and one for role messages.
        // The first entry for a sender queues the fetch and later ones only append. The callback
        // replays whatever that sender's array holds when it runs, so three entries from one
        // sender cause one request.
        Map<Long, JSONArray> fpList = new HashMap<Long, JSONArray>();
        Map<Long, JSONArray> fpRoleList = new HashMap<Long, JSONArray>();
        List<MsgInfo> msgInfoList = new ArrayList<>();

        List<MsgInfo> remindMsgList = new ArrayList<>(); //消息提醒的集合

        List<MsgInfo> menuCardList = new ArrayList<>(); // 类型40的消息，可能需要删除

        for(int i = 0;i < data.length();i++){
            try {
                // Null elements are skipped.
                JSONObject jsonObject = data.optJSONObject(i);
                if(jsonObject == null){
                    continue;
                }
                // An entry with both keys is handled as a role message, because that check comes
                // first.
                int isRoleMsg = jsonObject.has("fromRoleId")?1:0; //角色消息
                int isOfficialMsg = jsonObject.has("accountId")?1:0; //系统消息
                if(isRoleMsg == 1){
                    MsgInfo msgInfo = ChatMsgHelper.parseRoleMsg(jsonObject);
                    if(msgInfo == null){
                        continue;
                    }
                    // Already stored messages are skipped and are not reported as read.
                    boolean isExist = MsgStorage.getInstance().exist(msgInfo);
                    if(isExist){
                        continue;
                    }
                    // Types 3 and 15 are saved at once and are left out of the read report.
                    if (msgInfo.f_type == 3 || msgInfo.f_type == 15) {
                        MsgStorage.getInstance().addOrUpdate(msgInfo);
                        continue;
                    }

                    boolean hasRoleInfo = false;
                    // A known sender fills the display fields even when the recipient role is
                    // unknown; the message then still depends on the branch below.
                    Contact contact = ContactManager.getInstance().getContact(msgInfo.f_fromRoleId);
                    if(contact != null){
                        msgInfo.f_fromRoleIcon = contact.f_roleIcon;
                        msgInfo.f_fromRoleName = contact.f_roleName;
                        msgInfo.f_fromRoleJob = contact.f_roleJob;
                        msgInfo.f_fromRoleDesc = contact.f_roleDesc;
                        msgInfo.f_stringFromRoleLevel = contact.f_stringLevel;
                    }
                    // Receiving case: the recipient is one of the user's own roles and the sender
                    // is a known contact; a type-4 friendship row is created if the pair has none.
                    Role role = RoleManager.getInstance().getRoleByRoleId(msgInfo.f_toRoleId);
                    //接收消息，解决好友数据
                    if(contact != null && role != null){
                        hasRoleInfo = true;
                        RoleFriendShip item = RoleFriendShipManager.getInstance().getShipByRoleContact(msgInfo.f_toRoleId,msgInfo.f_fromRoleId);
                        if(item == null){
                            item = new RoleFriendShip();
                            item.f_belongToRoleId = msgInfo.f_toRoleId;
                            item.f_roleId = msgInfo.f_fromRoleId;
                            item.f_type = 4;
                            RoleFriendShipStorage.getInstance().addOrUpdate(item);
                        }
                    }
                    // 发送方是自己的角色时，用自己的角色信息补全
                    if (!hasRoleInfo) {
                        // Sending case, mirrored: the sender is the user's own role and the
                        // recipient a known contact. The friendship is keyed the other way round,
                        // and the recipient icon is filled too.
                        Role fromRole = RoleManager.getInstance().getRoleByRoleId(msgInfo.f_fromRoleId);
                        Contact toContact = ContactManager.getInstance().getContact(msgInfo.f_toRoleId);
                        if (fromRole != null && toContact != null) {
                            msgInfo.f_fromRoleIcon = fromRole.f_roleIcon;
                            msgInfo.f_fromRoleName = fromRole.f_roleName;
                            msgInfo.f_fromRoleJob = fromRole.f_roleJob;
                            msgInfo.f_fromRoleDesc = fromRole.f_roleDesc;
                            msgInfo.f_stringFromRoleLevel = fromRole.f_stringLevel;
                            msgInfo.f_toRoleIcon = toContact.f_roleIcon;

                            hasRoleInfo = true;
                            RoleFriendShip item = RoleFriendShipManager.getInstance().getShipByRoleContact(msgInfo.f_fromRoleId,msgInfo.f_toRoleId);
                            if(item == null){
                                item = new RoleFriendShip();
                                item.f_belongToRoleId = msgInfo.f_fromRoleId;
                                item.f_roleId = msgInfo.f_toRoleId;
                                item.f_type = 4;
                                RoleFriendShipStorage.getInstance().addOrUpdate(item);
                            }
                        }
                    }

                    // A message without sender info is dropped on a replay pass (fromFP false) and
                    // deferred to a fetch on the first pass.
                    if(hasRoleInfo){
                        msgInfoList.add(msgInfo);
                    }else if(fromFP){
                        // Sender ids of 0 or less are neither stored nor fetched.
                        if(msgInfo.f_fromRoleId > 0){
                            if(!fpRoleList.containsKey(msgInfo.f_fromRoleId)){
                                JSONArray nullData = new JSONArray();
                                fpRoleList.put(msgInfo.f_fromRoleId,nullData);
                            }
                            JSONArray objData = fpRoleList.get(msgInfo.f_fromRoleId);
                            objData.put(jsonObject);
                            if(objData.length() > 1){
                                continue;
                            }
                            // Role senders are resolved with a contact fetch, friend senders below
                            // with a user-info fetch.
                            final ContactFetchScene fp1 = new ContactFetchScene(msgInfo.f_fromRoleId);
                            final Map<Long, JSONArray> fp1List =  fpRoleList;
                            fp1.setCallback(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseObj, Object attachment) {
                                    if(errType == 0 && errCode == 0) {
                                        JSONArray jsonArray = fp1List.get(msgInfo.f_fromRoleId);
                                        // Replays with fromFP false; if the fetch fails, the
                                        // queued entries are not processed.
                                        processMessages(jsonArray,false);
                                    }
                                }
                            });
                            NetSceneQueue.getInstance().addScene(fp1);
                        }
                    }
                }else if(isOfficialMsg == 1){
                    // Parsing happens before the remind and existence checks, so every parsed
                    // type-40 message joins menuCardList whether or not it is stored.
                    MsgInfo msgInfo = ChatMsgHelper.parseOfficialMsg(jsonObject);
                    if(msgInfo != null){
                        //类型40的消息需要收集起来，最后处理
                        if (msgInfo.f_type == 40) {
                            menuCardList.add(msgInfo);
                        }
                        // The game id comes from each entry and is 0 when absent.
                        boolean remindMsg = ChatMsgHelper2.dispatchRemindMsg(msgInfo, jsonObject, jsonObject.optInt("gameId"));
                        // Remind messages skip the existence check and storage, yet their ids are
                        // still reported as read.
                        if(remindMsg){
                            remindMsgList.add(msgInfo);
                            continue;
                        }

                        boolean isExist = MsgStorage.getInstance().exist(msgInfo);
                        if(isExist){
                            continue;
                        }
                        boolean flag = false;

                        // Needs both the user's own contact and a local account entry for the
                        // sender id; otherwise the message is dropped.
                        if(AppContactManager.getInstance().getMySelfContact() != null){
                            OfficialAccountsItem item = OfficialAccountManager.getInstance().getOfficialAccountById(msgInfo.f_fromRoleId);
                            if (item != null) {
                                msgInfo.f_fromRoleIcon = item.f_icon;
                                msgInfo.f_fromRoleName = item.f_name;
                                flag = true;
                            }
                        }
                        if(flag){
                            msgInfoList.add(msgInfo);
                        }
                    }
                }else{
                    // Entries with neither key are parsed as friend messages.
                    MsgInfo msgInfo = ChatMsgHelper.parseFriendMsg(jsonObject);
                    if(msgInfo == null){
                        continue;
                    }

                    boolean hasRoleInfo = false;
                    AppContact mySelfContact = AppContactManager.getInstance().getMySelfContact();
                    // Only messages addressed to the user's own id can get sender info here;
                    // others go to the fetch path.
                    if(mySelfContact != null && msgInfo.f_toRoleId == mySelfContact.f_userId){
                        AppContact contact = AppContactManager.getInstance().getAppContact(msgInfo.f_fromRoleId);
                        if(contact != null){
                            msgInfo.f_fromRoleIcon = contact.f_avatar;
                            msgInfo.f_fromRoleName = contact.f_nickname;
                            msgInfo.f_sex = contact.f_sex;
                            hasRoleInfo = true;

                            // Adds a type-1 friendship from the recipient to the sender, with
                            // order 0, when none exists.
                            boolean has = AppFriendShipManager.getInstance().shipExist(msgInfo.f_fromRoleId, msgInfo.f_toRoleId);
                            if(!has){
                                AppFriendShip friendShipItem = new AppFriendShip();
                                friendShipItem.f_belongToUserId = msgInfo.f_toRoleId;
                                friendShipItem.f_order = 0;
                                friendShipItem.f_type = 1;
                                friendShipItem.f_userId = msgInfo.f_fromRoleId;
                                AppFriendShipStorage.getInstance().addOrUpdate(friendShipItem);
                            }
                        }
                    }

                    if(hasRoleInfo){
                        msgInfoList.add(msgInfo);
                    }else if(fromFP){
                        if(!fpList.containsKey(msgInfo.f_fromRoleId)){
                            JSONArray nullData = new JSONArray();
                            fpList.put(msgInfo.f_fromRoleId,nullData);
                        }
                        JSONArray objData = fpList.get(msgInfo.f_fromRoleId);
                        objData.put(jsonObject);
                        if(objData.length() > 1){
                            continue;
                        }

                        final GetUserInfoScene fp = new GetUserInfoScene(msgInfo.f_fromRoleId);
                        final Map<Long, JSONArray> fpSenceList =  fpList;
                        fp.setCallback(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject responseObj, Object attachment) {
                                if(errType == 0 && errCode == 0) {
                                    JSONArray jsonArray = fpSenceList.get(msgInfo.f_fromRoleId);
                                    processMessages(jsonArray,false);
                                }
                            }
                        });
                        NetSceneQueue.getInstance().addScene(fp);
                    }
                }
            } catch (Exception e) {
                // An exception in one entry is printed and the loop moves on; the entries
                // collected so far still go through the steps below.
                e.printStackTrace();
            }
        }
        // Server ids are joined with "|"; for example, stored ids 7 and 9 followed by remind id 12
        // give "7|9|12".
        StringBuilder msgBuf = new StringBuilder();
        if(msgInfoList.size() > 0){
            List<MsgInfo> exitMsgInfoList = new ArrayList<>();
            for (MsgInfo msgInfo : msgInfoList){
                // Type 6 with msgType 2 is kept out of storage, but its id is still added to the
                // read report below.
                if (msgInfo.f_type == 6 && msgInfo.f_msgType == 2) {
                    continue;
                }
                exitMsgInfoList.add(msgInfo);
            }
            MsgStorage.getInstance().addOrUpdateList(exitMsgInfoList);
            for(int i = 0;i < msgInfoList.size();i++){
                msgBuf.append(msgInfoList.get(i).f_svrId);
                if(i < msgInfoList.size() - 1){
                    msgBuf.append("|");
                }
            }
        }
        if(remindMsgList.size() > 0){
            if(msgBuf.length() > 0){
                msgBuf.append("|");
            }
            for(int i = 0;i < remindMsgList.size();i++){
                msgBuf.append(remindMsgList.get(i).f_svrId);
                if(i < remindMsgList.size() - 1){
                    msgBuf.append("|");
                }
            }
            MessageReadScene fi = new MessageReadScene(msgBuf.toString());
            NetSceneQueue.getInstance().addScene(fi);
        }
        // Queued only when at least one id was collected.
        if(msgBuf.length() > 0){
            MessageReadScene fi = new MessageReadScene(msgBuf.toString());
            NetSceneQueue.getInstance().addScene(fi);
        }
        // 多条类型40的消息：删除不是本地合并的消息
        if (menuCardList.size()> 1) {
            List<MsgInfo> needDeleteMsgList = new ArrayList<>();
            for (MsgInfo it : menuCardList) {
                JSONObject linkDataObj = ChatMsgHelper2.getMsgLinkPayload(it);
                // A missing or false "isLocalCombineMsg" in the link payload marks the message for
                // deletion. With two type-40 messages, one flagged and one not, only the unflagged
                // one is deleted; a single type-40 message is never deleted.
                boolean isCombineMsg = linkDataObj.optBoolean("isLocalCombineMsg");
                if (!isCombineMsg) {
                    // 需要删除的不是客户端合并的消息
                    needDeleteMsgList.add(it);
                }
            }
            if (needDeleteMsgList.size() > 0) {
                MsgStorage.getInstance().delList(needDeleteMsgList, false);
            }
        }
    }
}
