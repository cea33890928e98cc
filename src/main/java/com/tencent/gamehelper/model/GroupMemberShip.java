/*
 * Stores one member-in-group relation: a role id, the group it belongs to, its order and its type.
 * Equality is defined over those four values rather than the row id.
 */
package com.tencent.gamehelper.model;

/**
* 功能描述：GroupMemberRelation
**/ 
public class GroupMemberShip extends DBItem {
	public static DBInfo dbInfo = DBItem.initAutoDBInfo(GroupMemberShip.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);

	/**
	 * 自增主键id
	 */
	@DBFieldAnnotation(primaryKey = 1, defValue = "")

	public long f_id;

	/**
	 * 成员roleid
	 */
	public long f_roleId;
	/**
	 * 群组的id
	 */
	public long f_belongToGroupId;
	/**
	 * 群组中成员排序号
	 */
	public int f_order;
	/**
	 * 成员在群中的类型
	 */
	public int f_type;
	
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
			"f_roleId","f_belongToGroupId"
		};
	}

	@Override
	public boolean equals(Object object) {
		// Two relations are equal only when group id, order, role id and type all match. f_id is
		// ignored, so a stored row equals a fresh instance with the same values.
		if (object == null)
			return false;
		if (object instanceof GroupMemberShip) {
			GroupMemberShip other = (GroupMemberShip) object;
			if (other.f_belongToGroupId == f_belongToGroupId
                    && other.f_order == f_order
                    && other.f_roleId == f_roleId
					&& other.f_type == f_type) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
