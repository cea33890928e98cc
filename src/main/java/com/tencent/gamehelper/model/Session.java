/*
 * Stores one chat session of a role, with its last message, unread count and ordering values.
 * getWhereArgs names the owner role, peer role and session type.
 */
package com.tencent.gamehelper.model;

/** 
* 功能描述：Session
**/ 
public class Session extends DBItem {
	/**
	 * Built before CREATE_TABLE, because static fields initialize in order and getCreateSql reads
	 * this value.
	 */
	public static DBInfo dbInfo = DBItem.initAutoDBInfo(Session.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);
	/**
	 * The primary-key annotation applies to f_id below, across the comment lines between them.
	 */
	@DBFieldAnnotation(primaryKey = 1, defValue = "")

	//数据库主键
	public long f_id;
	//会话对应的组id
	public long f_groupId;
	//会话类型，目前分为单聊和群聊
	public int f_sessionType;
	//消息类型，目前包括文本、语音等，具体类型
	public int f_msgType;
	//会话发生方角色id
	public long f_roleId;
	//会话发生方角色名
	public String f_roleName;
	//会话发送方角色id
	public long f_fromRoldId;
	//会话发生方角色头像
	public String f_fromRoleIcon;
	//会话接收方角色id
	public long f_toRoldId;
	//会话接收方角色头像
	public String f_toRoleIcon;
	//会话所属角色id
	public long f_belongRoleId;
	//消息内容
	public String f_msgContent;
	//消息key
	public long f_msgId;
	//聊天最近更新的时间，点击该条会话，更新
	public long f_lastMsgUpdateTime;
	//需要显示的消息
	public String f_showContent;
	//只用于服务器下来的表情信息
	public String f_emojiLinks;
	//消息状态
	public int f_msgStatus;
	//未读消息数
	public int f_newMsg;
	//从服务器拉取的会话列表需要进行排序，因此本字段用于排序,越小代表排序值越高
	public long f_orderNum;
	//该字段用于置顶某条最近联系人,时间降序排列，时间越大，排名越靠前
	public long f_pushTopTime;



	@Override
	public DBInfo getDBInfo() {
		return dbInfo;
	}

	@Override
	public void setRowId(long id) {
		// setRowId and getRowId both use f_id, so the value set here is what getRowId returns.
		f_id = id;
	}

	@Override
	public long getRowId() {
		return f_id;
	}

	@Override
	public String[] getWhereArgs() {
		return new String[]{
			 "f_belongRoleId","f_roleId","f_sessionType"
		};
	}
}
