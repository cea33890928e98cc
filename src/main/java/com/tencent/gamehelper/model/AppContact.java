/*
 * Maps a user contact between server JSON and a database row. Both parsers reuse the contact
 * already held by AppContactManager for the user id when there is one, and overwrite its fields in
 * place. A new object is created only when the manager returns none. The one-argument parser reads
 * the user id from the JSON, delegates the profile and visit fields to the two-argument parser,
 * and then adds the main-role, online-status and server fields. Either parser returns null for
 * null input.
 */
package com.tencent.gamehelper.model;

import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 联系人
 * 1、json转换赋值
 * 2、数据库存储
 */
public class AppContact extends DBItem {

    // db定义
    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(AppContact.class);
    /**
     * DDL built from the shared dbInfo, which is derived from this class's fields, so adding or
     * renaming an f_ field changes the table schema.
     */
    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);

    public AppContact() {

    }

    /**
     * f_id is the annotated primary key; setRowId and getRowId read and write it.
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public String f_avatar;     //圈圈头像
    public String f_nickname;   //圈圈昵称
    public int f_sex;
    public long f_userId;       //用户id
    public String f_userLevel;   //用户等级
    public int f_sexTimes;       //性别次数
    public int f_isInteract;    //互动状态

    public String f_personalMark;   //个性化签名
    public int f_location;         //定位

    public int f_gameOnline;    //游戏在线
    public int f_appOnline;     //APP在线
    public String f_areaName;    //大区
    public String f_serverName;  //小区

    public String f_mainRoleJob;    //主将
    public String f_mainRoleLevel;   //主将等级
    public long f_mainRoleId;      //主将id
    public String f_mainRoleDesc;    //主将简介
    public String f_mainRoleName;    //主将名称
    public String f_mainRoleIcon;
    public String f_nobilityLevel;   //贵族等级
    public String f_avatars;        //头像列表
    public String f_roleText;


    /**
     * 访客
     */
    public String f_dist; //距离
    public long f_totalNum;  //总访问次数
    public long f_todayNum; //今日访问次数
    public long f_followed;  //此人关注用户

    public String f_visitTime; //访问时间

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
        // Returns the column name f_userId, not a value, so this item is matched on the user id
        // column rather than on f_id.
        return new String[]{"f_userId"};
    }

    /**
     * Keys missing from the JSON reset fields to defaults ("" for strings, 0 for numbers), even on
     * a reused contact. The exception is f_isInteract.
     */
    public static AppContact initFromJson(long userId, JSONObject json){
        if(json == null){
            return null;
        }
        // The returned object may be the one the manager holds, so the assignments below change it
        // directly.
        AppContact contact = AppContactManager.getInstance().getAppContact(userId);
        if(contact == null) {
            contact = new AppContact();
        }
        contact.f_avatar = json.optString("avatar");
        contact.f_nickname = json.optString("nickname");
        contact.f_sex = json.optInt("sex");
        contact.f_userId = userId;
        contact.f_userLevel = json.optString("userLevel");
        contact.f_sexTimes = json.optInt("sexTimes");
        contact.f_location = json.optInt("location");
        contact.f_totalNum = json.optLong("totalNum");
        contact.f_todayNum = json.optLong("todayNum");
        contact.f_followed = json.optLong("followed");
        // Guarded by has() so a reused contact keeps its previous interaction state when the
        // payload omits isInteract; an unconditional optInt would reset it to 0.
        if (json.has("isInteract")) {
            contact.f_isInteract = json.optInt("isInteract");
        }

        return contact;
    }


    public static AppContact initFromJson(JSONObject json) {
        if(json == null) {
            return null;
        }
        long userId = JsonUtils.optLong(json, "userId");
        // A missing or non-positive id, such as 0 or -5, yields null before any lookup or object
        // creation.
        if(userId <= 0) {
            return null;
        }
        // The null check below is defensive: with non-null JSON the two-argument parser always
        // returns an object.
        AppContact contact = initFromJson(userId, json);
        if(contact != null) {
            // Role fields come from keys that differ from the field names, for example level goes
            // to f_mainRoleLevel and time goes to f_visitTime.
            contact.f_mainRoleJob = json.optString("roleJob");
            contact.f_mainRoleLevel = json.optString("level");

            contact.f_mainRoleDesc = json.optString("roleDesc");
            contact.f_mainRoleName = json.optString("roleName");
            contact.f_gameOnline = json.optInt("gameOnline");
            contact.f_appOnline = json.optInt("appOnline");
            contact.f_mainRoleId = JsonUtils.optLong(json, "roleId");
            contact.f_mainRoleIcon = json.optString("roleIcon");
            contact.f_areaName = json.optString("areaName");
            contact.f_serverName = json.optString("serverName");

            contact.f_visitTime = json.optString("time");
            contact.f_nobilityLevel = json.optString("nobilityLevel");
            if (json.has("isInteract")) {
                contact.f_isInteract = json.optInt("isInteract");
            }
        }

        return contact;
    }
}
