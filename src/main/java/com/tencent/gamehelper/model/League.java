/*
 * Holds one league row by game, league id and type, with its info as a string; setRowId and
 * getRowId read and write the annotated key f_id.
 */
package com.tencent.gamehelper.model;

public class League extends DBItem {
    public static DBInfo dbInfo = DBItem.initAutoDBInfo(League.class);
    /**
     * Built from dbInfo, so it must stay below it.
     */
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public int f_gameId;
    public int f_leagueId;
    public int f_type;
    public String f_leagueInfo;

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
        return new String[]{"f_gameId", "f_leagueId", "f_type"};
    }
}
