/*
 * Contact is a database row for a role, a friend group or a group chat, and DBItem maps its public
 * f_ fields to table columns. parseContact and parseGroupContact start from the object
 * ContactManager returns for the JSON's roleId or groupId, or from a new one when it returns null.
 * They then overwrite its fields from the JSON, so any field they set only when its key is present
 * keeps its earlier value on a reused object. parseChatGroupContact overlays a chat message's
 * sender details onto a given contact. Stored rows are matched by f_roleId, not by the f_id row
 * key.
 */
package com.tencent.gamehelper.model;

import android.content.ContentValues;

import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.utils.AccountUtil;
import com.tencent.gamehelper.utils.JsonUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends DBItem implements Serializable {

	private static final long serialVersionUID = -718389775357953737L;
	/**
	 * dbInfo must be declared before CREATE_TABLE: static initializers run in text order, and
	 * getCreateSql reads dbInfo.
	 */
	public static DBInfo dbInfo = initAutoDBInfo(Contact.class);
	public static String CREATE_TABLE = Contact.getCreateSql(dbInfo);
	
	/**
	 * Row key. The create SQL makes it INTEGER PRIMARY KEY AUTOINCREMENT with no default, and
	 * getContentValues leaves it out while it is 0 or less so the database assigns it.
	 */
	@DBFieldAnnotation(primaryKey = 1, defValue = "")
	public long f_id;
	
	@Override
	public DBInfo getDBInfo() {
		return dbInfo;
	}

	@Override
	public void setRowId(long id) {
		this.f_id = id;
	}

	@Override
	public long getRowId() {
		return f_id;
	}
	
	public long f_roleId;
	public String f_roleName;
	public String f_roleIcon;
	
	/** 1:app在线 3:游戏在线 */
	public int f_onlineStatus;
	public String f_stringLevel;
	public String f_roleJob;
	public String f_roleDesc;
	public String f_uin;
	public int f_accountType;
	public String f_openId;
	/** 是否具有主播权利 */
	public int f_hostType;
	public int f_rank;
	public String f_border;
	public String f_userLevel;
	public String f_userName;
	public int f_userSex;
	public int f_vest;
	public long f_userId;
	public int f_watch;
	public String f_imageAddr;
	public int f_serverId;
	public String f_newOriginalRoleId;
	
	//群数据
	public String f_vid;
	public long f_groupId2;
	public int f_groupType;
	public int f_roleChat;
	public long f_parentGroupId;
	public int f_status;
	
	//群聊里面发言的消息
	public String f_nickNameColor;
	public String f_nickNameClickDesc;
	public int f_fromRoleRank;
	public String f_fromRoleName;
	public String f_fromRoleLevel;
	public String f_fromRoleJob;
	public String f_fromRoleIcon;
	public String f_fromRoleDesc;
	
	
	//是否是群管理员
	public int f_belongToAdmin;
	//群聊截止时间
	public int f_duration;
	//群主
	public long f_owner;
	//群聊拍照截止时间
	public int f_photoDuration;
	public int f_friendGroupCount;
	public String f_friendGroupCountStr;
	
	public String f_teamPosData;
	public String f_title;
	
	/**
	 * Updates and lookups match rows on f_roleId alone, giving the where clause "f_roleId = ?".
	 * Group contacts hold their groupId in this same column.
	 */
	@Override
	public String[] getWhereArgs() {
		return new String[] { "f_roleId" };
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof Contact))
			return false;
		
		ContentValues content1 = ((Contact)o).getContentValues();
		ContentValues content2 = getContentValues();
		
		for(Map.Entry<String, Object> entry : content1.valueSet()) {
			String key = entry.getKey();
			Object value1 = entry.getValue();
			Object value2 = content2.get(key);
			if(value1 != null && !value1.equals(value2)) {
				return false;
			}
			
			if(value1 == null && value2 != null) {
				return false;
			}
		}
		
		return true;
	}
	
	public static Contact parseContact(JSONObject jsonObject) {
		if (jsonObject == null) return null;
		
		long id = JsonUtils.getLong(jsonObject, "roleId");
		Contact contact = ContactManager.getInstance().getContact(id);
		if(contact == null) {
			contact = new Contact();
		}
		
		contact.f_roleId = id;
		contact.f_roleName = jsonObject.optString("roleName");
		contact.f_roleIcon = jsonObject.optString("roleIcon");
		// An explicit "online" wins. Otherwise gameOnline 1 gives 3, and failing that appOnline 1
		// gives 1. If neither is 1, the status becomes 0 when either flag is present, and otherwise
		// stays as it was (0 for a new contact).
		if (jsonObject.has("online")) {
			contact.f_onlineStatus = jsonObject.optInt("online");
		}
		else {
			int gameOnline = jsonObject.optInt("gameOnline");
			if (gameOnline == 1) {
				contact.f_onlineStatus = 3;
			}
			else {
				int appOnline = jsonObject.optInt("appOnline");
				if (appOnline == 1) {
					contact.f_onlineStatus = 1;
				}
				else if (jsonObject.has("gameOnline") || jsonObject.has("appOnline")) {
					contact.f_onlineStatus = 0;
				}
			}
		}
        contact.f_stringLevel = jsonObject.optString("level");
        contact.f_roleJob = jsonObject.optString("roleJob", "");
        contact.f_roleDesc = jsonObject.optString("roleDesc", "");
		contact.f_uin = jsonObject.optString("uin");
		// Set to 1 when AccountUtil.isQQAccount accepts the uin, otherwise 2; a missing uin gives
		// an empty string here.
		contact.f_accountType = AccountUtil.isQQAccount(contact.f_uin) ? 1 : 2;
        contact.f_openId = jsonObject.optString("openid");
        contact.f_hostType = jsonObject.optInt("hostType",0);
        contact.f_rank = jsonObject.optInt("rank");
        contact.f_border = jsonObject.optString("border");
        contact.f_userLevel = jsonObject.optString("userLevel");

        // From here on each field is set only when its key is present, so a reused contact keeps
        // its old value. Most fields above are overwritten on every parse, with a missing key
        // giving "" or 0.
        if (jsonObject.has("nickname")) {
            contact.f_userName = jsonObject.optString("nickname");
        }
        if (jsonObject.has("userId")) {
            contact.f_userId = JsonUtils.getLong(jsonObject, "userId");
        }
        if (jsonObject.has("sex")) {
            contact.f_userSex = jsonObject.optInt("sex");
        }
		if (jsonObject.has("vest")) {
			contact.f_vest = jsonObject.optInt("vest");
		}
        if (jsonObject.has("serverId")) {
            contact.f_serverId = jsonObject.optInt("serverId");
        }
        if (jsonObject.has("watch")) {
            contact.f_watch = jsonObject.optBoolean("watch") ? 1 : 0;
        }

		if (jsonObject.has("originalRoleId")) {
			contact.f_newOriginalRoleId = jsonObject.optString("originalRoleId");
		}
		return contact;
	}

	/**
	 * Returns null unless the JSON has groupId. The group is stored as a Contact whose f_roleId is
	 * the groupId, found through the same ContactManager lookup that roles use.
	 */
	public static Contact parseGroupContact(JSONObject jsonObject) {
		if (jsonObject != null && jsonObject.has("groupId")) {
			long groupId = JsonUtils.getLong(jsonObject, "groupId");
			Contact contact = ContactManager.getInstance().getContact(groupId);
			if(contact == null) {
				contact = new Contact();
			}

			contact.f_roleId = groupId;
			contact.f_roleName = jsonObject.optString("groupName");

			// onlineNum, when present, replaces count and sets a default label, and onlineNumStr
			// then replaces that label. For example, {"count":5,"onlineNum":2} gives 2 and "2人在线".
			// Without either online key, f_friendGroupCountStr keeps its earlier value.
			contact.f_friendGroupCount = jsonObject.optInt("count");
			if (jsonObject.has("onlineNum")) {
				contact.f_friendGroupCount = jsonObject.optInt("onlineNum");
				contact.f_friendGroupCountStr = contact.f_friendGroupCount + "人在线";
			}
			if(jsonObject.has("onlineNumStr")){
				contact.f_friendGroupCountStr = jsonObject.optString("onlineNumStr");
			}
			contact.f_groupType = jsonObject.optInt("groupType");

			contact.f_roleIcon = jsonObject.optString("groupIcon");
			// f_roleIcon ends up holding either the groupIcon string or, when roleIcons parses as
			// a non-empty JSON array, that array's raw text. A parse failure is logged and the
			// groupIcon value stays.
			if (jsonObject.has("roleIcons")) {
				try {
					JSONArray array = new JSONArray(jsonObject.optString("roleIcons"));
					if (array.length() > 0) {
						contact.f_roleIcon = jsonObject.optString("roleIcons");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// roleChat is stored as 1 or 0. isAdmin, duration and photoDuration become 0 when
			// absent, while owner keeps its old value.
			contact.f_roleChat = jsonObject.optBoolean("roleChat") ? 1 : 0;
			contact.f_belongToAdmin = jsonObject.optInt("isAdmin");
			contact.f_duration = jsonObject.optInt("duration");
			if (jsonObject.has("owner")) {
				contact.f_owner = JsonUtils.getLong(jsonObject, "owner");
			}
			contact.f_photoDuration = jsonObject.optInt("photoDuration");
			contact.f_hostType = jsonObject.optInt("hostType",0);
			return contact;
		}
		return null;
	}

	/** 获取群聊天信息 */
	public static Contact parseChatGroupContact(Contact contact, JSONObject jsonObject){
		// Updates and returns the same contact; with a null contact or JSON, the contact is
		// returned as given. Only the two duration fields are guarded by has(). Every other field
		// here, including f_border and f_userLevel, which parseContact also writes, becomes "" or
		// 0 when its key is missing.
		if(contact == null || jsonObject == null){
			return contact;
		}
		if (jsonObject.has("duration")) {
			contact.f_duration = jsonObject.optInt("duration");
		}
		if (jsonObject.has("photoDuration")) {
			contact.f_photoDuration = jsonObject.optInt("photoDuration");
		}

		contact.f_nickNameColor = jsonObject.optString("color");
		contact.f_nickNameClickDesc = jsonObject.optString("desc");
		contact.f_fromRoleRank = jsonObject.optInt("fromRoleRank");
		contact.f_border = jsonObject.optString("border");
		contact.f_fromRoleName = jsonObject.optString("fromRoleName");
		contact.f_fromRoleLevel = jsonObject.optString("fromRoleLevel");
		contact.f_fromRoleJob = jsonObject.optString("fromRoleJob");
		contact.f_fromRoleIcon = jsonObject.optString("fromRoleIcon");
		contact.f_fromRoleDesc = jsonObject.optString("fromRoleDesc");
		contact.f_userLevel = jsonObject.optString("userLevel");
		return contact;
	}
}
