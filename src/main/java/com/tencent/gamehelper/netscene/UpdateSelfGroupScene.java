/*
 * Renames a group on the server and, on success, copies the new name into the locally cached
 * contact and session for that group. The group id, role id and name are kept both in the request
 * map and in fields, because onResult needs them after the reply.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.SessionStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateSelfGroupScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<String, Object>();
    private long groupId, roleId;
    private String groupName;
    public UpdateSelfGroupScene(long roleId, long groupId, String groupName){
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        params.put("groupName", groupName);
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // userId is added only when platform account info exists; otherwise the request is sent
        // without it.
        if(platformAccountInfo != null){
            params.put("userId", platformAccountInfo.userId);
        }
        this.groupId = groupId;
        this.roleId = roleId;
        this.groupName = groupName;
    }
    @Override
    protected String getUrl()
    {
        return "/game/updateselfgroup";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected int onResult(int errType, int errCode, String errMsg, JSONObject data)
    {
        if(errType == 0 && errCode == 0){
            Contact c = ContactManager.getInstance().getContact(groupId);
            // The session is looked up with first argument 0 plus the group and role ids. Either
            // record may be absent, and each is updated on its own, so a cached contact without a
            // session is still renamed.
            Session s = SessionMgr.getInstance().getSession(0, groupId, roleId);
            if(c != null){
                c.f_roleName = groupName;
                ContactStorage.getInstance().update(c);
            }
            if(s != null){
                s.f_roleName = groupName;
                SessionStorage.getInstance().update(s);
            }
        }
        return 0;
    }

}
