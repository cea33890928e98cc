/*
 * Keeps the process-wide selection of signed-in platform account, current game and current role,
 * and keeps that selection consistent as events arrive. A login event opens the account's storage,
 * and once its database is ready the saved game id and per-game role id are read back from user
 * config to restore game and role. Game changes and role add, modify and delete events rerun the
 * same role choice: the saved role if it is still receivable, else the first receivable role,
 * overridden by a receivable main role. setCurrentGame and setCurrentRole persist choices and can
 * broadcast events, and this class listens to the game change event itself.
 */
package com.tencent.gamehelper.manager;

import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.utils.LogUtil2;
import com.tencent.gamehelper.utils.LoginCache;

import java.util.List;

/**
 * 帐号管理实现，维护账号和游戏相关的接口，保持用户按照“当前登录平台帐号+当前选择游戏+当前角色”形式来管理和维护帐号
 */
public class AccountMgr implements EventListener {

    /**
     * Plain holder for the signed-in platform account; when nothing was set,
     * getPlatformAccountInfo fills one from preferences with isLogin false, so its fields hold
     * whatever those preferences contain.
     */
    public static class PlatformAccountInfo {
        public boolean isLogin = false;
        public String uin;
        public String nickName;
        public int loginType;
        public String userId;
        public String token;
    }


    /**
     * Cached account; it is null until it is set or first read, and setting it to null makes the
     * next getPlatformAccountInfo rebuild it from preferences.
     */
    private PlatformAccountInfo mPlatformAccountInfo;

    /**
     * Current game, looked up in GameStorage by id in setCurrentGame; it is null when nothing is
     * selected or the id is not stored, and both role choice paths read it.
     */
    private GameItem mCurGame;
    /**
     * Current role, written only in setCurrentRole, so it is either null or a role whose f_roleId
     * is not -1.
     */
    private Role mCurRole;

    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * built instance.
     */
    private volatile static AccountMgr sInstance = null;

