package com.tencent.gamehelper.model;

/** 
* 功能描述：MsgInfo
**/ 
public class MsgInfo extends DBItem {
	/**
	 * Must be declared before CREATE_TABLE, which reads it during static initialization.
	 */
	public static DBInfo dbInfo = DBItem.initAutoDBInfo(MsgInfo.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);
	//自增id
	@DBFieldAnnotation(primaryKey = 1, defValue = "")

	public long f_msgId = -1;
	//提示级别 0/1/2
	public String f_border;
	//系统消息id
	public String f_sysMsgId;
	/**
	 * The annotation default "0" matches the field initializer; keep the two in step if either
	 * changes.
	 */
	@DBFieldAnnotation(defValue = "0")
	public int f_type = 0;
	//发送消息的账号
	public long f_fromUserId;
	//发送消息的组id
	public long f_groupId;
	//发送消息的角色id
	public long f_fromRoleId;
	//发送消息的角色名
	public String f_fromRoleName;
	//角色类型/角色名展示规则
	public int f_hostType;
	//小头像
	public String f_fromRoleIcon;
	//签名
	public String f_fromRoleDesc;
	//字体颜色
	public String f_nickNameColor;
	//原始的json字符串
	public String f_originJson;
	//聊天页面点击这个人的昵称需要弹出的文案
	public String f_nickNameClickDesc;
	//消息类型
	public int f_msgType;
	//消息从群模块过来还是大厅过来 channel，   hall
	public String f_typeName;
	//会员
	public String f_userLevel;
	//攻略是否编辑器发表
	public boolean f_officially;
	//群公告是否读过
	public boolean f_officiallyRead;
	//系统消息是否读过
	public boolean f_sysMsgRead;
	//大厅展示的人数
	public String f_onlineNum;
	//发送者角色的职位
	public String f_fromRoleJob;
	/**
	 *  发送方角色的性别, -1 - 未知, 0 - 男, 1 - 女
	 */
	public int f_sex;
	//消息状态, 1 - 审核后删除，2 - 直接删除
	public int f_status;
	//荣耀的等级
	public int f_fromRoleLevel;
	/**
	 * 荣耀等级以字符串的形式赋值
	 */
	public String f_stringFromRoleLevel;
	//接收方角色id
	public long f_toRoleId;
	//接收方角色头像
	public String f_toRoleIcon;
	//消息来源 1.我，2.对方
	public int f_from;
	//marcoid，精彩评论id用到
	public long f_svrId;
	//创建的时间，本地排序使用
	public long f_createTime = 0;
	//消息，内容
	public String f_content = "";
	//0表示发送，1表示接收，本地使用
	public int f_msgSendFrom = 0;
	//公会id, 聊天用的
	public long f_btGroupId;
	//表情图片链接
	public String f_emojiLinks;

	public int f_fromRoleRank;

	public String f_data;
	public String f_requestId;
	
	@Override
	public DBInfo getDBInfo() {
		return dbInfo;
	}

	@Override
	public void setRowId(long id) {
		f_msgId = id;
	}

	@Override
	public long getRowId() {
		return f_msgId;
	}

	/**
	 * The server id f_svrId is the only where key. A message that is never given one keeps the
	 * long default 0, like every other such message.
	 */
	@Override
	public String[] getWhereArgs() {
		return new String[]{
			 "f_svrId"
		};
	}
}
