/*
 * Fetches the official-account list for one game and reconciles the local account table with it.
 * Each incoming item keeps the settings stored for its account, the items are written in one
 * batch, and any stored account of the same game missing from the reply is deleted. After that
 * cleanup it creates chat sessions for followed accounts that have none, reading the reconciled
 * table. Each added session is recorded in preferences, so an account is not added again once the
 * user has removed its session.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;
import com.tencent.gamehelper.storage.SessionStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialAccountsSyncScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();
    /**
     * Kept because onResponse needs it both to parse each item and to scope the local queries to
     * this game.
     */
    private int gameId = 0;

    public OfficialAccountsSyncScene(String userId, int gameId){
        this.gameId = gameId;
        params.put("userId", userId);
        params.put("gameId",gameId);
    }

    @Override
    protected String getPath() {
        return "/user/offaccs";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResponse(int errType, int errCode, String errMsg, JSONObject data) {
        if(errType == 0 && errCode == 0){
            JSONArray jsonArray = data.optJSONArray("data");
            // A successful reply without a "data" array leaves local data untouched.
            if(jsonArray != null){
                List<OfficialAccountsItem> officialAccountsItems = new ArrayList<>();
                for (int i = 0 ; i < jsonArray.length() ;i++){
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    OfficialAccountsItem officialAccountsItem = OfficialAccountsItem.initFromJson(jsonObject,gameId);
                    if(officialAccountsItem != null){
                        // Looks up the stored row by account id so the user's f_settings survive
                        // the overwrite; only the first match is used.
                        List<OfficialAccountsItem> oldList = OfficialAccountsStorage.getInstance().getSelectItemList("f_accountId = ?",new String[]{officialAccountsItem.f_accountId + ""});
                        if(oldList != null && oldList.size() > 0){
                            officialAccountsItem.f_settings = oldList.get(0).f_settings;
                        }
                        officialAccountsItems.add(officialAccountsItem);
                    }
                }
                // If the array holds no parsable items, nothing is written, but the deletion below
                // still runs with an empty id set, so every stored account of this game is
                // removed.
                if(officialAccountsItems.size() > 0){
                    OfficialAccountsStorage.getInstance().addOrUpdateList(officialAccountsItems);
                }
                //网络同步返回的数据系统存在，本地不存在
                Set<Long> officialAccountsIds = new HashSet<>();
                for(OfficialAccountsItem officialAccountsItem : officialAccountsItems){
                    officialAccountsIds.add(officialAccountsItem.f_accountId);
                }
                List<OfficialAccountsItem> needDelOfficialAccountsItems = new ArrayList<>();
                // Deletion is scoped to this game's id, so accounts of other games stay.
                List<OfficialAccountsItem> officialAccountsItemList = OfficialAccountsStorage.getInstance().getSelectItemList("f_gameId = ?",new String[]{gameId + ""});
                for (OfficialAccountsItem officialAccountsItem : officialAccountsItemList){
                    if(!officialAccountsIds.contains(officialAccountsItem.f_accountId)){
                        needDelOfficialAccountsItems.add(officialAccountsItem);
                    }
                }
                //删除本地不存在的系统号
                OfficialAccountsStorage.getInstance().delList(needDelOfficialAccountsItems);
                //更新session列表
                List<OfficialAccountsItem> followedOfficialAccountsItems = OfficialAccountsStorage.getInstance().getSelectItemList("f_gameId = ?",new String[]{gameId + ""});
                // Without the user's own contact no session can be built, so the whole session
                // step is skipped.
                AppContact contact = AppContactManager.getInstance().getMySelfContact();
                if(followedOfficialAccountsItems != null && followedOfficialAccountsItems.size() > 0 && contact != null){
                    for(OfficialAccountsItem officialAccountsItem : followedOfficialAccountsItems){
                        // 自动添加已关注的新系统号为会话；
                        // 1）记录已经加入为会话的系统号信息，避免重复添加；
                        // 2）用户删除该会话时，不再二次添加；
                        if(officialAccountsItem.f_follow == 1 || officialAccountsItem.f_follow == 2){
                            // An existing session for this account and user, or the stored flag,
                            // blocks creation; after the user deletes the session the flag stays
                            // true, so no new one is made.
                            Session session = SessionMgr.getInstance().getSession(3,officialAccountsItem.f_accountId,contact.f_userId);
                            String addedKey = "KEY_OFFICIAL_SESSION_ALREADY_ADD__"+contact.f_userId+"_"+officialAccountsItem.f_accountId;
                            if (session == null && !AppPrefs.getInstance().getBoolean(addedKey, false)) {
                                Session newSession = new Session();
                                newSession.f_belongRoleId = contact.f_userId;
                                newSession.f_roleId = officialAccountsItem.f_accountId;
                                newSession.f_fromRoldId = officialAccountsItem.f_accountId;
                                newSession.f_toRoldId = contact.f_userId;
                                newSession.f_groupId = 0L;
                                // 固定写死了欢迎信息
                                newSession.f_msgContent = TextUtils.isEmpty(officialAccountsItem.f_welcome) ?  "欢迎进入" + officialAccountsItem.f_name : officialAccountsItem.f_welcome;
                                // Both contents use the account's welcome text, falling back to a
                                // fixed greeting followed by the account name when it is empty.
                                newSession.f_showContent = TextUtils.isEmpty(officialAccountsItem.f_welcome) ?  "欢迎进入" + officialAccountsItem.f_name : officialAccountsItem.f_welcome;
                                newSession.f_msgStatus = 0;
                                newSession.f_sessionType = 3;
                                newSession.f_newMsg = 1;
                                newSession.f_fromRoleIcon = officialAccountsItem.f_icon;
                                newSession.f_toRoleIcon = contact.f_avatar;
                                newSession.f_roleName = officialAccountsItem.f_name;
                                // Stored in seconds, not milliseconds.
                                newSession.f_lastMsgUpdateTime = System.currentTimeMillis()/1000;
                                // The flag is set before the session is saved, keyed by both the
                                // user id and the account id.
                                AppPrefs.getInstance().putBoolean(addedKey,true);
                                SessionStorage.getInstance().addOrUpdate(newSession);
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }
}
