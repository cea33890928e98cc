/*
 * Holds one news or video item from an information list. The JSON constructor maps server keys to
 * fields, while the no-arg constructor leaves every field at its default. The channel, game, role
 * and column fields are never read from JSON and stay 0 or null until assigned. No row id is
 * stored, and the static dbInfo and CREATE_TABLE are built from the class's fields in that order.
 */
package com.tencent.gamehelper.model;

import com.tencent.gamehelper.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/** 
* 功能描述：InformationBean
**/ 
public class InformationBean extends DBItem implements Serializable {
	
	private static final long serialVersionUID = 7966531386723239037L;
	public static DBInfo dbInfo = DBItem.initAutoDBInfo(InformationBean.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);
	/**
	 * Marks f_id as the primary key, although setRowId and getRowId below neither write nor read
	 * it.
	 */
	@DBFieldAnnotation(primaryKey = 1, defValue = "")
	public long f_id;
	/**
	 * 新闻在新闻列表中的id(不等于新闻在数据库中的id)
	 */
	public long f_infoId;
	public String f_targetId;
	/**
	 * 游戏id
	 */
	public int f_gameId;
	/**
	 * 角色id
	 */
	public long f_roleId;
	/**
	 * 频道id
	 */
	public long f_channelId;

	/**
	 * 频道类型
	 */
	public int f_channelType;
	/**
	 * 频道名称及单品Id
	 */
	public String f_channelInfo;

	public String f_title;

	/**
	 * 副标题
	 */
	public String f_subTitle;
	/**
	 * 跳转地址
	 */
	public String f_redirectAddr;
	/**
	 * 是否跳转
	 */
	public boolean f_isRedirect;

	public String f_icon;
	/**
	 * 发布时间
	 */
	public String f_releaseTime;

	/**
	 * 是否点赞
	 */
	public int f_isLiked;
	/**
	 * 是否举报
	 */
	public int f_reported;

	/**
	 * 是否收藏
	 */
	public int f_isCollected;

	/**
	 * 是否在列表展示过
	 */
	public int f_showed;

	/**
	 * 展示的类型
	 */
	public int f_type;
	/**
	 * 图文的标题
	 */
	public String f_ctext;
	public String f_ccolor;

	/**
	 * 是否为视频
	 */
	public int f_isVideo;
	/**
	 *  是否需要跳转
	 */
	public boolean f_isUrl;
	/**
	 * 跳转地址
	 */
	public String f_playUrl;
	/**
	 * 播放次数
	 */
	public String f_playTimes;
	/**
	 * 时长
	 */
	public String f_videoTime;
	/**
	 * 是否置顶
	 */
	public int f_isTop;
	public String f_vid;
	/**
	 * 直播的主播名称
	 */
	public String f_roomName;
	/**
	 * 直播房间的id
	 */
	public long f_roomId;
	/**
	 * 直播的群id
	 */
	public long f_groupId;
	/**
	 * 赞数
	 */
	public int f_likedCount;
	public String f_sVid;
	/**
	 * 推荐算法id
	 */
	public String f_recommendedAlgId;
	/**
	 * 推荐id
	 */
	public String f_recommendedId;
	/**
	 * url类型
	 */
	public int f_urlType;

	/**
	 * 任务ID
	 */
	public String f_taskId;

	/**
	 * 按钮信息
	 */
	public String f_buttonInfo;

	/**
	 * 是否为新样式
	 */
	public int f_isNew;
	/**
	 * 所属频道ID
	 */
	public long f_belongToColumnId;
	/**
	 * infoType
	 */
	public String f_infoType;
	/**
	 * 浏览数 新样式使用
	 */
	public int f_views;
	/**
	 * 评论数 新样式使用
	 */
	public int f_commentNum;

	public String f_param;

	public InformationBean() {
	}
	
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
	}

	/** 
	 * @brief getRowId
	 **/
	@Override
	public long getRowId() {
		// Returns 0 for every instance, whatever value setRowId was given.
		return 0;
	}

	/** 
	 * @brief getWhereArgs
	 **/
	@Override
	public String[] getWhereArgs() {
		// Three of these four fields, f_gameId, f_belongToColumnId and f_channelId, are not filled
		// by the JSON constructor.
		return new String[]{
			 "f_gameId","f_infoId","f_belongToColumnId","f_channelId"
		};
	}

	/**
	 * A null jsonData throws NullPointerException on the first optLong call.
	 */
	public InformationBean(JSONObject jsonData) {
		// A missing iInfoId gives -1. Missing likes and views below also fall back to -1, while
		// the other numeric keys fall back to 0.
		f_infoId = jsonData.optLong("iInfoId",-1);
		f_title = jsonData.optString("sTitle","");
		f_releaseTime = jsonData.optString("dtReleaseTime","");
		f_subTitle = jsonData.optString("sSubContent","");
		f_redirectAddr = jsonData.optString("sRedirectAddress","");
		// True only when the value reads as the string "1". A JSON number 1 or the string "1"
		// gives true, while "0", "true" or a missing key give false; sIsUrl below follows the same
		// rule.
		f_isRedirect = "1".equals(jsonData.optString("sIsRedirect",""));
		f_icon = jsonData.optString("sImageAbbrAddrMiddle","");
		f_targetId = jsonData.optString("iCmtAticleId");
		f_ctext = jsonData.optString("ctext");
		f_ccolor = jsonData.optString("ccolor");
		f_isVideo = jsonData.optInt("sIsVideo");
		f_isUrl = "1".equals(jsonData.optString("sIsUrl"));
		f_playUrl = jsonData.optString("playUrl");
		f_playTimes = jsonData.optString("iTotalPlay");
		f_videoTime = jsonData.optString("iTime");
		f_isTop = jsonData.optInt("sIsTop");
		f_vid = jsonData.optString("vid");
		f_roomName = jsonData.optString("roomName");
		f_roomId = JsonUtils.getLong(jsonData, "roomId");
		f_groupId = JsonUtils.getLong(jsonData, "groupId");
		f_likedCount = jsonData.optInt("likes",-1);
		f_sVid = jsonData.optString("sVid");
		f_recommendedAlgId = jsonData.optString("algoType");
		f_recommendedId = jsonData.optString("recommendId");
        f_urlType = jsonData.optInt("urlType");
		f_taskId = jsonData.optString("taskId");
		f_buttonInfo = jsonData.optString("buttonInfo");

		f_isNew = jsonData.optInt("isNew");
		f_infoType = jsonData.optString("sInfoType");
		f_views = jsonData.optInt("views",-1);
		f_param = jsonData.optString("param");
		// The comment count is taken only for new-style items with iCmtType 1. For example, isNew
		// 1 with iCmtType 0, or isNew 0 with any iCmtType, leaves -1.
		if (f_isNew == 1) {
		    if (jsonData.optInt("iCmtType") == 1)
			    f_commentNum = jsonData.optInt("comments");
		    else
			    f_commentNum = -1;
		} else {
            f_commentNum = -1;
        }

	}
}
