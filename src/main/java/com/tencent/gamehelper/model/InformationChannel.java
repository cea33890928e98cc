/*
 * Stores one channel configuration for each game and button pair. No row id is kept, and dbInfo is
 * built before CREATE_TABLE, which reads it.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

/** 
* 功能描述：InformationChannel
**/ 
public class InformationChannel extends DBItem implements Serializable {
	
	private static final long serialVersionUID = -5618951958255922852L;
	public static DBInfo dbInfo = DBItem.initAutoDBInfo(InformationChannel.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);
	@DBFieldAnnotation(primaryKey = 1, defValue = "")

    public long f_id;
    /**
     * 游戏ID
     */
    public int f_gameId;
    /**
     *  按钮ID
     */
    public int f_buttonId;
    /**
     * 频道信息
     */
    public String f_channelInfo;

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
		// Always 0, because setRowId above discards its argument.
		return 0;
	}

	/** 
	 * @brief getWhereArgs
	 **/
	@Override
	public String[] getWhereArgs() {
		// Names the two fields, game id and button id, returned for this item; f_channelInfo is
		// not among them.
		return new String[]{
			 "f_gameId","f_buttonId"
		};
	}
}
