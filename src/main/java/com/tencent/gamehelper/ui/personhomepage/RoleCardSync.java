/*
 * Collects role-card JSON for a screen and relays role-card network replies and storage events to
 * a RoleCardCallback on the main thread. Callers fill roleJsonList through addRoleCardJson, which
 * reads from RoleCardManager, or through addEmptyRoleJson. They send update or delete scenes
 * through NetSceneQueue. Every reply or event is posted to mainHandler before the callback is
 * touched. registerEvents must run for storage events to arrive. release drops the callback and
 * unregisters, after which already-posted runnables find a null callback and do nothing.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.RoleCardManager;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.ui.account.RoleCardCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RoleCardSync implements EventListener{
    public RoleCardCallback callback;
    public Handler mainHandler;
    private EventCenter2 eventCenter;
    /**
     * Entries keep insertion order and may include "" placeholders from addEmptyRoleJson.
     */
    List<String> roleJsonList = new ArrayList<>();
    /**
     * Keyed by the JSON string itself, so two roles with identical JSON share one key and the
     * later roleId replaces the earlier one.
     */
    Map<String,Long> roleIdMap = new HashMap<String,Long>();

    public RoleCardSync(RoleCardCallback callback) {
        this.callback = callback;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static RoleCardSync create(RoleCardCallback callback) {
        return new RoleCardSync(callback);
    }


    /**
     * Reports onRoleCardSynced(false) for every reply, whatever errCode is.
     */
    private OnNetEndListener addRoleCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errCode, int subCode, String errMsg, JSONObject response, Object scene) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) callback.onRoleCardSynced(false);
                }
            });
        }
    };

    /**
     * Reports onRoleCardChanged(false) for every reply, whatever errCode is.
     */
    private OnNetEndListener delRoleCallback = new OnNetEndListener() {

        @Override
        public void onNetEnd(final int errCode, int subCode, String errMsg, JSONObject response, Object scene) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) callback.onRoleCardChanged(false);
                }
            });
        }
    };

    /**
     * 更新/上传角色数据
     */
    public void syncRoleCard(String jsonData, long roleId, int gameId, boolean del) {
        syncRoleCardByType(jsonData, roleId, gameId, del, 3);
    }

    /**
     * 更新 角色数据
     */
    public void syncRoleCardByType(String jsonData, long roleId, int gameId, boolean del, int type) {
        // Runs even when del is false, so each call can append to roleJsonList; a scene is queued
        // only when del is true.
        addRoleCardJson(roleId, gameId);
        if (del) {
            RoleCardScene scene = null;
            // Type 3 uses the id-only constructor and ignores jsonData; any other type sends
            // jsonData with the ids.
            if (type == 3) {
                scene = new RoleCardScene(gameId, roleId,type);
            } else{
                scene = new RoleCardScene(jsonData, gameId, roleId);
            }

            scene.setCallback(addRoleCallback);
            NetSceneQueue.getInstance().addScene(scene);
        }
    }

    public void syncRoleCardDefault(String jsonData, long roleId, int gameId) {
        // Uses type 3, the same default that syncRoleCard passes to syncRoleCardByType.
        syncRoleCardWithDelete(jsonData, roleId, gameId, 3);
    }


    public void syncRoleCardWithDelete(String jsonData, long roleId, int gameId, int type) {
        RoleCardScene scene = new RoleCardScene(gameId, roleId, type);
        scene.setCallback(delRoleCallback);
        NetSceneQueue.getInstance().addScene(scene);
    }


    /**
     * 添加角色属性
     */
    public void addRoleCardJson(long roleId, int gameId) {
        RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(roleId,
                gameId);
        if (roleCard != null) {
            String jsonData = roleCard.f_jsonData;
            // Cards with null or empty JSON are skipped, so the list and map only ever gain
            // non-empty strings here.
            if (!TextUtils.isEmpty(jsonData)) {
                roleJsonList.add(jsonData);
                roleIdMap.put(jsonData,roleId);
            }
        }
    }

    /**
     * 添加空角色卡
     */
    public void addEmptyRoleJson() {
        roleJsonList.add("");
    }

    /**
     * 注册事件，更新界面
     */
    public void registerEvents() {
        eventCenter = new EventCenter2();
        eventCenter.register(EventId.ON_STG_ROLE_ADD, this);
        eventCenter.register(EventId.ON_STG_ROLE_DEL, this);
        eventCenter.register(EventId.ON_STG_ROLE_MOD, this);
        eventCenter.register(EventId.ON_ACCOUNT_SWITCH, this);
    }


    public void release() {
        // The callback is cleared before unregistering, so runnables already queued on mainHandler
        // see null and skip the call.
        if (callback != null) callback = null;
        unregisterEvents();
    }

    public void unregisterEvents() {
        // eventCenter stays null if registerEvents was never called, hence the check.
        if (eventCenter != null) eventCenter.unregisterAll();
    }

    public List<String> getRoleJsonList() {
        return roleJsonList;
    }

    @Override
    public void eventProc(EventId id, Object param) {
        // ON_ACCOUNT_SWITCH is registered but falls to default and does nothing here.
        switch (id) {
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL: {
                // isActive is tested before posting, and the callback is null-checked again inside
                // the runnable because release may run before it executes.
                if (callback != null && callback.isActive()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) callback.onRoleCardChanged(true);
                        }
                    });
                }
            }
            break;
            default:
                break;
        }
    }

    public void clearRoleJsonList() {
        roleJsonList.clear();
    }
}
