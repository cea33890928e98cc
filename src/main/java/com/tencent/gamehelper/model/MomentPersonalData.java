/*
 * Holds one user's moment profile, built from JSON by initFromJson. The string f_userId is the
 * only field named by getWhereArgs.
 */
package com.tencent.gamehelper.model;

import org.json.JSONObject;

public class MomentPersonalData extends DBItem {
	
	public static DBInfo dbInfo = DBItem.initAutoDBInfo(MomentPersonalData.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);
	
	@DBFieldAnnotation(primaryKey = 1, defValue = "")

    public long f_id;
    
    public String f_userId;
    public String f_name;
    public String f_avatar;
    public String f_describe;
    public String f_background;
    public int f_visitCount;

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
			 "f_userId"
		};
	}

	/**
	 * Returns null for null JSON. The user id comes from the parameter, not the JSON, and
	 * f_visitCount and f_id are not set, so they stay 0.
	 */
	public static MomentPersonalData initFromJson(JSONObject json,String userId) {
		if(json == null) {
			return null;
		}

		MomentPersonalData data = new MomentPersonalData();
		data.f_userId = userId;
		// The JSON keys nickname, desc and bgPic fill f_name, f_describe and f_background.
		data.f_name = json.optString("nickname");
		data.f_avatar = json.optString("avatar");
		data.f_describe = json.optString("desc");
		data.f_background = json.optString("bgPic");

		return data;
	}
}
