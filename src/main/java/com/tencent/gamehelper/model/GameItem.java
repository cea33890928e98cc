/*
 * Stores one game's configuration row and derives its game type from the numeric game id through
 * initGameType.
 */
package com.tencent.gamehelper.model;

/** 
* 功能描述：GameItem
**/ 
public class GameItem extends DBItem {
	/**
	 * Built before CREATE_TABLE, which reads it during static initialization.
	 */
	public static DBInfo dbInfo = DBItem.initAutoDBInfo(GameItem.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);
	
	@DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_Id = -1;
    public String f_bigGameLogo;
    public String f_gameLogo;
    public String f_background;
    /**
     * This is the input to initGameType; f_gameType is not updated when this value changes until
     * initGameType is called again.
     */
    public int f_gameId;
    public boolean f_menu;
    public String f_menuConfig;
    public boolean f_chat;
    public String f_chatText;
    public String f_gameName;
    public String f_param;
    public boolean f_role;
    public int f_order;
    public int f_gameType;
    @Deprecated
    public String f_contactOrder;
    public String f_parentContactOrder;
    public String f_slideConfig;
    public boolean f_isSelected = false;
    public String f_gameConfig;

	@Override
	public DBInfo getDBInfo() {
		return dbInfo;
	}

	@Override
	public void setRowId(long id) {
		f_Id = id;
	}

	@Override
	public long getRowId() {
		return f_Id;
	}

	@Override
	public String[] getWhereArgs() {
		return new String[]{
			 "f_gameId"
		};
	}

	/**
	 * Both bounds are exclusive. Ids 10001 to 19998 give 0, ids 20001 to 29998 give 1, and
	 * anything else gives -1, including 10000, 19999 or 20000; for example, 20005 gives 1.
	 */
	public void initGameType() {
		if(f_gameId > 10000 && f_gameId <19999) {
			f_gameType = 0;
		} else if(f_gameId > 20000 && f_gameId <29999) {
			f_gameType = 1;
		} else {
			f_gameType = -1;
		}
	}
}
