/*
 * Drives a battle-record section of a home page. It pages the first role's match list through a
 * CfmMatchListScene handled by netCallback, requests play-game data through
 * requestPlayGamesDefault, and trims the shared item list to two display rows. onResult sets
 * isEndReached and netCallback sets isBottomReached, and the empty layout shows only after both
 * have run. Paging state (pageCount, canLoadMore, isLoadingMore, isFirstLoad) is reset by
 * onDataLoaded and advanced by onDataEmpty. netCallback rolls pageCount back when a page is empty
 * or the request fails.
 */
package com.tencent.gamehelper.ui.personhomepage.battle;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.CfmMatchListScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleRecordPresenter extends HomePagePresenter {
    /**
     * Returned by getType and stamped on every card item built here; 3 by default, 4 after
     * showContent.
     */
    private int displayMode = 3;

    public BattleRecordPresenter(Context context, HomePageBaseFragment fragment) {
        super(context, fragment);
    }

    /**
     * Full load for the owner's page: reloads roles first, then runs the same card loads and
     * onReset that loadOthers runs, ending with a play-game request for the first role.
     */
    @Override
    public void loadSelf() {
        loadRoles();
        onDestroy();
        fragment.onResumeFragment();
        loadRoleCards();
        loadRoleCardsPaged();
        onReset();
    }

    /**
     * For another user's page the role list is not reloaded; after the card loads and onReset the
     * current role list is rendered directly.
     */
    @Override
    public void loadOthers() {
        fragment.onResumeFragment();
        loadRoleCards();
        loadRoleCardsPaged();
        onReset();
        showRolesSimple(getRoleList());
    }

    /**
     * Delegates with pageSize -1; onLoadPageFull passes only roleId and pageCount into the scene,
     * so index and pageSize have no effect here.
     */
    @Override
    protected void onLoadPage(long roleId, int index, int pageCount) {
        onLoadPageFull(roleId, index, pageCount, -1);
    }

    @Override
    protected void onLoadPageFull(long roleId, int index, int pageCount, int pageSize) {
        // canLoadMore set true marks a request in flight; netCallback clears it, and onDataEmpty
        // starts no new page while it stays true.
        canLoadMore = true;
        CfmMatchListScene scene = new CfmMatchListScene(roleId, pageCount);
        scene.setCallback(netCallback);
        NetSceneQueue.getInstance().addScene(scene);
    }

    /**
     * Fires onFirstShow only after both the card reply (isEndReached, set in onResult) and the
     * match-list reply (isBottomReached, set in netCallback) have arrived, in either order.
     */
    @Override
    public void showEmptyLayout() {
        if (isEndReached && isBottomReached) {
            fragment.onFirstShow();
        }
    }

    @Override
    protected HomePageItem buildCardItem(List<String> roleImgs, Object card) {
        return new HomePageItem(13, displayMode, roleImgs, card);
    }

    /**
     * Cuts the shared list down to two rows. With fewer than two items, or in mode 4, it becomes a
     * type-13 card plus a type-16 item; in mode 4 the card gets a one-element image list holding
     * an empty string, otherwise a null list. Example: five items in mode 3 keep only the first
     * two.
     */
    @Override
    protected void hideLoading() {
        List items = new ArrayList<>();
        if (itemList.size() < 2 || displayMode == 4) {
            List<String> imgs = null;
            if (displayMode == 4) {
                imgs = new ArrayList<>();
                imgs.add("");
            }
            items.add(new HomePageItem(13, displayMode, imgs));
            items.add(new HomePageItem(16));
        } else {
            for (int i = 0; i < 2; i++) {
                items.add(itemList.get(i));
            }
        }
        itemList.clear();
        itemList.addAll(items);
    }

    /**
     * Requests play-game data for the role at index 0 only when the list is non-empty and that
     * entry is non-null; the entry is cast to RoleModel.
     */
    @Override
    public void onReset() {
        if (roleList != null && roleList.size() > 0) {
            RoleModel role = (RoleModel) roleList.get(0);
            if (role != null) {
                requestPlayGamesDefault(role.f_roleId);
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
        displayMode = 3;
    }

    /**
     * Resets paging state before reloading cards, so a re-shown page starts again from page 0.
     */
    @Override
    public void onPageShown() {
        onDataLoaded();
        loadRoleCards();
        onReset();
    }

    @Override
    protected void onDataLoaded() {
        pageCount = 0;
        isLoadingMore = false;
        isFirstLoad = true;
        isEndReached = false;
        isBottomReached = false;
    }

    @Override
    public void onDetach() {
        // netCallback sets isLoadingMore to !hasMore, so this runs once the server reports no
        // further pages and the notice has not been shown since the last reset.
        if (isLoadingMore && isFirstLoad) {
            boolean isHaveData = false;
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i) instanceof HomePagePlayGameInfo) {
                    isHaveData = true;
                    break;
                }
            }
            // The notice appears only if a match row is in the list; clearing isFirstLoad keeps it
            // from repeating until onDataLoaded sets it again.
            if (isHaveData) {
                isFirstLoad = false;
                removeLoadMoreFooter();
                TGTToast.showToast("\u6ca1\u6709\u66f4\u591a\u6218\u7ee9\u4e86", 0);
            }
        }
    }

    @Override
    public void onDataEmpty() {
        // Starts the next page only when more remain (isLoadingMore false) and no request is
        // pending (canLoadMore false); canLoadMore is set first so a repeat call before the reply
        // is ignored. Example: pageCount 1 becomes 2 and page 2 is requested for the first role.
        if (!isLoadingMore && !canLoadMore) {
            canLoadMore = true;
            pageCount++;
            Role role = roleList.get(0);
            if (role != null) {
                onLoadPage(role.f_roleId, offset, pageCount);
            }
        }
    }

    @Override
    public void onResult(int retCode, int errCode, String errMsg, JSONObject jsonObject, final Object data) {
        // All work is posted to the handler; with no handler the reply is dropped and isEndReached
        // stays unset.
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.bindData(jsonObject);
                    isEndReached = true;
                    fragment.onPauseFragment();
                    showEmptyLayout();
                    if (retCode == 0 && errCode == 0) {
                        // On success with a data object, the first role's summary and card JSON
                        // are updated and the list re-rendered; any failure code only shows errMsg
                        // as a toast.
                        if (jsonObject != null && jsonObject.optJSONObject("data") != null) {
                            RoleModel role = (RoleModel) roleList.get(0);
                            JSONObject json = null;
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                role.roleSummary = data.optString("roleSummary");
                            }
                            String str = jsonObject.toString();
                            if (!TextUtils.isEmpty(str)) {
                                if (role.f_isMainRole) {
                                    //如果是主角色
                                    try {
                                        // Reparsing the string gives a separate object, so the
                                        // isMainRole flag goes into the copy saved in roleCardJSon
                                        // while jsonObject is left unchanged; if this throws,
                                        // roleCardJSon keeps its previous value.
                                        json = new JSONObject(str);
                                        JSONObject temp = json.getJSONObject("data");
                                        temp.put("isMainRole", true);
                                        json.put("data", temp);
                                        role.roleCardJSon = json.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    role.roleCardJSon = str;
                                }
                                roleList.set(0, role);
                                showRolesSimple(roleList);
                            }
                        }
                    } else {
                        TGTToast.showToast(errMsg, 0);
                    }
                }
            });
        }
    }

    /**
     * Sets isBottomReached and clears canLoadMore before anything else, so the empty-layout check
     * and the next onDataEmpty see the request as finished whatever the outcome.
     */
    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int retCode, int errCode, String errMsg, JSONObject jsonObject, Object data) {
            isBottomReached = true;
            canLoadMore = false;
            showEmptyLayout();
            removeLoadMoreFooter();
            if (retCode == 0 && errCode == 0) {
                if (jsonObject == null || jsonObject.optJSONObject("data") == null) {
                    showErrorState(11);
                } else {
                    // Only the first page's full response is kept on the first role as extraData.
                    if (pageCount == 1) {
                        RoleModel role = (RoleModel) roleList.get(0);
                        role.extraData = jsonObject.toString();
                        roleList.set(0, role);
                    }
                    JSONObject res = jsonObject.optJSONObject("data");
                    JSONArray jsonArray = res.optJSONArray("list");
                    boolean hasMore = res.optBoolean("hasMore");
                    Role role = roleList.get(0);
                    if (role == null) {
                        showErrorState(11);
                        return;
                    }
                    long roleId = role.f_roleId;
                    if (jsonArray == null) {
                        showErrorState(10);
                        return;
                    }
                    // parseRoleMatches stores this page in playGameCache and returns how many
                    // matches it parsed.
                    int size = playGameCache.parseRoleMatches(pageCount, jsonArray, roleId, currentIndex);
                    canLoadMore = false;
                    if (size == 0) {
                        // An empty page undoes the increment without going below zero; error state
                        // 10 shows only if that leaves page 0. Example: an empty page 3 gives
                        // pageCount 2 and the rows already shown stay.
                        pageCount = pageCount > 0 ? pageCount - 1 : 0;
                        if (pageCount == 0) {
                            showErrorState(10);
                        }
                    } else {
                        requestPlayGamesDefault(roleId);
                    }
                    // true means no further pages: onDataEmpty stops requesting and onDetach may
                    // show the no-more notice.
                    isLoadingMore = !hasMore;
                }
            } else {
                // A failed request rolls back the same way; error state 11 shows only at page 0,
                // e.g. a failing page 1 drops to 0.
                pageCount = pageCount > 0 ? pageCount - 1 : 0;
                if (pageCount == 0) {
                    showErrorState(11);
                }
            }
        }
    };
}
