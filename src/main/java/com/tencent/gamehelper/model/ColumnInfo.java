/*
 * Describes a subscribable column as a database row. parseColumnInfo takes most fields from JSON,
 * but takes game id, subscription flag and display order from the caller.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ColumnInfo extends DBItem implements Serializable {

    // db定义
    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(ColumnInfo.class);
    /**
     * DDL derived from this class's fields through dbInfo.
     */
    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);

    public ColumnInfo() {

    }

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public long f_columnId;
    public String f_name;
    public String f_icon;
    public String f_author;
    public String f_desc;
    public long f_lastUpdate;
    public String f_subTotal;
    public int f_gameId;
    public boolean f_isSubscribed;
    public int f_order;
    public String f_tag;
    public long f_nextRemind;
    /**
     * Not set by parseColumnInfo, so it is false on every parsed object.
     */
    public boolean mManualUpdate;

    @Override
    public DBItem.DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long rowId) {
        f_id = rowId;

    }

    @Override
    public long getRowId() {
        return f_id;
    }

    @Override
    public String[] getWhereArgs() {
        // Names the f_columnId column rather than giving a value, so rows are matched on the
        // column id, not on f_id.
        return new String[]{"f_columnId"};
    }

    /**
     * Each call returns a new object and does not look up an existing one. Missing JSON keys give
     * "" or 0.
     */
    public static ColumnInfo parseColumnInfo(JSONObject object, int gameId, boolean isSubscribed, int order) {
        if (object == null) {
            return null;
        }
        ColumnInfo columnInfo = new ColumnInfo();
        // columnId is read with optInt and widened into the long field.
        columnInfo.f_columnId = object.optInt("columnId");
        columnInfo.f_name = object.optString("name");
        columnInfo.f_icon = object.optString("icon");
        columnInfo.f_author = object.optString("author");
        columnInfo.f_desc = object.optString("desc");
        columnInfo.f_lastUpdate = object.optLong("lastUpdate");
        columnInfo.f_subTotal = object.optString("subTotal");
        columnInfo.f_gameId = gameId;
        columnInfo.f_isSubscribed = isSubscribed;
        columnInfo.f_order = order;
        columnInfo.f_tag = object.optString("tag");
        columnInfo.f_nextRemind = object.optLong("nextRemind");
        return columnInfo;
    }

}
