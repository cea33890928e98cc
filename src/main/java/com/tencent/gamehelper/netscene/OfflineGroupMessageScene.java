/*
 * Requests offline group messages for one game, sending the caller's highest group message id and
 * the highest stored offline id, and saves the returned messages. Each array entry is classed by
 * the presence of "accountId". Official messages first go to the remind dispatcher. They are kept
 * only when the dispatcher does not take them, they are not stored yet, and their account is known
 * locally, which supplies their icon and name. Role messages of types 3 and 15 are stored
 * directly; the rest join one batch write at the end.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineGroupMessageScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    /**
     * Passed to the remind dispatcher for each official message.
     */
    private int gameId;

    public OfflineGroupMessageScene(int gameId, long maxMessageId) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("gameId", gameId);
        //保存的最大的游戏群聊消息ID
        params.put("maxMessageId", maxMessageId);
        //保存的返回消息的最大ID
        params.put("maxOffMessageId", MsgStorage.getInstance().getGameOffMaxMsgId(gameId));

        this.gameId = gameId;
    }

    @Override
    protected String getPath() {
        return "/game/offlinegroupmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String errMsg, JSONObject responseObj) {
        if(errType == 0 && errCode == 0){
            JSONArray grouplist = responseObj.optJSONArray("data");
            if (grouplist != null) {
                saveMessages(grouplist);
            }
        }
        return 0;
    }

    /**
     * 批量保存消息
     * @param grouplist
     */
    private void saveMessages(JSONArray grouplist) {
        List<MsgInfo> msgInfoList = new ArrayList<>();
        for(int i = 0;i < grouplist.length();i++){
            try {
                JSONObject obj = grouplist.getJSONObject(i);
                // An entry with "accountId" is treated as official whatever other keys it has.
                int isOffical = obj.has("accountId")? 1:0;
                if(isOffical == 1){
                    MsgInfo msgInfo = ChatMsgHelper.parseOfficialMsg(obj);
                    if(msgInfo != null){
                        // A true result means the dispatcher took the message, so it is not stored
                        // here.
                        boolean remindMsg = ChatMsgHelper2.dispatchRemindMsg(msgInfo, obj, gameId);
                        if(!remindMsg && !MsgStorage.getInstance().exist(msgInfo)){
                            boolean flag = false;

                            // Needs both the user's own contact and a local account entry for the
                            // sender id; if either is missing, flag stays false and the message is
                            // dropped.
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
                    }
                }else{
                    MsgInfo msgInfo = ChatMsgHelper.parseRoleMsg(obj);
                    if(msgInfo != null && !MsgStorage.getInstance().exist(msgInfo)){
                        if (msgInfo.f_type == 3 || msgInfo.f_type == 15) {
                          MsgStorage.getInstance().addOrUpdate(msgInfo);
                        } else {
                          msgInfoList.add(msgInfo);
                        }
                    }
                }

            } catch (Exception e) {
                // A malformed entry is printed and skipped; entries already collected are kept.
                e.printStackTrace();
            }

        }

        // One batch write for every collected message, skipped when none survived.
        if (msgInfoList.size() > 0) {
            MsgStorage.getInstance().addOrUpdateList(msgInfoList);
        }
    }
}
