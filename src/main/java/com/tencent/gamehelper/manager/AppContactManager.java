/*
 * Reads the local contact tables for one user. Single lookups query AppContact by f_userId. List
 * lookups join the AppFriendShip rows owned by a user, filtered by f_type, to their AppContact
 * rows, with optional case-insensitive substring filters on nickname or main role name.
 * getMySelfContact takes the signed-in user id from AccountMgr, and every read goes through
 * AppContactStorage.
 */
package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;

public class AppContactManager {
    private volatile static AppContactManager sInstance = null;

    private AppContactManager() {
        // The joins need the AppFriendShip table, which its storage makes.
        AppFriendShipStorage.getInstance();
    }

    /**
     * Lazily creates the single instance with double-checked locking on a volatile field; that
     * first creation also gets AppFriendShipStorage through the constructor.
     */
    public static AppContactManager getInstance() {
        if (sInstance == null) {
            synchronized (AppContactManager.class) {
                if (sInstance == null) {
                    sInstance = new AppContactManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取AppContact
     * @param userId
     * @return
     */
    public AppContact getAppContact(long userId) {
        // The id is bound as a string argument; if several rows share the id, the first returned
        // row wins, and null means there is no row.
        List<AppContact> appContacts = AppContactStorage.getInstance().getSelectItemList(
                "f_userId = ?",
                new String[] { userId + "" });
        if (appContacts != null && appContacts.size() > 0) {
            return appContacts.get(0);
        }
        return null;
    }

    /**
     * 获取AppContact包含的头像列表
     * @param userId
     * @return 无数据或解析失败时返回空列表而不是null
     */
    public JSONArray getAppContactAvatars(long userId) {
        // Starting with an empty array means the caller gets an empty result when the contact, its
        // f_avatars or its JSON is missing or malformed; a parse error is only printed.
        JSONArray array = new JSONArray();
        AppContact appContact = getAppContact(userId);
        if (appContact != null) {
            String avatarStr = appContact.f_avatars;
            if (avatarStr != null) {
                try {
                    array = new JSONArray(avatarStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * 获取好友列表信息
     * @param userId
     * @return
     */
    public List<AppContact> getAppFriendsByUserId(long userId) {
        // The subquery takes the ids from the user's friendship rows with f_type 0, and the inner
        // join drops any id that has no AppContact row.
        List<AppContact> friendsList = AppContactStorage.getInstance().rawQueryItemList(
                "SELECT AC.* FROM (SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 0 ORDER BY f_order ASC) AF INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId",
                new String[]{userId + ""});
        return friendsList;
    }

    /**
     * 获取好友列表信息，过滤掉不符合搜索关键词的信息
     * @param userId
     * @param filter
     * @return
     */
    public List<AppContact> getAppFriendsByUserId(long userId, String filter) {
        // The filter is wrapped as %filter%, so an empty filter matches every nickname, % or _
        // inside it act as wildcards, and a null filter becomes the literal text null; COLLATE
        // NOCASE ignores case for ASCII letters.
        List<AppContact> friendsList = AppContactStorage.getInstance().rawQueryItemList(
                "SELECT AC.* FROM (SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 0 ORDER BY f_order ASC) AF INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId  WHERE AC.f_nickname LIKE ? COLLATE NOCASE",
                new String[]{userId + "", "%" + filter + "%"});
        return friendsList;
    }

    /**
     * 获取陌生人信息
     * @param userId
     * @return
     */
    public List<AppContact> getAppStrangerByUserId(long userId) {
        // Same join as the friend list, but for rows with f_type 1.
        List<AppContact> strangerList = AppContactStorage.getInstance().rawQueryItemList(
                "SELECT AC.* FROM (SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 1 ORDER BY f_order ASC) AF INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId",
                new String[]{userId + ""});
        return strangerList;
    }

    /**
     * 获取黑名单中的人员信息
     * @param userId
     * @return
     */
    public List<AppContact> getAppBlacklistByUserId(long userId) {
        // Same join for rows with f_type 2.
        List<AppContact> blacklist = AppContactStorage.getInstance().rawQueryItemList(
                "SELECT AC.* FROM (SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 2 ORDER BY f_order ASC) AF INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId",
                new String[]{userId + ""});
        return blacklist;
    }

    /**
     * There is no f_type condition, so every relationship row of the user is included, unlike
     * getAppPersonContactByUserId, which keeps only types 0, 1 and 2.
     */
    public List<AppContact> getAppContactByUserId(long userId) {
        List<AppContact> contacts = AppContactStorage.getInstance().rawQueryItemList(
                "SELECT AC.* FROM (SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? ORDER BY f_order ASC) AF INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId",
                new String[]{userId + ""});
        return contacts;
    }

    /**
     * 获取用户联系人信息（包括好友、陌生人、黑名单）
     * @param userId
     * @return
     */
    public List<AppContact> getAppPersonContactByUserId(long userId) {
        List<AppContact> contacts = AppContactStorage.getInstance().rawQueryItemList(
                "SELECT AC.* FROM (SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type IN (0,1,2) ORDER BY f_order ASC) AF INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId",
                new String[]{userId + ""});
        return contacts;
    }

    /**
     * 获取自己的联系人信息
     * @return
     */
    public AppContact getMySelfContact() {
        // 获取id
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // 确认账号信息存在
        if (accountInfo != null) {
            // userId is kept as a string in the account info and is parsed to a long for the
            // lookup.
            String userId = accountInfo.userId;
            // 获取自己的联系人信息
            AppContact appContact = AppContactManager.getInstance().getAppContact(JsonUtils.parseLong(userId));
            return appContact;
        }
        return null;
    }

    /**
     * 获取好友中创建角色的朋友
     * @param userId
     * @param filter
     * @return
     */
    public List<AppContact> getAppFriendsWithMainRoleByUserId(long userId, String filter) {
        // Only friends with f_mainRoleId above 0 are kept, and the same pattern is bound twice so
        // it can match either the nickname or the main role name; for example, filter ab binds
        // %ab% to both placeholders.
        List<AppContact> friendsList = AppContactStorage.getInstance().rawQueryItemList(
                "SELECT AC.* FROM (SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 0 ORDER BY f_order ASC) AF INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId  WHERE AC.f_mainRoleId > 0 AND (AC.f_nickname LIKE ? COLLATE NOCASE OR AC.f_mainRoleName LIKE ? COLLATE NOCASE)",
                new String[]{userId + "", "%" + filter + "%", "%" + filter + "%"});
        return friendsList;
    }

    /**
     * 获取好友中创建角色的朋友
     * @param userId
     * @param filter
     * @param friendInteractType 好友相互的关系
     * @return
     */
    public List<AppContact> getAppFriendsWithMainRoleByUserIdAndInteractType(long userId, String filter, int friendInteractType) {
        // Adds an exact match of f_isInteract against friendInteractType, bound as a decimal
        // string; the arguments follow the four placeholders in order: owner id, interact type,
        // then the pattern twice.
        List<AppContact> friendsList = AppContactStorage.getInstance().rawQueryItemList(
                "SELECT AC.* FROM (SELECT f_userId FROM AppFriendShip WHERE AppFriendShip.f_belongToUserId = ? AND f_type = 0 ORDER BY f_order ASC) AF INNER JOIN AppContact AC ON AC.f_userId = AF.f_userId  WHERE AC.f_mainRoleId > 0 AND f_isInteract = ? AND (AC.f_nickname LIKE ? COLLATE NOCASE OR AC.f_mainRoleName LIKE ? COLLATE NOCASE)",
                new String[]{userId + "", friendInteractType + "", "%" + filter + "%", "%" + filter + "%"});
        return friendsList;
    }


}
