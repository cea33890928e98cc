/*
 * Asks the server to add another user as the signed-in user's friend, then updates local data to
 * match. The constructor reads the current account, game and role once and puts them into the
 * parameter map, so a later account switch does not change this request. On success, onResult
 * stores a friendship row owned by the user id that was sent. It then refreshes the friend's
 * cached contact with role details from the reply and posts a session-folder change event. On
 * failure it shows the server message as a short toast.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddFriendScene extends BaseNetScene
{
    /**
     * Built once in the constructor and returned unchanged by getParams; onResult also reads
     * userId back from it.
     */
    private Map<String, Object> params;
    private long roleId;
    private long friendId;
    
    public AddFriendScene(String friendUserId, long groupId)
    {
        this.params = new HashMap<String, Object>();
        // pa is used without a null check, so platform account info must exist before this scene
        // is built.
        AccountMgr.PlatformAccountInfo pa = AccountMgr.getInstance().getPlatformAccountInfo();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("userId", pa.userId);
        params.put("friendUserId", friendUserId);
        // gameId and groupId are left out rather than sent as zero; for example, groupId 0 or
        // below sends no group key, and no current game sends no gameId.
        if(gameItem != null)
            params.put("gameId", gameItem.f_gameId);
        if(groupId > 0)
            params.put("groupId",  groupId);
        // Kept as a number for the local friendship row and the contact lookup in onResult.
        friendId = JsonUtils.parseLong(friendUserId);
        Role role = AccountMgr.getInstance().getCurrentRole();
        roleId = role != null ? role.f_roleId : 0;
    }
    
    @Override
    protected String getUrl()
    {
        return "/user/addfriend";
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
            AppFriendShip appFriendShip = new AppFriendShip();
            // userId went into the map as whatever type the account info holds, so it is turned
            // back into a long through its string form.
            appFriendShip.f_belongToUserId = Long.valueOf("" + params.get("userId"));
            appFriendShip.f_userId = friendId;
            appFriendShip.f_type = 0;
            AppFriendShipStorage.getInstance().addOrUpdate(appFriendShip);
            
            // Only a contact already cached locally is updated, so an unknown friend gets no
            // contact row here; role fields change only when the reply has a data object with
            // roleId.
            AppContact ac = AppContactManager.getInstance().getAppContact(friendId);
            if(ac != null && data != null)
            {
                JSONObject jp = data.optJSONObject("data");
                if(jp != null && jp.has("roleId"))
                {
                    ac.f_mainRoleId = JsonUtils.getLong(jp, "roleId");
                    ac.f_mainRoleIcon = jp.optString("roleIcon");
                    ac.f_mainRoleLevel = jp.optString("level");
                    ac.f_mainRoleJob = jp.optString("roleJob");
                    ac.f_mainRoleDesc = jp.optString("roleDesc");
                    ac.f_mainRoleName = jp.optString("roleName");
                    ac.f_appOnline = jp.optInt("appOnline");
                    ac.f_gameOnline = jp.optInt("gameOnline");
                    AppContactStorage.getInstance().addOrUpdate(ac);
                }
            }
            // Posted after both storage writes so listeners read the updated friendship and
            // contact.
            EventCenter.getInstance().post(EventId.ON_SESSION_FOLDER_DATA_CHANGE, null);
        }
        else
        {
            Toast.makeText(MainApplication.getAppContext(), errMsg, Toast.LENGTH_SHORT).show();
        }
        
        return 0;
    }

}
