/*
 * Holds one role card row, JSON data and extra data for a role in a game; getWhereArgs names both
 * f_roleId and f_gameId, and f_id is the row id.
 */
package com.tencent.gamehelper.model;

public class RoleCard extends DBItem {
    public static DBInfo dbInfo = DBItem.initAutoDBInfo(RoleCard.class);
    /**
     * Needs dbInfo declared above it.
     */
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public long f_roleId;
    public int f_gameId;
    public String f_jsonData;
    public String f_extraData;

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
        return new String[]{"f_roleId", "f_gameId"};
    }
}
