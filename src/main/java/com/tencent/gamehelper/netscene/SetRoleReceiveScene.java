/*
 * Toggles whether a role receives group messages: the request asks for the opposite of the role's
 * current f_receive value. On success the matching role is updated locally and saved, and when the
 * role switches to receiving, a JoinChatRoomScene is queued.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.RoleStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SetRoleReceiveScene extends BaseNetScene{

    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * These role fields are copied at construction so onResponse can find the same role again
     * without holding the Role object.
     */
    private long roleId;
    private int gameId;
    private String uin;
    private boolean notReceive;

    public SetRoleReceiveScene(Role role){
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        gameId = role.f_gameId;
        uin = role.f_uin;
        roleId = role.f_roleId;
        // Any f_receive other than 1 counts as not receiving; for example, 0 or 2 gives notReceive
        // true, so receive=1 is sent, while 1 sends receive=0.
        notReceive = (role.f_receive != 1);

        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        params.put("roleId", roleId);
        params.put("receive", (notReceive? 1 : 0));
    }

    @Override
    protected String getUrl() {
        return "/game/setrolereceive";
    }


    @Override
    protected Map<String, Object> getParams() {
        return params;
    }


    @Override
    protected int onResponse(int errcode, int errmsg, String message, JSONObject result){
        if (errcode==0 && errmsg==0){

            // The locally cached roles for the game and uin are searched, not the Role passed to
            // the constructor, and the loop stops at the first matching roleId.
            List<Role> roles = RoleManager.getInstance().getRoleByGameIdAndUin(gameId, uin);
            for(Role role : roles){
                if(role.f_roleId == roleId){
                    // Writes the value that was requested, so f_receive 0 becomes 1 here only
                    // after the server has accepted the change.
                    role.f_receive = (notReceive ? 1 : 0);
                    RoleStorage.getInstance().addOrUpdate(role);
                    break;
                }
            }

            //从不接收切到接收的时候，重新获取一次游戏大群状态
            if(notReceive){
                JoinChatRoomScene scene = new JoinChatRoomScene(gameId, false, false);
                NetSceneQueue.getInstance().addScene(scene);
            }
        }
        return 0;
    }


}
