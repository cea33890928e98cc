/*
 * Prepares a player's game roles for display and requests their role cards and details. Role lists
 * are rebuilt from RoleManager's stored roles as RoleModel copies with the main role first. Cached
 * card JSON from RoleCardManager is then copied onto them. Request methods enqueue scenes on
 * NetSceneQueue, and replies reach the presenter through two shared listeners: card requests go to
 * onResult and detail requests to onCardCallback. sortRoles reconciles a caller's list with the
 * stored roles, and most methods cast entries to RoleModel, so lists must hold RoleModel
 * instances.
 */
package com.tencent.gamehelper.ui.personhomepage.model;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.RoleCardManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.DnfRoleScene;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.netscene.RoleEquipScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleListModel {

    protected HomePagePresenter presenter;

    public RoleListModel(HomePagePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Shared by every role card request; the role id set as reserves tells the presenter which
     * role a reply is for.
     */
    OnNetEndListener singleRoleCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject rjo, Object reserves) {
            presenter.onResult(flag, errCode, errMsg, rjo, reserves);
        }
    };

    /**
     * Shared by both detail scenes; the reserves are the whole list for RoleEquipScene and the
     * role id for DnfRoleScene.
     */
    OnNetEndListener roleListCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject rjo, Object reserves) {
            presenter.onCardCallback(flag, errCode, errMsg, rjo, reserves);
        }
    };


    /**
     * Assumes a non-empty list whose first entry is a RoleModel, and only that first role gets
     * card data. extraData is copied only when card JSON is present. The presenter is told to show
     * the empty layout and the roles whether or not a card was found.
     */
    public void fillRoleCard(List<Role> listData, int gameId) {
        RoleModel roleModel = (RoleModel) listData.get(0);
        RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(roleModel.f_roleId, gameId);
        if (roleCard != null) {
            String roleCardJSon = roleCard.f_jsonData;
            String extraData = roleCard.f_extraData;
            if (!TextUtils.isEmpty(roleCardJSon)) {
                roleModel.roleCardJSon = roleCardJSon;
                if(!TextUtils.isEmpty(extraData)){
                    roleModel.extraData = extraData;
                }
                listData.set(0, roleModel);
            }
        }
        presenter.showEmptyLayout();
        presenter.showRolesSimple(listData);
    }

    public void requestRoleCard(List<Role> roleList,int gameId,long userId, int second) {
        // Only the first role is requested, and only when its id is positive.
        if (roleList.size() > 0) {
            RoleModel mRole = (RoleModel) roleList.get(0);
            if (mRole != null && mRole.f_roleId > 0) {
                RoleCardScene senceCommon = new RoleCardScene(gameId, mRole.f_roleId, userId, second);
                senceCommon.setReserves(mRole.f_roleId);
                senceCommon.setCallback(singleRoleCallback);
                NetSceneQueue.getInstance().enqueue(senceCommon);
            }
        }
    }

    public void requestRoleCardForUser(int gameId, long userId, long roleId, long liveId) {
        // The scene is built with role id 0; the real role id travels only in reserves, for
        // matching the reply.
        RoleCardScene senceCommon = new RoleCardScene(gameId, 0, userId, 4, liveId);
        senceCommon.setReserves(roleId);
        senceCommon.setCallback(singleRoleCallback);
        NetSceneQueue.getInstance().enqueue(senceCommon);
    }

    public void requestRoleCardById(long roleId,int gameId) {
        RoleCardScene senceCommon = new RoleCardScene(gameId,roleId,4);
        senceCommon.setReserves(roleId);
        senceCommon.setCallback(singleRoleCallback);
        NetSceneQueue.getInstance().enqueue(senceCommon);
    }

    public void requestRoleDetail(List<Role> roleList,int gameId,long userId) {
        if (roleList.size() > 0) {
            RoleModel mRole = (RoleModel) roleList.get(0);
            if (mRole != null && mRole.f_roleId > 0) {
                // Only game ids 20001 and 10014 have a detail request; for any other game nothing
                // is sent.
                if (gameId == 20001) {
                    RoleEquipScene scene = new RoleEquipScene(userId, gameId, mRole.f_roleId);
                    scene.setReserves(roleList);
                    scene.setCallback(roleListCallback);
                    NetSceneQueue.getInstance().enqueue(scene);
                } else if(gameId == 10014){
                    DnfRoleScene scene = new DnfRoleScene(userId,mRole.f_roleId,gameId);
                    scene.setReserves(mRole.f_roleId);
                    scene.setCallback(roleListCallback);
                    NetSceneQueue.getInstance().enqueue(scene);
                }
            }
        }
    }

    /**
     * Returns a new list of RoleModel copies. Non-main roles keep their stored order, and the main
     * role, if any, goes in at index 0. Null entries are skipped, and a missing or empty store
     * gives an empty list. Only the main role's copy has f_isMainRole set. If several roles are
     * flagged main, the last one is kept and the others are dropped.
     */
    public List<Role> getRoleModels(int gameId) {
        List<Role> rolesDataWrapper = new ArrayList<>();
        List<Role> list = RoleManager.getInstance().getRolesByGameId(gameId);
        if (list != null && list.size() > 0) {
            Role mainRole = null;
            for (int i = 0; i < list.size(); i++) {
                Role r = list.get(i);
                if(r != null){
                    if (!r.f_isMainRole) {
                        RoleModel model = new RoleModel();
                        model.f_roleId = r.f_roleId;
                        model.f_roleName = r.f_roleName;
                        model.f_roleIcon = r.f_roleIcon;
                        model.f_areaName = r.f_areaName;
                        model.f_serverName = r.f_serverName;
                        rolesDataWrapper.add(model);
                    } else {
                        mainRole = r;
                    }
                }
            }
            if (mainRole != null) {
                RoleModel model = new RoleModel();
                model.f_roleId = mainRole.f_roleId;
                model.f_roleName = mainRole.f_roleName;
                model.f_roleIcon = mainRole.f_roleIcon;
                model.f_areaName = mainRole.f_areaName;
                model.f_serverName = mainRole.f_serverName;
                model.f_isMainRole = mainRole.f_isMainRole;
                rolesDataWrapper.add(0, model);
            }
        }
        return rolesDataWrapper;
    }

    //把rolecard信息塞到role数据里面
    public List<Role> attachRoleCards(List<Role> roleList, int gameId) {

        if (null == roleList)
            return null;

        // Loops over a copy but writes the results back into roleList at the same index, so the
        // caller's list is changed in place and also returned; a null input returns null.
        List<Role> newRoleList = new ArrayList<>();
        newRoleList.addAll(roleList);

        for (int i = 0; i < newRoleList.size(); i++) {
            Role role = newRoleList.get(i);
            RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(role.f_roleId, gameId);
            if (roleCard != null) {
                String roleCardJSon = roleCard.f_jsonData;
                if (!TextUtils.isEmpty(roleCardJSon)) {
                    RoleModel roleModel = (RoleModel) role;
                    // For the main role, "isMainRole": true is added inside the card's "data"
                    // object; if the JSON does not parse or has no "data" object, the exception is
                    // caught and the card JSON is stored unchanged.
                    if(roleModel.f_isMainRole){
                        try {
                            JSONObject jObject = new JSONObject(roleCardJSon);
                            JSONObject  dataObject = jObject.getJSONObject("data");
                            dataObject.put("isMainRole",true);
                            jObject.put("data",dataObject);
                            roleCardJSon = jObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    roleModel.roleCardJSon = roleCardJSon;
                    roleList.set(i, roleModel);
                }
            }
        }

        return roleList;
    }

    //确保能取到当前选中role,如果选中的role不在列表里面,把主角色设置为第一个。
    public List<Role> sortRoles(List<Role> currentRoleList, int gameId) {

        // Stays null for a null or empty list, a null first entry, or no stored roles. Example:
        // caller [A, B] and stored [B, C] with C as main. Step 1 adds a copy of C, giving [A, B,
        // C]. Step 2 drops A because it is no longer stored, giving [B, C]. Step 3 finds that the
        // selected role A is gone, so C moves to the front, giving [C, B].
        List<Role> resultList = null;

        if (currentRoleList == null || currentRoleList.size() <= 0) {
            return resultList;
        }

        List<Role> newCurrentRoleList = new ArrayList<>();
        newCurrentRoleList.addAll(currentRoleList);


        Role role = currentRoleList.get(0);
        if (role == null)
            return resultList;

        // Captured before any reordering, so step 3 can check whether the originally selected role
        // survived.
        long firstCurRoleId = role.f_roleId;
        resultList = currentRoleList;

        List<Role> list = RoleManager.getInstance().getRolesByGameId(gameId);
        if (list == null) {
            return null;
        }


        // 1、currentRoleList是精确数据，补齐list里面的额外rolecard信息
        for (Role r : list) {
            if (r != null) {
                boolean findIt = false;
                for (Role cr : currentRoleList) {
                    // Ids are compared through their string forms, which matches equal numeric
                    // ids.
                    if (TextUtils.equals("" + cr.f_roleId, "" + r.f_roleId)) {
                        findIt = true;
                        break;
                    }
                }
                if (!findIt) {
                    RoleModel model = new RoleModel();
                    model.f_roleId = r.f_roleId;
                    model.f_roleName = r.f_roleName;
                    model.f_roleIcon = r.f_roleIcon;
                    model.f_areaName = r.f_areaName;
                    model.f_serverName = r.f_serverName;

                    RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(r.f_roleId, gameId);
                    if (roleCard != null) {
                        model.roleCardJSon = roleCard.f_jsonData;
                    }
                    // Missing roles are appended after the caller's entries, so the caller's own
                    // order is kept.
                    newCurrentRoleList.add(model);
                }
            }
        }


        // 2、currentRoleList包含了多余的角色，去掉多余的角色
        List<Role> tempList = new ArrayList();
        tempList.addAll(newCurrentRoleList);
        for (Role cr : newCurrentRoleList) {
            boolean findIt = false;
            for (Role r : list) {
                if (TextUtils.equals("" + cr.f_roleId, "" + r.f_roleId)) {
                    findIt = true;
                    break;
                }
            }

            if (!findIt) {
                // Removes from the copy while looping over newCurrentRoleList, so the loop itself
                // is not disturbed.
                tempList.remove(cr);
            }
        }

        // 3、如果根据roleId无法找到第一个选中的角色，则以mainRole替换currentRoleList的第一个数据。
        boolean findIt = true;
        // From here on, findIt ends true only when no entry in tempList has the first selected
        // role's id.
        Role mainRole = RoleManager.getInstance().getMainRoleByGameId(gameId);
        Role tempRole = null;
        for (Role r : tempList) {
            if (TextUtils.equals("" + firstCurRoleId, "" + r.f_roleId)) {
                findIt = false;
            }
            if (mainRole != null && TextUtils.equals("" + mainRole.f_roleId,"" + r.f_roleId)) {
                tempRole = r;
            }
        }

        // The main role moves to the front only when the selected role is gone and the main role
        // is still listed; the caller's list is then overwritten and tempList is returned. If
        // tempList is empty, neither branch runs and the caller's list comes back as it was.
        if (findIt && tempRole != null) {
            tempList.remove(tempRole);
            tempList.add(0, tempRole);
            currentRoleList.clear();
            currentRoleList.addAll(tempList);
            resultList = tempList;

        } else if (tempList.size() > 0) {


            //4、 使用精简后的list的数据，重新尝试填充rolecard
            for (int i = 0; i < tempList.size(); i++) {
                // Entries here are either the caller's originals or the RoleModel copies from step
                // 1; only non-empty card JSON overwrites roleCardJSon.
                RoleModel r = (RoleModel) tempList.get(i);
                if (r != null) {
                    RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(r.f_roleId, gameId);
                    if (roleCard != null) {
                        if (!TextUtils.isEmpty(roleCard.f_jsonData)) {
                            r.roleCardJSon = roleCard.f_jsonData;
                        }
                    }
                }
            }

            // resultList still points to currentRoleList, so refilling it in place makes the
            // method return the reconciled list.
            currentRoleList.clear();
            currentRoleList.addAll(tempList);
        }

        return resultList;
    }

}
