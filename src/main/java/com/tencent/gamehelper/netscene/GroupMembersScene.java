/*
 * Loads the members of one team for a role from /game/groupmembers and stores them. parseResponse
 * turns each data entry into a member Contact and records the entry's pos under the team id in the
 * member's f_teamPosData JSON. It builds one GroupMemberShip row per member and passes both lists
 * to GroupMemberShipManager in a single call. It also counts members with a non-zero online status
 * and writes that count into the team Contact passed to the constructor, so the caller's object is
 * changed in place.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GroupMemberShip;
import com.tencent.gamehelper.model.Role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMembersScene extends BaseNetScene
{
    private Map<String,Object> params;
    private Contact group;

    public GroupMembersScene(Role role, Contact contact)
    {
        params = new HashMap<String, Object>();
        group = contact;
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // Account info is read without a null check and must exist.
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", role.f_gameId);
        params.put("areaId", role.f_areaId);
        params.put("serverId", role.f_serverId);
        // The team Contact's f_roleId is what the request sends as groupId.
        params.put("groupType", contact.f_groupType);
        params.put("groupId", contact.f_roleId);
    }

    @Override
    protected String getUrlPath()
    {
        return "/game/groupmembers";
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
            List<Contact> members = new ArrayList<>();
            List<GroupMemberShip> groupMemberShips = new ArrayList<GroupMemberShip>();

            JSONArray jsonArray = json.optJSONArray("data");
            if (jsonArray != null)
            {
                int length = jsonArray.length();
                int onlineCount = 0;
                for (int i = 0; i < length; i ++)
                {
                    try
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Contact contact = Contact.parseContact(jsonObject);
                        if (contact != null)
                        {
                            if(contact.f_onlineStatus != 0){
                                onlineCount++;
                            }
                            JSONObject teamPosJsonObject;
                            // f_teamPosData is a JSON object keyed by team id; existing keys are
                            // kept and only this team's key is set, so {"12":"1"} with team 34 at
                            // pos 2 becomes {"12":"1","34":"2"}, and a missing pos is stored as
                            // "".
                            if(TextUtils.isEmpty(contact.f_teamPosData)){
                                teamPosJsonObject = new JSONObject();
                            }else{
                                // Text that is not valid JSON throws here, and the catch below
                                // then drops that member.
                                teamPosJsonObject = new JSONObject(contact.f_teamPosData);
                            }
                            teamPosJsonObject.put(group.f_roleId+"", jsonObject.optString("pos"));
                            contact.f_teamPosData = teamPosJsonObject.toString();

                            members.add(contact);
                            GroupMemberShip groupMemberShip = new GroupMemberShip();
                            groupMemberShip.f_roleId = contact.f_roleId;
                            groupMemberShip.f_belongToGroupId = group.f_roleId;
                            // The order is the array index, so skipped entries leave gaps.
                            groupMemberShip.f_order = i;
                            groupMemberShip.f_type = 0;
                            groupMemberShips.add(groupMemberShip);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                GroupMemberShipManager.getInstance().updateGroupMemberAndGroupMemberShip(group.f_roleId, members, groupMemberShips);
                // Set only when the data array is present; for example, 3 members with a non-zero
                // status give "3人在线".
                group.f_friendGroupCountStr = onlineCount+"人在线";
            }
        }
        return 0;
    }
}
