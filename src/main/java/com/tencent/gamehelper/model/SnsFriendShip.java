/*
 * Holds one row tying an open id and its social name to a role id; getWhereArgs names f_openId and
 * f_roleId, and the accessors use f_id.
 */
package com.tencent.gamehelper.model;

public class SnsFriendShip extends DBItem {
    public static DBInfo dbInfo = DBItem.initAutoDBInfo(SnsFriendShip.class);
    /**
     * Initialised after dbInfo, which it reads.
     */
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public String f_openId;
    public long f_roleId;
    public String f_snsName;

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
        return new String[]{"f_openId", "f_roleId"};
    }
}
