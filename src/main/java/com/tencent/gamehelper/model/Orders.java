/*
 * Holds one order row: an order id string, its type and game, and a callback state; the row id
 * accessors use the annotated key f_id.
 */
package com.tencent.gamehelper.model;

public class Orders extends DBItem {
    public static DBInfo dbInfo = DBItem.initAutoDBInfo(Orders.class);
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    /**
     * defValue is the empty string, which is also the annotation's default, so only primaryKey
     * differs from the default.
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public String f_orderId;
    public int f_type;
    public int f_gameId;
    public int f_callbackState;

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
        return new String[]{"f_orderId", "f_type"};
    }
}
