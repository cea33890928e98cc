/*
 * Holds one row relating user f_userId to f_belongToUserId by type and order; setRowId and
 * getRowId read and write f_id, which its annotation marks as the key.
 */
package com.tencent.gamehelper.model;

public class AppFriendShip extends DBItem {
    public static DBInfo dbInfo = DBItem.initAutoDBInfo(AppFriendShip.class);
    /**
     * Needs dbInfo set first, because static fields initialise in source order.
     */
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public long f_userId;
    public long f_belongToUserId;
    public int f_type;
    public int f_order;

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
        return new String[]{"f_userId", "f_belongToUserId"};
    }
}
