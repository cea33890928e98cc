package com.tencent.gamehelper.model;

import com.tencent.gamehelper.utils.JsonUtils;

import org.json.JSONObject;

/**
 * An official account ("系统号") of a game that sends official messages. Rows are matched by
 * f_accountId.
 */
public class OfficialAccountsItem extends DBItem {
    public static DBInfo dbInfo = DBItem.initAutoDBInfo(OfficialAccountsItem.class);
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public long f_accountId;
    public int f_gameId;
    public String f_name;
    public String f_icon;
    public String f_welcome;
    /** 0 not followed; 1 and 2 followed. */
    public int f_follow;
    /** The user's own settings for the account; kept locally across syncs. */
    public String f_settings;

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
        return new String[]{"f_accountId"};
    }

    /**
     * Returns null for null JSON or an accountId of 0 or less. The game id comes from the caller.
     */
    public static OfficialAccountsItem initFromJson(JSONObject json, int gameId) {
        if (json == null) {
            return null;
        }
        long accountId = JsonUtils.getLong(json, "accountId");
        if (accountId <= 0) {
            return null;
        }
        OfficialAccountsItem item = new OfficialAccountsItem();
        item.f_accountId = accountId;
        item.f_gameId = gameId;
        item.f_name = json.optString("name");
        item.f_icon = json.optString("icon");
        item.f_welcome = json.optString("welcome");
        item.f_follow = json.optInt("follow");
        return item;
    }
}
