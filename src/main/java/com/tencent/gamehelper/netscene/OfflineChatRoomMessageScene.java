/*
 * Pulls group chat messages newer than the highest locally stored id and saves the new ones. The
 * constructor picks that id by type, clears the group's offline-message preference flag and
 * records the start time that onResponse uses to log the round trip. Messages of types 3 and 15
 * are saved one by one; the others get sender display fields copied from the JSON and are saved in
 * one batch.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.utils.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取群消息
 */

public class OfflineChatRoomMessageScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();
    /**
     * Milliseconds at construction, so the logged duration is measured from building the scene,
     * not from sending it.
     */
    private long startTime;

    public OfflineChatRoomMessageScene(long groupId, int type) {
        //最新的消息ID
        long maxMessageId = 0;
        if (type == 0) {
            //0-游客获取最新的消息ID
            maxMessageId = MsgStorage.getInstance().getGroupMaxMsgIdWithGuest(groupId);
        } else if (type == 1) {
            //1－房主类型
            maxMessageId = MsgStorage.getInstance().getGroupMaxMsgIdWithHost(groupId);
        }

        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("groupId", groupId);
        params.put("maxMessageId", maxMessageId);
        params.put("type", type);

        AppPrefs prefs = AppPrefs.getInstance();
        // Reset to false on every construction, before any reply arrives.
        prefs.putBoolean("CHATROOM_OFFLINE_MESSAGE_" + groupId, false);

        startTime = System.currentTimeMillis();
    }

    public OfflineChatRoomMessageScene(long groupId) {
        this(groupId, 0);
    }

    @Override
    protected String getPath() {
        return "/game/groupmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String errMsg, JSONObject jsonObject) {

        long reqTime = System.currentTimeMillis() - startTime;
        LogUtil2.e("test", "OfflineChatRoomMessage 网络耗时：" + reqTime + "ms");

        if(errType == 0 && errCode == 0){
            List<MsgInfo> msgInfoList = new ArrayList<>();
            JSONArray msgArray = jsonObject.optJSONArray("data");
            if(msgArray != null){
                for(int i = 0;i < msgArray.length();i++){
                    try {
                        JSONObject obj = msgArray.getJSONObject(i);
                        MsgInfo msgInfo = ChatMsgHelper.parseRoleMsg(obj);
                        // Entries that fail to parse (null) and messages already in storage are
                        // skipped.
                        if(msgInfo != null && !MsgStorage.getInstance().exist(msgInfo)){
                            //这两类消息直接保存
                            if (msgInfo.f_type == 3 || msgInfo.f_type == 15) {
                                MsgStorage.getInstance().addOrUpdate(msgInfo);
                            }else{
                                // A missing sender field becomes an empty string rather than null.
                                msgInfo.f_fromRoleIcon = obj.optString("fromRoleIcon","");
                                msgInfo.f_fromRoleName = obj.optString("fromRoleName","");
                                msgInfo.f_fromRoleJob = obj.optString("fromRoleJob","");
                                msgInfo.f_fromRoleDesc = obj.optString("fromRoleDesc","");
                                msgInfo.f_stringFromRoleLevel = obj.optString("fromRoleLevel","");
                                msgInfoList.add(msgInfo);
                            }
                        }
                    } catch (Exception e) {
                        // An exception on one element is printed and the loop continues with the
                        // next, keeping what was already collected.
                        e.printStackTrace();
                    }
                }

                // The batch write runs only when at least one message passed the filters.
                if (msgInfoList.size() > 0) {
                    MsgStorage.getInstance().addOrUpdateList(msgInfoList);
                }
            }
        }
        return 0;
    }
}
