/*
 * Stores one relation between an owning role and a contact, group or channel, with f_type telling
 * which kind. getGroupShip builds a relation from a Contact by mapping its group type through
 * getGroupShipType. The static predicates test f_type against fixed sets of codes.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

/** 
* 功能描述：RoleFriendShip
**/ 
public class RoleFriendShip extends DBItem implements Serializable {
	
	private static final long serialVersionUID = -2128252704920223592L;
	public static DBInfo dbInfo = DBItem.initAutoDBInfo(RoleFriendShip.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);
	/**
	 * 自增主键id
	 */
	@DBFieldAnnotation(primaryKey = 1, defValue = "")

	public long f_id;
	/**
	 * 联系人的ID
	 */
	public long f_roleId;
	/**
	 * 自己所属的Id
	 */
	public long f_belongToRoleId;
	/**
	 * {
	* 	CONTACT_TYPE_FRIEND = 1;
	* 	CONTACT_TYPE_CHANNEL = 2;
	* 	CONTACT_TYPE_GROUP = 3;
	* 	CONTACT_TYPE_2ND_ROLE = 4;
	* 	CONTACT_TYPE_TEAMMATE = 5;
	* 	CONTACT_TYPE_RECENT_CONTACTS = 6;
	* 	CONTACT_TYPE_GROUP_SELF_CREATED = 7;
	* 	CONTACT_TYPE_GROUP_JOINED = 8;
	* 	CONTACT_TYPE_CHAT_ROOM = 9;
	* 	CONTACT_TYPE_TMP_CHAT_ROOM = 10;
	* 	CONTACT_TYPE_BLACK_CHANNEL_TOP = 11;
	* 	CONTACT_TYPE_SUB_HALL = 12;
    *       //开黑群
    *       CONTACT_TYPE_OPENBLACK_GROUP = 13;
	* 	//开黑平台加入帅气群组
	*	CONTACT_TYPE_OPENBLACK_JOINGROUP = 14;
	* 	//锁定频道
	*	CONTACT_TYPE_ESPORT_LOCK_CHANNEL = 15;
	* 	}
	 */
	public int f_type;
	/**
	 * 联系人的亲密度
	 */
	public int f_relationType;
	/**
	 * 群成员的序号
	 */
	public int f_order;
	public int f_notDel;
	/**
	 * 所属角色的类型(1蓝卡，2小号)，这个是联系人对应的类型(1蓝卡，2小号)
	 */
	public int f_belongToType;

	@Override
	public DBInfo getDBInfo() {
		return dbInfo;
	}

	@Override
	public void setRowId(long id) {
		f_id = id;
	}

	@Override
	public long getRowId() {
		return f_id;
	}

	@Override
	public String[] getWhereArgs() {
		return new String[]{
			 "f_roleId","f_belongToRoleId"
		};
	}

	/**
	 * A null contact throws NullPointerException; f_id is left at 0.
	 */
	public static RoleFriendShip getGroupShip(Contact contact,long roleId, boolean selfCreated) {
		RoleFriendShip ship = new RoleFriendShip();
		ship.f_roleId = contact.f_roleId;
		ship.f_belongToRoleId = roleId;
		ship.f_type = getGroupShipType(contact.f_groupType, selfCreated);
		return ship;
	}

	/**
	 * The exclusive ranges are checked first, and the exact codes inside the 20000 range are
	 * tested after that. 15000 gives 2, 25000 gives 3, 21000 gives 9, 20100 gives 11, 20101 gives
	 * 13, 20102 gives 14, 1000 gives 7 or 8 depending on selfCreated, 30001 gives 6 and 30002
	 * gives 15. Anything else, such as 10000, 20000 or 0, gives 1.
	 */
	public static int getGroupShipType(int groupType, boolean selfCreated) {
		int type = 1;
		if (groupType > 10000 && groupType < 20000) {
			type = 2; // 频道
		} else if (groupType > 20000 && groupType < 30000) {
			type = 3; // 群组
			if (groupType == 21000) {
				type = 9; // 临时群
			} else if (groupType == 20100) {
				type = 11; // 黑卡频道
			} else if(groupType == 20101){
				type = 13; // 开黑群
			} else if(groupType == 20102){
				type = 14; // 开黑平台加入的相关群
			}
		} else if(groupType == 1000) {
			if (selfCreated) {
				type = 7; //自己创建的群
			} else {
				type = 8; // 加入的群
			}
		} else if (groupType == 30001){
			type = 6;
		} else if (groupType == 30002){
			// 锁定频道
			type = 15;
		}
		return type;
	}

	public static boolean isSelfGroup(RoleFriendShip ship) {
		boolean ret = false;
		// Types 7 and 8 are the two values that getGroupShipType gives for group type 1000.
		if (ship != null
				&& (ship.f_type == 7
				|| ship.f_type == 8)) {
			ret = true;
		}
		return ret;
	}

	public static boolean isSubHall(RoleFriendShip ship) {
		boolean ret = false;
		if (ship != null && ship.f_type == 12) {
			ret = true;
		}
		return ret;
	}

	public static boolean isOpenBlackGroup(RoleFriendShip ship) {
		boolean ret = false;
		if (ship != null && ship.f_type == 13) {
			ret = true;
		}
		return ret;
	}

	public static boolean isChatGroup(RoleFriendShip ship)
	{
		boolean ret = false;
		// getGroupShipType never produces types 10 and 12, and types 7, 8, 11 and 14 are not
		// counted here. So a group from type 1000 or 20100 is not a chat group by this test.
		if (ship != null && (ship.f_type == 2
				|| ship.f_type == 3
				|| ship.f_type == 6
				|| ship.f_type == 9
				|| ship.f_type == 10
				|| ship.f_type == 12
				|| ship.f_type == 13
				|| ship.f_type == 15
		)){
			ret = true;
		}
		return ret;
	}
}
