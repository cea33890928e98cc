/*
 * Drives a role list section shown as a single row, item type 2, that stands for the role cards.
 * Roles come from roleGroups keyed by currentIndex or from model.getRoleModels, depending on
 * useCache. onStop then asks the model for each role's card. onResult writes each returned card
 * into the role card fragment's cache and view and broadcasts it through EventCenter.
 * isEndReached, set by a card reply or by markLoaded when there are no roles, gates
 * showEmptyLayout.
 */
package com.tencent.gamehelper.ui.personhomepage.battle;

import android.content.Context;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.model.RoleCardCacheItem;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleListPresenter extends HomePagePresenter {
    /**
     * Stamped on the placeholder row in hideLoading; 5 by default and after resetContent, 4 after
     * showContent or when the owner has no roles.
     */
    private int displayMode = 5;

    public RoleListPresenter(Context context, HomePageBaseFragment fragment) {
        super(context, fragment);
        // The list starts with the single type-2 row that hideLoading later keeps.
        itemList.clear();
        HomePageItem item = new HomePageItem(2);
        itemList.add(item);
    }

    /**
     * With useCache the grouped roles are shown; otherwise the model is queried, but only while
     * roleList is still empty.
     */
    @Override
    public void loadSelf() {
        if (useCache) {
            applyCachedRoles();
        } else {
            fetchRoles();
        }
    }

    @Override
    public void loadOthers() {
        applyCachedRoles();
    }

    /**
     * Role cards are not paged, so both page loaders are empty.
     */
    @Override
    protected void onLoadPage(long roleId, int index, int pageCount) {
    }

    @Override
    protected void onLoadPageFull(long roleId, int index, int pageCount, int pageSize) {
    }

    @Override
    public void showEmptyLayout() {
        if (isEndReached) {
            fragment.onFirstShow();
        }
    }

    @Override
    protected HomePageItem buildCardItem(List<String> roleImgs, Object card) {
        return null;
    }

    /**
     * Keeps one row: an empty list, or mode 4, becomes a type-2 row whose image list holds one
     * empty string in mode 4 and is null otherwise; otherwise only the first item survives.
     */
    @Override
    protected void hideLoading() {
        List items = new ArrayList<>();
        if (itemList.size() < 1 || displayMode == 4) {
            List<String> imgs = null;
            if (displayMode == 4) {
                imgs = new ArrayList<>();
                imgs.add("");
            }
            items.add(new HomePageItem(2, displayMode, imgs));
        } else {
            for (int i = 0; i < 1; i++) {
                items.add(itemList.get(i));
            }
        }
        itemList.clear();
        itemList.addAll(items);
    }

    @Override
    public void onResult(int retCode, int errCode, String errMsg, final JSONObject jsonObject, final Object data) {
        // Replies without a data object are dropped before posting, so they never set
        // isEndReached.
        if (jsonObject != null && jsonObject.optJSONObject("data") != null) {
            if (getHandler() != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.bindData(jsonObject);
                        isEndReached = true;
                        fragment.onPauseFragment();
                        // The reply's role id comes in data as a Long; without it, or on an error
                        // code, only the bind, pause and empty-layout steps run.
                        if (data != null && data instanceof Long) {
                            long roleId = (long)data;
                            if (retCode == 0 && errCode == 0) {
                                // roleCardFragment is refreshed from the listener when one is set;
                                // otherwise the reference held from earlier is used.
                                if (fragmentListener != null) {
                                    roleCardFragment = fragmentListener.getRoleCard();
                                }
                                BaseRoleCardView baseRoleCardView = roleCardFragment.getRoleCardView(roleId);
                                // No card view for this role id ends the handler early, skipping
                                // showEmptyLayout.
                                if (baseRoleCardView == null) {
                                    return;
                                }
                                RoleModel role = baseRoleCardView.getRoleModel();
                                if (role != null && role.f_isMainRole) {
                                    JSONObject temp = jsonObject.optJSONObject("data");
                                    try {
                                        temp.put("isMainRole", true);
                                        jsonObject.put("data", temp);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The role's cache entry is created if absent, its cardJson
                                // replaced by the response (with the main-role flag when added
                                // above), and the map handed back through setRoleCardCache.
                                Map<Long, RoleCardCacheItem> oldRoleCardCache = roleCardFragment.getRoleCardCache();


                                if (oldRoleCardCache != null) {
                                    RoleCardCacheItem oldModel = oldRoleCardCache.get(roleId);
                                    if (oldModel == null) {//新创建的那个
                                        oldModel = new RoleCardCacheItem();
                                    }
                                    oldModel.cardJson = jsonObject.toString();
                                    oldRoleCardCache.put(roleId, oldModel);
                                    roleCardFragment.setRoleCardCache(oldRoleCardCache);
                                }
                                // The same JSON string is bound to the view with currentIndex and
                                // the role count, rendered, then posted as
                                // ON_COMMON_ROLE_CARD_DATA_UPDATE.
                                baseRoleCardView.bind(jsonObject.toString(), currentIndex, roleList.size(), 0, null); baseRoleCardView.render();
                                EventCenter.getInstance().postEvent(EventId.ON_COMMON_ROLE_CARD_DATA_UPDATE, jsonObject.toString());
                            }
                        }
                        showEmptyLayout();
                    }
                });
            }
        }
    }

    @Override
    public int getType() {
        return displayMode;
    }

    @Override
    public void showContent() {
        displayMode = 4;
    }

    @Override
    public void resetContent() {
        displayMode = 5;
    }

    /**
     * Replaces roleList only when the group for currentIndex has roles; an empty or missing group
     * keeps the current list, which is still rendered.
     */
    private void applyCachedRoles() {
        List<Role> list = roleGroups.get(currentIndex);
        if (list != null && list.size() > 0) {
            roleList.clear();
            roleList.addAll(list);
        }
        showRolesSimple(roleList);
    }

    /**
     * Acts only on an empty list; the model result replaces it, and a null or empty result leaves
     * it cleared before rendering.
     */
    private void fetchRoles() {
        if (roleList == null || roleList.size() <= 0) {
            List<Role> list = model.getRoleModels(currentIndex);
            if (list != null && list.size() > 0) {
                roleList.clear();
                roleList.addAll(list);
            } else {
                roleList.clear();
            }
            showRolesSimple(roleList);
        }
    }

    /**
     * A non-empty list is re-sorted by the model. With none, roles are taken from roleGroups or
     * the model according to useCache, sorted and shown; an empty source changes nothing.
     */
    @Override
    public void onStart() {
        if (roleList != null && roleList.size() > 0) {
            this.roleList = model.sortRoles(roleList, currentIndex);
        } else {
            List<Role> cached = useCache ? roleGroups.get(currentIndex) : model.getRoleModels(currentIndex);
            if (cached != null && cached.size() > 0) {
                roleList = model.sortRoles(cached, currentIndex);
                fragment.onShown();
            }
        }
    }

    /**
     * Requests every role's card by id. With no roles the group for currentIndex is used instead;
     * when there are no groups at all, or that group is empty, an empty list is shown and
     * isEndReached set, so showEmptyLayout fires onFirstShow at once.
     */
    @Override
    public void onStop() {
        if (roleList != null && roleList.size() > 0) {
            for (int i = 0; i < roleList.size(); i++) {
                RoleModel roleModel = (RoleModel) roleList.get(i);
                model.requestRoleCardById(roleModel.f_roleId, currentIndex);
            }
        } else {
            if (roleGroups.size() <= 0) {
                showRolesSimple(new ArrayList<Role>());
                markLoaded();
                showEmptyLayout();
                return;
            }
            List<Role> list = roleGroups.get(currentIndex);
            if (list != null && list.size() > 0) {
                roleList.clear();
                roleList.addAll(list);
                for (int i = 0; i < roleList.size(); i++) {
                    RoleModel roleModel = (RoleModel) roleList.get(i);
                    model.requestRoleCardById(roleModel.f_roleId, currentIndex);
                }
            } else {
                showRolesSimple(roleList);
                markLoaded();
                showEmptyLayout();
            }
        }
    }

    @Override
    public void onPageShown() {
        if (useCache) {
            onStop();
        }
    }

    @Override
    public void onLoadResult(long roleId, int gameId) {
        model.requestRoleCardById(roleId, gameId);
    }

    /**
     * Roles are copied to a new list before roleList is cleared, because callers such as
     * applyCachedRoles pass roleList itself and clearing first would empty the source. An owner
     * with no roles switches to mode 4, so hideLoading builds the empty-image placeholder row.
     */
    @Override
    public void showRolesSimple(final List<Role> roles) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    List<Role> rootList = new ArrayList<>();
                    rootList.addAll(roles);
                    roleList.clear();
                    roleList.addAll(rootList);
                    if (isSelf && roleList.size() <= 0) {
                        displayMode = 4;
                    }
                    hideLoading();
                    fragment.onShown();
                }
            });
        }
    }

    private void markLoaded() {
        isEndReached = true;
    }

    /**
     * Refreshes the role card fragment only when a listener is set, passing the callback through.
     */
    @Override
    public void onRoleRefresh(Object callback) {
        if (fragmentListener != null) {
            roleCardFragment = fragmentListener.getRoleCard();
            roleCardFragment.refresh(callback);
        }
    }
}
