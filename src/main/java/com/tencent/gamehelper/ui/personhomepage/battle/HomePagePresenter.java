/*
 * Base presenter for a person home page list: it keeps the roles being shown, the adapter rows and
 * role lists grouped by index, asks RoleListModel for role cards and details, and turns results
 * into rows. UI changes from showRoles, requestPlayGames and the empty and error states are posted
 * on the app handler, and are skipped once the fragment is gone. The trailing type 8 row serves as
 * a load-more footer that is added and removed around each page load. Subclasses, picked by create
 * from a content type, supply page loading, the card row, reset and loading indicators.
 */
package com.tencent.gamehelper.ui.personhomepage.battle;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.entity.PlaceholderEntity;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.contact.ContactCache;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.data.RoleInfo;
import com.tencent.gamehelper.ui.personhomepage.model.RoleListModel;
import com.tencent.gamehelper.ui.personhomepage.view.commonview.BaseRoleCardFragment;
import com.tencent.gamehelper.ui.rolecard.RoleCardCallback;
import com.tencent.gamehelper.ui.rolecard.RoleCardListener;
import com.tencent.gamehelper.utils.CardReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomePagePresenter implements RoleCardListener {
    protected Context context;
    protected HomePageBaseFragment fragment;
    /**
     * Index 0 is the role the page shows; onRoleSelected and makeFirst swap a chosen role into
     * that slot.
     */
    protected List<Role> roleList = new ArrayList();
    /**
     * Rows for the adapter: row 0 is replaced by the role card in updateRoleCardJson, and a
     * trailing type 8 item is the load-more footer.
     */
    protected List<Object> itemList = new ArrayList();
    /**
     * Role lists keyed by currentIndex, used when roleList is empty.
     */
    protected SparseArray<List<Role>> roleGroups = new SparseArray<>();
    protected RoleCardCallback roleCardCallback;
    protected RoleInfo roleStats = new RoleInfo();
    protected HomePageBaseFragment.ContentCallback tabListener;
    protected HomePageBaseFragment.HomePageCallback roleListener;
    protected HomePageBaseFragment.RoleCardProvider fragmentListener;
    protected RoleListModel model;
    protected BaseRoleCardFragment roleCardFragment;
    /**
     * Both ids stay -1 until setupRoles supplies them.
     */
    protected long userId = -1;
    protected long targetUserId = -1;
    /**
     * Set to 1 by reload and to 2 by makeFirst; loadRoleCards uses a placeholder role only in mode
     * 2.
     */
    protected int mode = 1;
    protected boolean isSelf = true;
    protected boolean isEndReached;
    protected boolean pagingEnabled = true;
    protected boolean isFirstLoad = true;
    protected boolean useCache;
    protected boolean isLoadingMore;
    protected boolean isTopReached;
    /**
     * Read and written through isBusy and setBusy; requestPlayGames shows cached rows only while
     * it is false.
     */
    protected boolean canLoadMore;
    protected boolean hexagonDrawn;
    /**
     * Zero until the first requestPlayGames run; resetState sets it back to zero.
     */
    protected int pageCount;
    protected int currentIndex;
    protected int offset;
    protected long currentRoleId;
    protected boolean isBottomReached;
    protected ContactCache<HomePagePlayGameInfo> playGameCache;

    public HomePagePresenter(Context context, HomePageBaseFragment fragment) {
        // Creates the play game cache before any other setup, so requestPlayGames and
        // loadFromCache can use it.
        getContactCache();
        this.context = context;
        this.fragment = fragment;
        this.model = new RoleListModel(this);
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        // With no current account role the id is 0.
        this.currentRoleId = currentRole != null ? currentRole.f_roleId : 0;
    }

    public void setFragmentListener(HomePageBaseFragment.RoleCardProvider fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public void setRoleListener(HomePageBaseFragment.HomePageCallback roleListener) {
        this.roleListener = roleListener;
    }

    public void setTabListener(HomePageBaseFragment.ContentCallback tabListener) {
        this.tabListener = tabListener;
    }

    public Handler getHandler() {
        // Null once the fragment is gone; every poster checks this and then does nothing.
        if (this.fragment == null) {
            return null;
        }
        return AppInitializer.getInstance().getHandler();
    }

    public BaseRoleCardFragment getRoleCardFragment() {
        if (this.fragmentListener == null) {
            return null;
        }
        return this.fragmentListener.getRoleCard();
    }

    public void reload() {
        switchMode(1);
    }

    /**
     * Clears the content, stops scrolling and pauses the fragment before handing the load to
     * loadSelf or loadOthers, which do nothing here and are filled in by subclasses.
     */
    public void switchMode(int mode) {
        this.mode = mode;
        resetContent();
        this.fragment.setScrollable(false);
        this.fragment.onPauseFragment();
        if (this.isSelf) {
            loadSelf();
        } else {
            loadOthers();
        }
    }

    public void loadSelf() {
    }

    public void loadOthers() {
    }

    public void setupRoles(long userId, long targetUserId, int index, SparseArray<List<Role>> groups) {
        this.userId = userId;
        this.targetUserId = targetUserId;
        this.currentIndex = index;
        this.roleGroups = groups;
        // For example userId 5 and targetUserId 5 mark the page as the user's own; any other pair
        // marks it as someone else's.
        this.isSelf = this.userId == this.targetUserId;
    }

    public void updateRoleGroups(SparseArray<List<Role>> sparseArray) {
        if (sparseArray != null) {
            this.roleGroups = sparseArray;
            List<Role> list = this.roleGroups.get(this.currentIndex);
            if (list != null && list.size() > 0) {
                // Keep the current first role and take the rest from the new group.
                List<Role> arrayList = new ArrayList<>();
                // Needs roleList to hold at least one role. For example roleList [A, B, C] with a
                // new group [X, Y, Z] becomes [A, Y, Z].
                arrayList.add(this.roleList.get(0));
                int i = 1;
                while (i < list.size()) {
                    arrayList.add(list.get(i));
                    i++;
                }
                this.roleList.clear();
                this.roleList.addAll(arrayList);
            }
        }
    }

    public void loadRoles() {
        List<Role> roleModels;
        // With no roles yet, the list comes from roleGroups when useCache is set, otherwise from
        // the model; the model fills the cards before the roles are copied in, and an empty source
        // leaves roleList empty.
        if (this.roleList == null || this.roleList.size() <= 0) {
            if (this.useCache) {
                roleModels = this.roleGroups.get(this.currentIndex);
            } else {
                roleModels = this.model.getRoleModels(this.currentIndex);
            }
            if (roleModels != null && roleModels.size() > 0) {
                this.model.fillRoleCard(roleModels, this.currentIndex);
                this.roleList.clear();
                this.roleList.addAll(roleModels);
                return;
            }
            return;
        }
        // When roles are already known, only their cards are filled.
        this.model.fillRoleCard(this.roleList, this.currentIndex);
    }

    public void onPageShown() {
    }

    public void onItemClick(Object item, AdapterView<?> parent, View view, int position, long id) {
        if (item instanceof HomePagePlayGameInfo) {
            HomePagePlayGameInfo homePagePlayGameInfo = (HomePagePlayGameInfo) item;
            if (!TextUtils.isEmpty(homePagePlayGameInfo.detail)) {
                // The report uses the card JSON of the first role; malformed JSON is printed and
                // nothing is reported.
                String roleCardJSon = ((RoleModel) this.roleList.get(0)).roleCardJSon;
                try {
                    JSONObject jSONObject = new JSONObject(roleCardJSon);
                    if (this.isSelf) {
                        // Reports for the user's own page also pass the current index.
                        CardReporter.openOwnCard(this.currentIndex, jSONObject, homePagePlayGameInfo.detail);
                    } else {
                        CardReporter.openOthersCard(jSONObject, homePagePlayGameInfo.detail);
                    }
                } catch (JSONException e) {
                    // The failure is only printed, so the click has no further effect.
                    e.printStackTrace();
                }
            }
        }
    }

    public void onDetach() {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onRoleLoaded(boolean success, boolean refresh, long roleId) {
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isLoadingMore() {
        return this.isLoadingMore;
    }

    public boolean isTopReached() {
        return this.isTopReached;
    }

    public boolean isHexagonDrawn() {
        return this.hexagonDrawn;
    }

    public void setHexagonDrawn(boolean hexagonDrawn) {
        this.hexagonDrawn = hexagonDrawn;
    }

    public boolean isBusy() {
        return this.canLoadMore;
    }

    public void setBusy(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public boolean canRefresh() {
        return false;
    }

    public boolean hasMoreItems() {
        return false;
    }

    public void onRoleRefresh(Object data) {
        // The refresh indicator stops in every case.
        this.fragment.stopRefreshing();
        // Sorting works on a copy so the old first role can still be compared against the sorted
        // result.
        List<Role> arrayList = new ArrayList<>();
        arrayList.addAll(this.roleList);
        // With no roles, rows are cleared and the page reloads from scratch.
        if (arrayList.size() <= 0) {
            onDataLoaded();
            this.itemList.clear();
            reload();
            return;
        }
        List<Role> sortRoles = this.model.sortRoles(arrayList, this.currentIndex);
        if (sortRoles != null && sortRoles.size() > 0) {
            Role role = sortRoles.get(0);
            Role role2 = this.roleList.get(0);
            if (role2 != null && role != null) {
                // If sorting leaves the same role on top, the roles are just shown again without a
                // reload.
                if (role.f_roleId == role2.f_roleId) {
                    showRolesSimple(sortRoles);
                    return;
                }
                // A new top role replaces the whole list and reloads in mode 1.
                this.roleList.clear();
                this.roleList.addAll(sortRoles);
                onDataLoaded();
                reload();
            }
        }
    }

    public void loadRoleCards() {
        if (this.roleList != null && this.roleList.size() > 0) {
            // Known roles are sent straight to the card request with the current index and current
            // role id.
            this.model.requestRoleCard(this.roleList, this.currentIndex, this.currentRoleId, 4);
        } else if (this.roleGroups.size() <= 0) {
            if (this.mode == 2) {
                // No roles known yet: request the card with a placeholder default role.
                ArrayList arrayList = new ArrayList();
                RoleModel roleModel = new RoleModel();
                // The placeholder's role id 0 is also sent as the target role id of the request.
                roleModel.f_roleId = 0;
                roleModel.f_isMainRole = true;
                roleModel.isDefaultRole = true;
                arrayList.add(roleModel);
                this.roleList.clear();
                this.roleList.addAll(arrayList);
                this.model.requestRoleCardForUser(this.currentIndex, this.currentRoleId, roleModel.f_roleId, this.userId);
                return;
            }
            List<Role> arrayList2 = new ArrayList<>();
            showRolesSimple(arrayList2);
            markEnd();
            showEmptyLayout();
        } else {
            // roleGroups not empty: the group for currentIndex fills roleList, or an empty group
            // shows the empty layout.
            List<Role> list2 = this.roleGroups.get(this.currentIndex);
            if (list2 == null || list2.size() <= 0) {
                showRolesSimple(this.roleList);
                markEnd();
                showEmptyLayout();
                return;
            }
            this.roleList.clear();
            this.roleList.addAll(list2);
            this.model.requestRoleCard(this.roleList, this.currentIndex, this.currentRoleId, 4);
        }
    }

    /**
     * Works like loadRoleCards but asks for role details for targetUserId, and with no roles and
     * no groups always shows the empty layout, whatever the mode.
     */
    public void loadRoleCardsPaged() {
        List<Role> list = null;
        if (this.roleList == null || this.roleList.size() <= 0) {
            if (this.roleGroups.size() <= 0) {
                List<Role> arrayList = new ArrayList<>();
                showRolesSimple(arrayList);
                markEnd();
                showEmptyLayout();
                return;
            }
            list = this.roleGroups.get(this.currentIndex);
            if (list == null || list.size() <= 0) {
                showRolesSimple(this.roleList);
                markEnd();
                showEmptyLayout();
                return;
            }
            this.roleList.clear();
            this.roleList.addAll(list);
        }
        this.model.requestRoleDetail(this.roleList, this.currentIndex, this.targetUserId);
    }

    // Moves the role at position + 1 to the front and reloads the page.
    @Override
    public void onRoleSelected(Object item, int position) {
        if (item instanceof PlaceholderEntity) {
            // A placeholder row opens account management instead of switching roles.
            this.fragment.openAccountManager();
        } else if (this.roleList != null && this.roleList.size() > 0) {
            this.fragment.stopRefreshing();
            // position counts from the second role, so position 0 means roleList[1]. It is a swap:
            // [A, B, C] with position 1 becomes [C, B, A].
            RoleModel roleModel = (RoleModel) this.roleList.get(position + 1);
            RoleModel roleModel2 = (RoleModel) this.roleList.get(0);
            this.roleList.set(position + 1, roleModel2);
            this.roleList.set(0, roleModel);
            HomePageState pageState = this.fragment.getPageState();
            // The page state keeps the chosen role id.
            pageState.roleId = roleModel.f_roleId;
            this.fragment.setPageState(pageState);
            onDataLoaded();
            reload();
        }
    }

    /**
     * Unlike onRoleSelected, position is a direct index and the page reloads in mode 2; position 0
     * does nothing. For example [A, B, C] with position 2 becomes [C, B, A].
     */
    public void makeFirst(int position) {
        if (position != 0 && this.roleList != null && this.roleList.size() > 0) {
            this.fragment.stopRefreshing();
            RoleModel roleModel = (RoleModel) this.roleList.get(position);
            RoleModel roleModel2 = (RoleModel) this.roleList.get(0);
            this.roleList.set(position, roleModel2);
            this.roleList.set(0, roleModel);
            HomePageState pageState = this.fragment.getPageState();
            pageState.roleId = roleModel.f_roleId;
            this.fragment.setPageState(pageState);
            onDataLoaded();
            switchMode(2);
        }
    }

    public void onReset() {
    }

    public void onPageChanged(int page) {
    }

    public List<Role> getRoleList() {
        return this.roleList;
    }

    public void setRoleList(List<Role> list) {
        this.roleList = list;
    }

    public void clearRoleList() {
        this.roleList.clear();
    }

    public RoleInfo getRoleStats() {
        // Each call rewrites roleId with userId and ownerId with currentRoleId on the same shared
        // object.
        this.roleStats.roleId = this.userId;
        this.roleStats.ownerId = this.currentRoleId;
        return this.roleStats;
    }

    public List<Object> getItemList() {
        return this.itemList;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Scans the rows and stops at the first HomePagePlayGameInfo; an empty list gives false.
     */
    public boolean hasGameInfo() {
        boolean found = false;
        int size = this.itemList.size();
        int i = 0;
        while (true) {
            if (i < size) {
                if (this.itemList.get(i) instanceof HomePagePlayGameInfo) {
                    found = true;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        return found;
    }

    public void onDataEmpty() {
    }

    /**
     * Puts paging back to the first load, then lets subclasses reset through onReset.
     */
    public void resetState() {
        this.isFirstLoad = true;
        this.pageCount = 0;
        this.isLoadingMore = false;
        onReset();
    }

    public ContactCache<HomePagePlayGameInfo> getContactCache() {
        // The lock is the ContactCache class, so creation is serialized across all presenters,
        // while each presenter still gets its own cache.
        synchronized (ContactCache.class) {
            if (this.playGameCache == null) {
                this.playGameCache = new ContactCache<>();
            }
        }
        return this.playGameCache;
    }

    /**
     * Everything runs on the handler; with no handler the request is dropped.
     */
    protected void requestPlayGames(final long roleId, final int hotPlayTabId) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                public void run() {
                    // Any footer is removed first, and the branches below add one back where more
                    // rows can follow.
                    HomePagePresenter.this.removeLoadMoreFooter();
                    // Past the first page or while loading more, this runs once no page request
                    // is on its way (canLoadMore false): it shows the cached items, or error state
                    // 10 when there are none.
                    if (HomePagePresenter.this.pageCount != 0 || HomePagePresenter.this.isLoadingMore) {
                        if (!HomePagePresenter.this.canLoadMore) {
                            HomePagePresenter.this.hideLoading();
                            List<HomePagePlayGameInfo> list = HomePagePresenter.this.playGameCache.getItems();
                            if (list == null || list.size() <= 0) {
                                HomePagePresenter.this.showErrorState(10);
                                return;
                            }
                            HomePagePresenter.this.itemList.addAll(HomePagePresenter.this.playGameCache.getItems());
                            HomePagePresenter.this.fragment.onShown();
                            return;
                        }
                        return;
                    }
                    // First page only: pageCount becomes 1 and a full page load starts at offset
                    // 0, page 1.
                    HomePagePresenter.this.pageCount++;
                    HomePagePresenter.this.isLoadingMore = false;
                    // An empty fragment just starts the load without showing cached rows or a
                    // footer.
                    if (HomePagePresenter.this.fragment.isEmpty()) {
                        HomePagePresenter.this.onLoadPageFull(roleId, 0, HomePagePresenter.this.pageCount, hotPlayTabId);
                        return;
                    }
                    HomePagePresenter.this.hideLoading();
                    if (HomePagePresenter.this.isSelf) {
                        // The user's own page shows cached matches first; someone else's page
                        // shows only the footer while loading.
                        HomePagePresenter.this.loadFromCache(roleId);
                    } else {
                        HomePagePresenter.this.addLoadMoreFooter();
                    }
                    HomePagePresenter.this.onLoadPageFull(roleId, 0, HomePagePresenter.this.pageCount, hotPlayTabId);
                    HomePagePresenter.this.fragment.onShown();
                }
            });
        }
    }

    protected void requestPlayGamesDefault(long roleId) {
        requestPlayGames(roleId, this.fragment.getSelectedTab());
    }

    private void loadFromCache(long roleId) {
        // Loads cached matches for this role and index; none cached adds the footer, otherwise
        // they are appended.
        this.playGameCache.loadMatchItems(roleId, this.currentIndex);
        List<HomePagePlayGameInfo> list = this.playGameCache.getMatchItems();
        if (list == null || list.size() <= 0) {
            addLoadMoreFooter();
        } else {
            this.itemList.addAll(this.playGameCache.getMatchItems());
        }
    }

    protected void markEnd() {
        // Sets the bottom, top and end flags together.
        this.isBottomReached = true;
        this.isTopReached = true;
        this.isEndReached = true;
    }

    protected void onDataLoaded() {
    }

    public void addLoadMoreFooter() {
        // A footer is added only when rows already exist and the type is neither 4 nor 7. Because
        // the last row is checked, [card] becomes [card, footer] and a second call changes
        // nothing.
        if (this.itemList != null && this.itemList.size() > 0 && getType() != 4 && getType() != 7) {
            Object obj = this.itemList.get(this.itemList.size() - 1);
            if (!(obj instanceof HomePageItem) || ((HomePageItem) obj).type != 8) {
                HomePageItem homePageItem = new HomePageItem(8);
                this.itemList.add(homePageItem);
                this.fragment.onShown();
            }
        }
    }

    /** True when the list ends with the type 8 load-more footer. */
    public boolean isFooterShown() {
        // An empty or null list gives false.
        if (this.itemList == null || this.itemList.isEmpty()) {
            return false;
        }
        Object obj = this.itemList.get(this.itemList.size() - 1);
        return obj instanceof HomePageItem && ((HomePageItem) obj).type == 8;
    }

    public void removeLoadMoreFooter() {
        // Only a footer in the last position is removed, and the view is refreshed only then.
        if (this.itemList != null && this.itemList.size() != 0) {
            Object obj = this.itemList.get(this.itemList.size() - 1);
            if ((obj instanceof HomePageItem) && ((HomePageItem) obj).type == 8) {
                this.itemList.remove(obj);
                this.fragment.onShown();
            }
        }
    }

    public void showRoles(final List<Role> roleList, final Object extra) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                public void run() {
                    // The input is copied before roleList is cleared, since callers such as
                    // loadRoleCards may pass roleList itself and clearing first would empty it.
                    List<Role> arrayList = new ArrayList<>();
                    arrayList.addAll(roleList);
                    HomePagePresenter.this.roleList.clear();
                    HomePagePresenter.this.roleList.addAll(arrayList);
                    // On someone else's page, an empty group for currentIndex shows the empty
                    // state even when roles were passed.
                    if (!HomePagePresenter.this.isSelf) {
                        List<Role> list = HomePagePresenter.this.roleGroups.get(HomePagePresenter.this.currentIndex);
                        if (list == null || list.size() <= 0) {
                            HomePagePresenter.this.fragment.onPauseFragment();
                            HomePagePresenter.this.showContent();
                            HomePagePresenter.this.showEmptyState();
                            return;
                        }
                    }
                    // Others always go on to the card update; on the user's own page this needs at
                    // least one role, otherwise the empty state shows.
                    if (!HomePagePresenter.this.isSelf || HomePagePresenter.this.roleList.size() > 0) {
                        HomePagePresenter.this.updateRoleCardJson(extra);
                        return;
                    }
                    HomePagePresenter.this.fragment.onPauseFragment();
                    HomePagePresenter.this.showContent();
                    HomePagePresenter.this.showEmptyState();
                }
            });
        }
    }

    public void showRolesSimple(List<Role> roleList) {
        showRoles(roleList, null);
    }

    public void updateRoleCardJson(Object extra) {
        // Reads the first role, so roleList must not be empty.
        RoleModel roleModel = (RoleModel) this.roleList.get(0);
        if (roleModel != null) {
            if (this.roleListener != null) {
                this.roleListener.onRoleLoaded(roleModel);
            }
            ArrayList<String> arrayList = new ArrayList<>();
            // Builds one card JSON string per non-null role, in list order.
            for (Role role : this.roleList) {
                RoleModel roleModel2 = (RoleModel) role;
                if (roleModel2 != null) {
                    // Roles without a card get a minimal one built from their basic fields.
                    if (TextUtils.isEmpty(roleModel2.roleCardJSon)) {
                        // The built card has the form {"data": {"roleName", "roleIcon", "roleId"}}
                        // and is stored back on the role, so later calls reuse it.
                        JSONObject jSONObject = new JSONObject();
                        JSONObject jSONObject2 = new JSONObject();
                        try {
                            jSONObject.put("roleName", roleModel2.f_roleName);
                            jSONObject.put("roleIcon", roleModel2.f_roleIcon);
                            jSONObject.put("roleId", roleModel2.f_roleId);
                            jSONObject2.put("data", jSONObject);
                            roleModel2.roleCardJSon = jSONObject2.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    arrayList.add(roleModel2.roleCardJSon);
                }
            }
            // Content is reset before the card row is placed; the card only shows if a row still
            // sits at index 0 afterwards.
            resetContent();
            if (this.itemList.size() <= 0) {
                hideLoading();
            }
            if (this.itemList.size() > 0) {
                HomePageItem buildCardItem = buildCardItem(arrayList, extra);
                // A null card item leaves row 0 unchanged.
                if (buildCardItem != null) {
                    this.itemList.set(0, buildCardItem);
                    this.fragment.onShown();
                }
            }
        }
    }

    public void onTabSelected() {
    }

    public boolean isRoleCardReady() {
        return false;
    }

    /**
     * Posted on the handler: any footer is removed, loading hidden, and a type 10 row appended.
     */
    protected void showEmptyState() {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                public void run() {
                    HomePagePresenter.this.removeLoadMoreFooter();
                    HomePagePresenter.this.hideLoading();
                    HomePagePresenter.this.itemList.add(new HomePageItem(10));
                    HomePagePresenter.this.fragment.onShown();
                }
            });
        }
    }

    /**
     * Same as the empty state, but the appended row uses the given type; requestPlayGames passes
     * 10 when the cache is empty.
     */
    protected void showErrorState(final int errorType) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                public void run() {
                    HomePagePresenter.this.removeLoadMoreFooter();
                    HomePagePresenter.this.hideLoading();
                    HomePagePresenter.this.itemList.add(new HomePageItem(errorType));
                    HomePagePresenter.this.fragment.onShown();
                }
            });
        }
    }

    public void setRoleCardCallback(RoleCardCallback roleCardCallback) {
        this.roleCardCallback = roleCardCallback;
    }

    protected void onDestroy() {
    }

    public static HomePagePresenter create(Context context, int contentType, HomePageBaseFragment fragment) {
        // Uses mode 1, so content type 20001 gets BattleRecordPresenter2.
        return create(context, contentType, fragment, 1);
    }

    // Picks the presenter for the content type; for 20001 the mode chooses between two presenters.
    public static HomePagePresenter create(Context context, int contentType, HomePageBaseFragment fragment, int mode) {
        // Content type 20001 gives BattleRecordPresenter2 in mode 1 and BattleListPresenter
        // otherwise; 10012, 20003 and 10014 each have their own presenter, and every other type
        // gets RoleListPresenter.
        return contentType == 20001 ? mode == 1 ? new BattleRecordPresenter2(context, fragment) : new BattleListPresenter(context, fragment) : contentType == 10012 ? new GameRecordPresenter(context, fragment) : contentType == 20003 ? new BattleRecordPresenter(context, fragment) : contentType == 10014 ? new DnfPresenter(context, fragment) : new RoleListPresenter(context, fragment);
    }

    public void onCardCallback(int errMode, int errCode, String errMsg, JSONObject responseObject, Object data) {
    }

    public abstract void onResult(int errMode, int errCode, String errMsg, JSONObject responseObject, Object data);

    public abstract void showEmptyLayout();

    /**
     * Called before empty, error or cached rows are shown, and in updateRoleCardJson when there
     * are no rows.
     */
    protected abstract void hideLoading();

    protected abstract void onLoadPage(long roleId, int offset, int page);

    /**
     * requestPlayGames calls this with offset 0 and the current pageCount.
     */
    protected abstract void onLoadPageFull(long roleId, int offset, int page, int tabId);

    /**
     * May return null, which leaves row 0 as it was.
     */
    protected abstract HomePageItem buildCardItem(List<String> roleCardJsons, Object extra);

    /**
     * Types 4 and 7 never get a load-more footer.
     */
    public abstract int getType();

    public abstract void showContent();

    /**
     * Called on every mode switch and before the card row is placed.
     */
    public abstract void resetContent();

    public void onStart() {
    }

    public void onStop() {
    }

    public void onLoadResult(long roleId, int type) {
    }
}