    //单例
    private AccountMgr(){
        //注册事件

        EventCenter.getInstance().registerListener(EventId.ON_GAME_SELECT_CHANGED, this);
        // Registration happens once, in the constructor, so this manager handles these events only
        // after getInstance has first been called.
        EventCenter.getInstance().registerListener(EventId.ON_PLATFORM_ACCOUNT_LOGIN, this);
        EventCenter.getInstance().registerListener(EventId.ON_PLATFORM_ACCOUNT_LOGIN_DB_READY, this);
        //监听角色变化
        EventCenter.getInstance().registerListener(EventId.ON_STG_ROLE_ADD, this);
        EventCenter.getInstance().registerListener(EventId.ON_STG_ROLE_MOD, this);
        EventCenter.getInstance().registerListener(EventId.ON_STG_ROLE_DEL, this);
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * from each building one and registering the listeners twice.
     */
    public static AccountMgr getInstance() {
        if (sInstance == null) {
            synchronized (AccountMgr.class) {
                if (sInstance == null) {
                    sInstance = new AccountMgr();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取当前游戏选中角色
     * @return
     */
    public Role getCurrentRole() {
        return mCurRole;
    }

    /**
     * 设定当前角色信息
     * @param role 角色信息
     */
    public void setCurrentRole(Role role) {
        setCurrentRole(role, true);
    }

    /**
     * A role with id -1 is treated as no role. Example: current id 7 and new id 7 only swaps the
     * object, with no save and no ON_ACCOUNT_SWITCH; new id 9 is saved and the event is sent if
     * sendEvent is true. Passing null clears the role and still sends the event, even when the
     * role was already null.
     */
    public synchronized void setCurrentRole(Role role, boolean sendEvent) {
        if (role != null && role.f_roleId == -1) {
            role = null;
        }
        //两次选中同一角色时只更新对象，不保存也不发事件
        if (mCurRole != null && role != null && mCurRole.f_roleId == role.f_roleId) {
            mCurRole = role;
            return;
        }
        mCurRole = role;

        // The role id is saved per game, so the save is skipped when the role or the current game
        // is null; clearing the role leaves the old saved id in place for later restores.
        if(role != null && mCurGame != null){
            UserConfigManager.getInstance().putLong("key_current_selected_roleid_" + mCurGame.f_gameId, role.f_roleId);
        }

        if(sendEvent){
            // The event carries the new role, which may be null.
            EventCenter.getInstance().sendEvent(EventId.ON_ACCOUNT_SWITCH, mCurRole);
        }
    }

    /**
     * Also hands the account to LoginCache and, when it is non-null, tags crash reports with its
     * userId and uin; passing null skips the crash-report tags.
     */
    public void setPlatformAccountInfo(PlatformAccountInfo platformAccountInfo) {
        mPlatformAccountInfo = platformAccountInfo;
        LoginCache.setAccount(platformAccountInfo);
        if (platformAccountInfo != null) {
            CrashReport.putUserData(AppInitializer.getInstance().getContext(), "userId", platformAccountInfo.userId);
            CrashReport.putUserData(AppInitializer.getInstance().getContext(), "uin", platformAccountInfo.uin);
        }
    }

    /**
     * Returns the account that was set, or lazily builds one from saved preferences marked as not
     * logged in; the built object is cached, so later preference changes are not seen until
     * setPlatformAccountInfo is called.
     */
    public PlatformAccountInfo getPlatformAccountInfo() {
        if (mPlatformAccountInfo == null) {
            mPlatformAccountInfo = new PlatformAccountInfo();

            String token = AppPrefs.getInstance().getString("token");
            String userId = AppPrefs.getInstance().getString("user_id");
            String uin = AppPrefs.getInstance().getString("account_name");
            int loginType = AppPrefs.getInstance().getInt("g_last_login_account_type");
            String nickName = AppPrefs.getInstance().getString("nickname");


            mPlatformAccountInfo.isLogin = false;
            mPlatformAccountInfo.token = token;
            mPlatformAccountInfo.uin = uin;
            mPlatformAccountInfo.userId = userId;
            mPlatformAccountInfo.nickName = nickName;
            mPlatformAccountInfo.loginType = loginType;
        }
        return mPlatformAccountInfo;
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_GAME_SELECT_CHANGED:
            {
                // mCurGame is read instead of the event parameter, because setCurrentGame updates
                // the field before sending the event; a missing game or one without f_chat clears
                // the role.
                if(mCurGame != null && mCurGame.f_chat) {
                    long nRoleId = UserConfigManager.getInstance().
                            getLong("key_current_selected_roleid_" + mCurGame.f_gameId);
                    List<Role> roleList = RoleManager.getInstance().getRolesByGameId(mCurGame.f_gameId);
                    Role roleSelect = null;
                    // Choice order: a role that matches the saved id and has f_receive 1;
                    // otherwise the first role with f_receive 1, replaced by the last receivable
                    // main role. Example: roles [A receive 0, B receive 1, C main receive 1] with
                    // no saved match picks B, then C.
                    if(roleList != null && roleList.size() > 0){
                        for(Role role : roleList){
                            //是否是按设定的角色Id查找
                            if(role.f_roleId == nRoleId && role.f_receive == 1){
                                roleSelect = role;
                            }
                        }
                        if(roleSelect == null){
                            //找出第1个有效角色
                            for(Role role : roleList){
                                if(role.f_receive == 1){
                                    roleSelect = role;
                                    break;
                                }
                            }
                            //有效角色中是否有主角
                            for(Role role : roleList){
                                if(role.f_isMainRole && role.f_receive == 1){
                                    roleSelect = role;
                                }
                            }

                        }

                    }

                    // Going through setCurrentRole sends ON_ACCOUNT_SWITCH unless the chosen role
                    // has the current role's id; a null choice clears the role.
                    setCurrentRole(roleSelect);
                }else{
                    setCurrentRole(null);
                }

                break;
            }
            // A login opens the signed-in account's database; its ready event restores game and role.
            case ON_PLATFORM_ACCOUNT_LOGIN:
                // The database for the account's userId is opened here; if getCurDb is still null,
                // DB_READY is never posted and game and role are not restored.
                StorageManager.getInstance().initManual(getPlatformAccountInfo().userId);
                if (StorageManager.getInstance().getCurDb() != null) {
                    EventCenter.getInstance().postEvent(EventId.ON_PLATFORM_ACCOUNT_LOGIN_DB_READY, null);
                }
                break;
            case ON_PLATFORM_ACCOUNT_LOGIN_DB_READY: {
                // The saved game id is tried first; if storage has no such game, the first game of
                // the ordered selected list is used instead.
                int lastSelectedGameID = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
                GameItem gameItem = GameStorage.getInstance().getItemByGameId(lastSelectedGameID);
                if (gameItem == null) {
                    List<GameItem> gameItemList = GameManager.getInstance().getSelectedGameListByOrder();
                    if (gameItemList != null && gameItemList.size() > 0) {
                        gameItem = gameItemList.get(0);
                    }
                }

                if (gameItem != null) {
                    // With sendEvent false, ON_GAME_SELECT_CHANGED is not sent, so the role choice
                    // below repeats that handler's logic for this game.
                    setCurrentGame(gameItem.f_gameId, false);

                    Role roleSelect = null;
                    if(gameItem.f_chat){
                        long nRoleId = UserConfigManager.getInstance().
                                getLong("key_current_selected_roleid_" + gameItem.f_gameId);
                        List<Role> roleList = RoleManager.getInstance().getRolesByGameId(gameItem.f_gameId);

                        if(roleList != null && roleList.size() > 0){
                            for(Role role : roleList){
                                //是否是按设定的角色Id查找
                                if(role.f_roleId == nRoleId && role.f_receive == 1){
                                    roleSelect = role;
                                }
                            }
                            if(roleSelect == null){
                                //找出第1个有效角色
                                for(Role role : roleList){
                                    if(role.f_receive == 1){
                                        roleSelect = role;
                                        break;
                                    }
                                }
                                //有效角色中是否有主角
                                for(Role role : roleList){
                                    if(role.f_isMainRole && role.f_receive == 1){
                                        roleSelect = role;
                                    }
                                }

                            }

                        }
                    }
                    // Set without ON_ACCOUNT_SWITCH so that listeners learn of the restore once,
                    // through ON_UPDATE_GAME_AND_ROLE; a game without f_chat clears the role.
                    setCurrentRole(roleSelect, false);

                    EventCenter.getInstance().sendEvent(EventId.ON_UPDATE_GAME_AND_ROLE, null);
                } else {
                    // No saved or selected game exists, so the current game and role are left as
                    // they were.
                    EventCenter.getInstance().sendEvent(EventId.ON_INIT_GAME_AND_ROLE_FAILS, null);
                }
                break;
            }
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL:
                // Role storage changes matter only for a chat game; otherwise the current role is
                // left untouched.
                if(mCurGame != null && mCurGame.f_chat) {
                    if(mCurRole == null){
                        //无已选中角色，选中第1个有效角色或有效主角
                        Role roleSelect = null;
                        List<Role> roleList = RoleManager.getInstance().getRolesByGameId(mCurGame.f_gameId);
                        if(roleList != null && roleList.size() > 0){
                            //找出第1个有效角色
                            for(Role role : roleList){
                                if(role.f_receive == 1){
                                    roleSelect = role;
                                    break;
                                }
                            }
                            //有效角色中是否有主角
                            for(Role role : roleList){
                                if(role.f_isMainRole && role.f_receive == 1){
                                    roleSelect = role;
                                }
                            }

                        }
                        // Nothing is set when no role is receivable, so an already empty selection
                        // does not trigger ON_ACCOUNT_SWITCH with null.
                        if(roleSelect != null){
                            setCurrentRole(roleSelect);
                        }
                    }else{
                        //如果有已选定角色
                        //检索已选定角色是否在新角色库中且有效；若无效，则重新选择有效角色
                        List<Role> roleList = RoleManager.getInstance().getRolesByGameId(mCurGame.f_gameId);
                        if(roleList != null && roleList.size() > 0){
                            Role roleSelect = null;
                            for (Role role : roleList){
                                // A stored role counts as the current one when uin, role id and
                                // game id all match; the fresh object then replaces the cached one
                                // so that changed fields are picked up.
                                if(TextUtils.equals(mCurRole.f_uin, role.f_uin)
                                        && mCurRole.f_roleId == role.f_roleId
                                        && mCurRole.f_gameId == role.f_gameId)
                                {
                                    roleSelect = role;
                                }
                            }
                            //如果无效，则取本群有效角色中的第一个角色
                            if (roleSelect == null || roleSelect.f_receive != 1){
                                roleSelect = null;
                                //找出第1个有效角色
                                for(Role role : roleList){
                                    if(role.f_receive == 1){
                                        roleSelect = role;
                                        break;
                                    }
                                }
                                //有效角色中是否有主角
                                for(Role role : roleList){
                                    if(role.f_isMainRole && role.f_receive == 1){
                                        roleSelect = role;
                                    }
                                }

                                setCurrentRole(roleSelect);
                            }
                            else
                                setCurrentRole(roleSelect, false);
                        }
                        else{//本群无任何角色，清掉本地mCurRole
                            // The game now has no roles, so the role is cleared and
                            // ON_ACCOUNT_SWITCH is sent with null.
                            setCurrentRole(null);
                        }

                    }
                }
                break;
        }
    }

    /**
     * 设定当前游戏信息
     * @param gameId 游戏Id
     * @param sendEvent 是否发送事件通知
     */
    public synchronized void setCurrentGame(int gameId, boolean sendEvent) {
        LogUtil2.log("", "AccountMgr setCurrentGame f_gameId = " + gameId + "  sendEvent = " + sendEvent);

        // The id is saved before the lookup, so an id missing from GameStorage is still remembered
        // while mCurGame becomes null.
        UserConfigManager.getInstance().putInt("key_current_selected_game_id", gameId);

        GameItem oldGame = mCurGame;
        mCurGame = GameStorage.getInstance().getItemByGameId(gameId);
        if(sendEvent) {
            // Listeners get a two-element array holding the old game and then the new one; either
            // may be null.
            GameItem[] games = {oldGame, mCurGame};
            EventCenter.getInstance().sendEvent(EventId.ON_GAME_SELECT_CHANGED, games);
        }

        // Any exception from crash-report tagging is swallowed so that it cannot abort the switch.
        try {
            CrashReport.setUserSceneTag(AppInitializer.getInstance().getContext(), gameId);
        } catch (Exception e) {

        }
    }

    /**
     * 获取当前游戏信息
     * @return
     */
    public GameItem getCurrentGameInfo() {
        return mCurGame;
    }
}
