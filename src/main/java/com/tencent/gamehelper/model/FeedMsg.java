/*
 * Holds one feed message row. parseJson builds an instance from a server JSON object, and the
 * DBItem overrides pass the table info, row id and key field names to the DBItem storage code. The
 * static dbInfo is built from the class's fields by DBItem.initAutoDBInfo, and CREATE_TABLE is
 * derived from it.
 */
package com.tencent.gamehelper.model;

import com.tencent.gamehelper.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/** 
* 功能描述：FeedMsg
**/ 
public class FeedMsg extends DBItem implements Serializable {
	
	private static final long serialVersionUID = -8714703729747755172L;

	/**
	 * This must stay above CREATE_TABLE. Static fields initialize in textual order, so
	 * getCreateSql below receives this value already built.
	 */
	public static DBInfo dbInfo = DBItem.initAutoDBInfo(FeedMsg.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);
	
	@DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_Id = -1;
    public long f_feedId;
    public long f_roleId;
    public long f_userId;
    public String f_roleIcon;
    public String f_name;
    public long f_replyRoleId;
    public long f_replyUserId;
    public String f_replyName;
    public long f_time;
    public int f_type;
    public String f_text;
    public String f_momentText;
    public String f_links;
    public long f_gameId;
    public String f_thumbnail;
    public String f_timeDesc;
    public long f_commentId;

	
	
	 /** 
	 * @brief getDBInfo
	 **/
	@Override
	public DBInfo getDBInfo() {
		return dbInfo;
	}

	/** 
	 * @brief setRowId
	 * @param id : id
	 **/
	@Override
	public void setRowId(long id) {
		f_Id = id;
	}

	/** 
	 * @brief getRowId
	 **/
	@Override
	public long getRowId() {
		return f_Id;
	}

	/** 
	 * @brief getWhereArgs
	 **/
	@Override
	public String[] getWhereArgs() {
		return new String[]{
			 "f_feedId","f_type","f_roleId"
		};
	}

	public static FeedMsg parseJson(JSONObject jsonObject) {
		// Null input yields null instead of an empty message.
		if (jsonObject == null)
			return null;
		FeedMsg feedMsg = new FeedMsg();
		// The JSON key momentId fills f_feedId. f_momentText, f_gameId and f_thumbnail are never
		// set here and stay null or 0.
		feedMsg.f_feedId = JsonUtils.getLong(jsonObject, "momentId");
		feedMsg.f_roleId = JsonUtils.getLong(jsonObject, "roleId");
		feedMsg.f_userId = JsonUtils.getLong(jsonObject, "userId");
		feedMsg.f_roleIcon = jsonObject.optString("roleIcon");
		feedMsg.f_name = jsonObject.optString("name");
		feedMsg.f_replyRoleId = JsonUtils.getLong(jsonObject, "replyRoleId");
		feedMsg.f_replyUserId = JsonUtils.getLong(jsonObject, "replyUserId");
		feedMsg.f_replyName = jsonObject.optString("replyName");
		feedMsg.f_time = JsonUtils.getLong(jsonObject, "time");
		feedMsg.f_type = jsonObject.optInt("type");
		feedMsg.f_text = jsonObject.optString("text");
		feedMsg.f_timeDesc = jsonObject.optString("timeDesc");
		feedMsg.f_links = jsonObject.optString("links");
		feedMsg.f_commentId = JsonUtils.getLong(jsonObject, "commentId");
		return feedMsg;
	}
}
