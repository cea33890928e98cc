/*
 * Holds a remark text for user f_userId; getWhereArgs names only that column, and setRowId and
 * getRowId read and write the key f_id.
 */
package com.tencent.gamehelper.model;

public class UserRemark extends DBItem {
    public static DBInfo dbInfo = DBItem.initAutoDBInfo(UserRemark.class);
    /**
     * Static order matters here, because dbInfo has to be set first.
     */
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public long f_userId;
    public String f_remark;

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
        return new String[]{"f_userId"};
    }
}
