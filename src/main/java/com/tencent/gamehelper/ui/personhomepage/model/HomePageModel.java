/*
 * Starts the network requests a personal home page needs and routes the replies back to one
 * presenter. Each request method builds a scene, attaches a SceneCallback tagged with a
 * HomePageScene value, and enqueues it on the shared NetSceneQueue. When the scene ends, the
 * callback hands the raw result plus the tag to presenter.onSceneResult, so the presenter can tell
 * the replies apart. removeFromBlacklist can bypass that route with a caller-supplied listener.
 * hasOpenMoment only checks cached game settings and sends no request.
 */
package com.tencent.gamehelper.ui.personhomepage.model;

import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.AllRoleListV2Scene;
import com.tencent.gamehelper.netscene.AddFriendScene;
import com.tencent.gamehelper.netscene.BlacklistRemoveScene;
import com.tencent.gamehelper.netscene.GameRoleListScene;
import com.tencent.gamehelper.netscene.GetQrCodeScene;
import com.tencent.gamehelper.netscene.GetUserInfoScene;
import com.tencent.gamehelper.netscene.LastMomentScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageScenePresenter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageModel {

    /**
     * Tags that say which request a result belongs to; the presenter receives them with each
     * result.
     */
    public enum HomePageScene {
        USER_INFO,//获取用户信息
        GAME_ALL_ROLE_LIST,//获取游戏全部角色
        ADD_FRIEND,//添加好友
        DEL_BLACLLIST,//将好友移除黑名单
        USER_STRANGER,//用户陌生人关系
        LAST_MOMENT,//最新动态
        TWO_DIMENSION//二维码
    }

    private HomePageScenePresenter presenter;

    public HomePageModel(HomePageScenePresenter presenter) {
        this.presenter = presenter;
    }

    public void loadUserInfo(long uid) {
        GetUserInfoScene senceCommon = new GetUserInfoScene(uid);
        SceneCallback sceneCallback = new SceneCallback(HomePageScene.USER_INFO);
        senceCommon.setCallback(sceneCallback);
        // The uid comes back as reserves in the callback, so the presenter can match a result to
        // the user it was asked for.
        senceCommon.setReserves(uid);
        NetSceneQueue.getInstance().enqueue(senceCommon);
    }

    public void loadAllRoleList(long uid) {
        AllRoleListV2Scene senceCommon = new AllRoleListV2Scene("" + uid);
        SceneCallback sceneCallback = new SceneCallback(HomePageScene.GAME_ALL_ROLE_LIST);
        senceCommon.setCallback(sceneCallback);
        NetSceneQueue.getInstance().enqueue(senceCommon);
    }

    public void loadTwoDimension() {
        GetQrCodeScene scene = new GetQrCodeScene();
        SceneCallback sceneCallback = new SceneCallback(HomePageScene.TWO_DIMENSION);
        scene.setCallback(sceneCallback);
        NetSceneQueue.getInstance().enqueue(scene);
    }

    public void addFriend(long uid) {
        AddFriendScene scene = new AddFriendScene("" + uid, -1);
        SceneCallback sceneCallback = new SceneCallback(HomePageScene.ADD_FRIEND);
        scene.setCallback(sceneCallback);
        NetSceneQueue.getInstance().enqueue(scene);
    }

    public void removeFromBlacklist(long uid, OnNetEndListener netEnd) {
        BlacklistRemoveScene scene = new BlacklistRemoveScene(uid);
        SceneCallback sceneCallback = new SceneCallback(HomePageScene.DEL_BLACLLIST);
        // A non-null listener replaces the presenter route, so the presenter gets no DEL_BLACLLIST
        // result in that case.
        if (netEnd == null) {
            scene.setCallback(sceneCallback);
        } else {
            scene.setCallback(netEnd);
        }
        NetSceneQueue.getInstance().enqueue(scene);
    }

    public void loadLastMoment(int gameId, long lastId, int size) {
        LastMomentScene scene = new LastMomentScene(gameId, lastId, size);
        SceneCallback sceneCallback = new SceneCallback(HomePageScene.LAST_MOMENT);
        scene.setCallback(sceneCallback);

        NetSceneQueue.getInstance().enqueue(scene);
    }

    public void loadStrangers(int gameId, HomePageState state) {
        GameRoleListScene scene = new GameRoleListScene(gameId, false);
        SceneCallback sceneCallback = new SceneCallback(HomePageScene.USER_STRANGER);
        scene.setCallback(sceneCallback);
        // The state object returns as reserves, so the presenter can update the same HomePageState
        // the request was made for.
        scene.setReserves(state);

        NetSceneQueue.getInstance().enqueue(scene);
    }

    /**
     * 是否开放了动态
     * openMoment: 0-否，1-是
     */
    public boolean hasOpenMoment(List<Integer> gameIdList) {
        // Becomes true as soon as any listed game has openMoment equal to 1 in its f_param JSON; a
        // null or empty list, unknown game ids and unparsable JSON all leave it false.
        boolean openMoment = false;
        if (gameIdList != null && !gameIdList.isEmpty()) {
            for (int gameId : gameIdList) {
                GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
                if (gameItem != null) {
                    try {
                        JSONObject jObj = new JSONObject(gameItem.f_param);
                        // optInt gives 0 when the key is missing or not numeric, which counts as
                        // not open.
                        int flag = jObj.optInt("openMoment");
                        if (flag == 1) {
                            openMoment = true;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return openMoment;
    }


    /**
     * Non-static inner class, so it reaches the enclosing model's presenter; each request gets its
     * own instance carrying that request's tag.
     */
    private class SceneCallback implements OnNetEndListener {
        private HomePageScene scene;

        public SceneCallback(HomePageScene scene) {
            this.scene = scene;
        }

        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject rjo, Object reserves) {
            presenter.onSceneResult(flag, errCode, errMsg, rjo, reserves, scene);
        }
    }
}
