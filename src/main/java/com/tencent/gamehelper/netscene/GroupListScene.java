/*
 * Fetches one role's team list from /game/groups and brings local storage in line with it. On
 * success, parseResponse turns each entry into a team Contact and a RoleFriendShip link and saves
 * both lists. It then deletes this role's stored team links that the response no longer lists,
 * except links with f_type 8. Last, it passes the teams and links to ContactManager to fetch their
 * members. Nothing changes when the error type or code is non-zero or the data array is missing.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListScene extends BaseNetScene
{
    private Map<String, Object> params;
    private Role role;

    public GroupListScene(Role role)
    {
        params = new HashMap<String, Object>();
        this.role = role;
        // Account info is dereferenced without a null check, so it must exist when this scene is
        // built.
        AccountMgr.PlatformAccountInfo info =
                AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", role.f_gameId);
        params.put("uin", role.f_uin);
        params.put("areaId", role.f_areaId);
        params.put("serverId", role.f_serverId);
        params.put("roleId", role.f_roleId);
        params.put("apiVersion", 2);
    }

    @Override
    protected String getUrlPath()
    {
        return "/game/groups";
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
            // 战队列表
            ArrayList<Contact> contacts = new ArrayList<>();
            // 用户和战队间关系
            ArrayList<RoleFriendShip> roleFriendShips = new ArrayList<>();

            JSONArray dataJsonArray = json.optJSONArray("data");
            if (dataJsonArray != null)
            {
                int length = dataJsonArray.length();
                for (int i = 0; i < length; i ++)
                {
                    try
                    {
                        JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
                        Contact contact = Contact.parseGroupContact(dataJsonObject);
                        if (contact != null)
                        {
                            contacts.add(contact);
                            RoleFriendShip roleFriendShip = RoleFriendShip.getGroupShip(contact, role.f_roleId, true);
                            // The order follows the array index, so entries that fail to parse
                            // leave gaps.
                            roleFriendShip.f_order = i;
                            roleFriendShips.add(roleFriendShip);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                ContactStorage.getInstance().addOrUpdateList(contacts);
                RoleFriendShipStorage.getInstance().addOrUpdateList(roleFriendShips);
                // 删除用户已退出的战队
                Set<String> roleFriendShipsSet = new HashSet<>();
                List<RoleFriendShip> roleFriendShipsDel = new ArrayList<>();
                for (RoleFriendShip roleFriendShip:roleFriendShips)
                {
                    roleFriendShipsSet.add(roleFriendShip.f_roleId + "_" + roleFriendShip.f_belongToRoleId);
                }
                List<RoleFriendShip> groupListOfRole = RoleFriendShipManager.getInstance().getGroupShipByRole(role.f_roleId);
                for (RoleFriendShip roleFriendShip:groupListOfRole)
                {
                    // Links of type 8 are kept even when the response omits them.
                    if (!roleFriendShipsSet.contains(roleFriendShip.f_roleId + "_" + roleFriendShip.f_belongToRoleId)
                            && roleFriendShip.f_type != 8)
                        roleFriendShipsDel.add(roleFriendShip);
                }
                // With an empty data array the set is empty, so every stored link of this role
                // that is not type 8 is deleted.
                if (roleFriendShipsDel.size() > 0)
                    RoleFriendShipStorage.getInstance().delList(roleFriendShipsDel);

                // Runs after storage is updated, and receives only the teams parsed from this
                // response.
                ContactManager.getInstance().getGroupMemberForNet(contacts, roleFriendShips, role);
            }
        }
        return 0;
    }
}
