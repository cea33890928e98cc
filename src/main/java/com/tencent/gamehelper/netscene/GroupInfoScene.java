/*
 * Requests a team's info from /game/groupinfo and, on a success response, writes it to local
 * storage. The one-argument constructor only refreshes the team's Contact. The three-argument
 * constructor also sets fetchMembers, so parseResponse runs handleGroupInfo and then
 * handleMembers, which store the team, every parsed member, their GroupMemberShip rows and the
 * role-to-team links. handleGroupInfo must run first because it fills groupContact and friendShip,
 * which handleMembers reads. A non-zero error type or code, a null body or a missing data object
 * leaves storage untouched.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GroupMemberShip;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 战队信息(/game/groupinfo)
 */
public class GroupInfoScene extends BaseNetScene
{
    private Map<String, Object> params;
    /**
     * Set by handleGroupInfo and reused by handleMembers to build links for the account's other
     * roles; stays null when info is missing, has no positive groupId, or fails to parse.
     */
    private Contact groupContact;
    /**
     * Link for roleId built from groupContact; handleMembers saves it only when roleId appears
     * among the members.
     */
    private RoleFriendShip friendShip;
    /**
     * Set only by the member-fetching constructor; becomes f_belongToGroupId on every member row.
     */
    private long groupId;
    /**
     * Holds friendRoleId, not the group id; each member's f_roleId is compared against it.
     */
    private long roleId;
    private boolean isGroupShip;
    private boolean fetchMembers;

    /**
     * 不带群成员数据
     */
    public GroupInfoScene(long roleId)
    {
        params = new HashMap<String, Object>();
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // Missing account info sends an empty userId instead of failing.
        params.put("userId", (info == null) ? "" : info.userId);
        // The constructor argument named roleId is sent as the group id.
        params.put("groupId", roleId);
        fetchMembers = false;
    }

    /**
     * 带群成员数据
     */
    public GroupInfoScene(long roleId, long friendRoleId, boolean isGroupShip)
    {
        params = new HashMap<String, Object>();
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        this.roleId = friendRoleId;
        params.put("userId", (info == null) ? "" : info.userId);
        params.put("groupId", roleId);
        groupId = roleId;
        this.isGroupShip = isGroupShip;
        fetchMembers = true;
    }

    @Override
    protected String getUrlPath()
    {
        return "/game/groupinfo";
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
            if (json != null)
            {
                JSONObject dataJsonObject = json.optJSONObject("data");
                if (dataJsonObject != null)
                {
                    if (!fetchMembers) //只更新战队信息，不带成员列表
                    {
                        JSONObject jsonObject = dataJsonObject.optJSONObject("info");
                        // Info without a positive groupId is skipped, so nothing is stored for it.
                        if (jsonObject != null && jsonObject.optLong("groupId") > 0)
                        {
                            Contact contact = Contact.parseGroupContact(jsonObject);
                            ContactStorage.getInstance().addOrUpdate(contact);
                        }
                    }
                    else //更新成员列表
                    {
                        JSONObject jsonObject = dataJsonObject.optJSONObject("info");
                        JSONArray membersJsonArray = dataJsonObject.optJSONArray("members");
                        // Order matters: handleMembers reads groupContact and friendShip, which
                        // handleGroupInfo sets.
                        handleGroupInfo(jsonObject);
                        handleMembers(membersJsonArray);
                    }
                }
            }
        }
        return 0;
    }

    private void handleGroupInfo(JSONObject jsonObject)
    {
        if (jsonObject != null && jsonObject.optLong("groupId") > 0)
        {
            // A parse or storage failure is only printed, so groupContact and friendShip may stay
            // null while handleMembers still runs.
            try
            {
                groupContact = Contact.parseGroupContact(jsonObject);
                friendShip = RoleFriendShip.getGroupShip(groupContact, roleId, isGroupShip);
                ContactStorage.getInstance().addOrUpdate(groupContact);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void handleMembers(JSONArray membersJsonArray)
    {
        // A null or empty array skips the update, so the stored member list stays as it was.
        if (membersJsonArray != null && membersJsonArray.length() != 0)
        {
            List<Contact> members = new ArrayList<>();
            List<GroupMemberShip> groupMemberShips = new ArrayList<GroupMemberShip>();
            int length = membersJsonArray.length();
            for (int i = 0; i < length; i ++)
            {
                // Each entry is handled on its own; a bad entry is printed and skipped, and the
                // loop goes on with the rest.
                try
                {
                    JSONObject jsonObject = membersJsonArray.getJSONObject(i);
                    Contact contact = Contact.parseContact(jsonObject);
                    if (contact != null)
                    {
                        members.add(contact);
                        GroupMemberShip groupMemberShip = new GroupMemberShip();
                        groupMemberShip.f_roleId = contact.f_roleId;
                        groupMemberShip.f_belongToGroupId = groupId;
                        // The array index becomes the order, so a skipped entry leaves a gap: if
                        // entry 1 fails, the rows get orders 0 and 2.
                        groupMemberShip.f_order = i;
                        groupMemberShip.f_type = 0;
                        groupMemberShips.add(groupMemberShip);

                        // 本账号下的其他角色也在群中
                        if (RoleManager.getInstance().containsRole(contact.f_roleId) && contact.f_roleId != roleId) {
                            RoleFriendShip roleFriendShip = RoleFriendShip.getGroupShip(groupContact, contact.f_roleId, isGroupShip);
                            RoleFriendShipStorage.getInstance().addOrUpdate(roleFriendShip);
                        // 当前角色
                        } else if (contact.f_roleId == roleId) {
                            RoleFriendShipStorage.getInstance().addOrUpdate(friendShip);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Members and membership rows are passed together in one call, after the whole array
            // has been read.
            GroupMemberShipManager.getInstance().updateGroupMemberAndGroupMemberShip(groupId, members, groupMemberShips);
        }
    }
}
