/*
 * Holds one reminder row with its server id f_svrId, the only column getWhereArgs names, plus
 * game, group, type, text, raw JSON, event fields and a read flag; f_id is the local row id.
 */
package com.tencent.gamehelper.model;

public class RemindMsg extends DBItem {
    public static DBInfo dbInfo = DBItem.initAutoDBInfo(RemindMsg.class);
    /**
     * Static fields initialise in source order, so dbInfo must come first.
     */
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public long f_svrId;
    public int f_gameId;
    public String f_group;
    public String f_remindType;
    public String f_message;
    public String f_cotent;
    public String f_json;
    public String f_singleEvent;
    public String f_combineEvent;
    public String f_messageType;
    public int f_read;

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
        return new String[]{"f_svrId"};
    }
}
