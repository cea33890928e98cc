/*
 * ContactProperties stores per-contact settings as a DBItem row, with one column for each public
 * f_ field, including the deprecated ones.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

public class ContactProperties extends DBItem implements Serializable{
	
	private static final long serialVersionUID = -6998066285559072539L;
	
	public static DBInfo dbInfo = initAutoDBInfo(ContactProperties.class);
	public static String CREATE_TABLE = ContactProperties.getCreateSql(dbInfo);
	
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
	/**拥有这个属性的联系人的roleId*/
	public long f_belongToRoleId;
	public int f_properType;
	
	public int f_notifyState;
	public int f_notifyUnSound;
	public int f_olineAwake;	
	public long f_pushTopTime;
	
	/**
	 * The annotation gives this column a default of -1 in the create SQL.
	 */
	@DBFieldAnnotation(defValue = "-1")
	@Deprecated
	public long f_contactPrimaryId;
	@Deprecated
	public int f_gameId;

	/**
	 * Rows are matched on all three values together: "f_roleId = ? AND f_belongToRoleId = ? AND
	 * f_properType = ?".
	 */
	@Override
	public String[] getWhereArgs() {
		return new String[] { "f_roleId", "f_belongToRoleId", "f_properType" };
	}
}
