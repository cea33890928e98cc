/*
 * Holds one game role of a user account. parseRole turns a server JSON object into a Role, reusing
 * the object that RoleManager returns for that role id when there is one. toContact copies a
 * role's display fields into a new Contact. dbInfo and CREATE_TABLE are built from the fields in
 * that order, and getWhereArgs names role id, uin and game id.
 */
package com.tencent.gamehelper.model;

import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.utils.AccountUtil;
import com.tencent.gamehelper.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Role extends DBItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public static DBInfo dbInfo = DBItem.initAutoDBInfo(Role.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);

	@DBFieldAnnotation(primaryKey = 1, defValue = "")
	public long f_Id = -1;
	// 角色所属用户的登录账号
	public String f_uin;

	public long f_roleId;
	public int f_serverId;
	public int f_areaId;
	public String f_areaName;
	public String f_serverName;
	public String f_roleName;
	public String f_stringLevel;
	public String f_roleIcon;
	public long f_battleGroupId;
	// 查看谁对我所在撮合组可见
	public String f_disLimit;
	// 角色代表的游戏id
	public int f_gameId;
	public String f_gameName;
	// 通用通知，1开 0 关闭
	public int f_common;
	// 领取通知,1开 0关闭
	public int f_receive;
	public int f_order;
	// 0-不显示1-显示主马甲2-显示第二个马甲
	public int f_display;
	public String f_roleJob;
	public String f_roleDesc;
	public String f_contactOrder;
	public String f_matchlist;
	// 当前角色的聊天状态 0 open, 1 close, 2 to_open
	public int f_chatStatus;
	/*
	 * 蓝卡:1
	 *
	 * 黑卡：0
	 */
	public int f_vest;
	/**
	 * 角色的类型：蓝卡、小号等之类的。
	 * 1是蓝卡，
	 * 2是小号，
	 * 3 是微信，
	 * 4是qq，
	 * 5是卡后角色
	 */
	public int f_accountType;
	/**
	 * 是否是mainUin绑定的那条，就是主区的那条数据。
	 */

	public boolean f_main;
	/**
	 * 是否是绑定的主role，就是你如果绑定了多个游戏，来回切换的时候，会对应到这个里面。
	 */

	public boolean f_isMainRole;
	public String f_openId;
	public String f_newOriginalRoleId;

	public int f_friendCount;

	public static final int MAX_MATCH_LIST_NUM = 10;

	@Override
	public DBInfo getDBInfo() {
		return dbInfo;
	}

	@Override
	public void setRowId(long id) {
		f_Id = id;
	}

	@Override
	public long getRowId() {
		return f_Id;
	}

	@Override
	public String[] getWhereArgs() {
		return new String[]{
				"f_roleId", "f_uin", "f_gameId"
		};
	}

	public static Role parseRole(JSONObject jsonObject) {
		if (jsonObject == null)
			return null;

		long lRoleId = JsonUtils.getLong(jsonObject, "roleId");
		// A zero or negative role id yields null, so no Role is built for it.
		if (lRoleId <= 0) {
			return null;
		}

		// When RoleManager returns a role, that object is updated and returned. Fields not written
		// below, such as f_gameId, f_gameName, f_order and f_matchlist, keep their earlier values.
		Role role = RoleManager.getInstance().getRoleByRoleId(lRoleId);
		if (role == null){
			role = new Role();
		}
		role.f_uin = jsonObject.optString("uin");
		// Needs f_uin from the line above. A uin that AccountUtil.isMainAccount accepts gives 1,
		// and any other gives 2.
		role.f_accountType = AccountUtil.isMainAccount(role.f_uin) ? 1 : 2;
		role.f_roleId = JsonUtils.getLong(jsonObject,"roleId");
		role.f_roleName = jsonObject.optString("roleName","");
		role.f_stringLevel = jsonObject.optString("level");
		role.f_areaId = jsonObject.optInt("areaId");
		role.f_areaName = jsonObject.optString("areaName","");
		role.f_serverId = jsonObject.optInt("serverId");
		role.f_serverName = jsonObject.optString("serverName");
		role.f_main = jsonObject.optBoolean("isMainUin");
		role.f_roleIcon = jsonObject.optString("roleIcon");
		// Missing common and vest default to 1, a missing chatStatus defaults to 0, and other
		// missing ints default to 0.
		role.f_common = jsonObject.optInt("common",1);
		role.f_vest = jsonObject.optInt("vest",1);
		role.f_display = jsonObject.optInt("display");

		// Overwritten only when the key is present, so a reused role keeps its previous
		// f_isMainRole; friendCount and menu below are guarded the same way.
		if(jsonObject.has("isMainRole")) {
			role.f_isMainRole = jsonObject.optBoolean("isMainRole");
		}
		role.f_receive = jsonObject.optInt("receive");
		role.f_roleJob = jsonObject.optString("roleJob");
		role.f_roleDesc = jsonObject.optString("roleDesc");
		role.f_newOriginalRoleId = jsonObject.optString("originalRoleId");
		role.f_chatStatus = jsonObject.optInt("chatStatus", 0);
		role.f_openId = jsonObject.optString("openid");
		role.f_battleGroupId = JsonUtils.getLong(jsonObject,"battleGroupId");
		role.f_disLimit = jsonObject.optString("disLimit");

		if (jsonObject.has("friendCount")) {
			role.f_friendCount = jsonObject.optInt("friendCount");
		}
		if (jsonObject.has("menu")) {
			role.f_contactOrder = jsonObject.optString("menu", "");
		}

		return role;
	}

	public Contact toContact() {
		Contact c = new Contact();
		// The contact is always marked online (1), whatever the role's state. Only icon, id, job,
		// description, name, level, uin, account type and open id are copied.
		c.f_onlineStatus = 1;
		c.f_roleIcon = f_roleIcon;
		c.f_roleId = f_roleId;
		c.f_roleJob = f_roleJob;
		c.f_roleDesc = f_roleDesc;
		c.f_roleName = f_roleName;
		c.f_stringLevel = f_stringLevel;
		c.f_uin = f_uin;
		c.f_accountType = f_accountType;
		c.f_openId = f_openId;
		return c;
	}
}
