/*
 * Drives a role section for one game whose two replies fill in the role at index 0. onResult fills
 * that role's card JSON, summary and tab list. onCardCallback fills its equipment and title fields
 * and writes hexagon data into roleStats. Each updates the role only when the reply's role id
 * matches that first role. Paging is switched off: both page loaders and addLoadMoreFooter are
 * empty. roles is loaded once in the constructor from RoleManager and only decides how a viewed
 * role's hexagon is drawn.
 */
package com.tencent.gamehelper.ui.personhomepage.battle;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.DNFTabModel;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.hexagonview.HexagonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnfPresenter extends HomePagePresenter {
    /**
     * Roles held locally for currentIndex; loadFromCache scans it by role id.
     */
    private List<Role> roles = new ArrayList<>();
    /**
     * Set by onTabSelected and reported by isRoleCardReady; nothing here clears it.
     */
    private boolean dataReady;
    /**
     * 3 by default, 4 after showContent; stamped on both placeholder items built in hideLoading.
     */
    private int displayMode = 3;

    public DnfPresenter(Context context, HomePageBaseFragment fragment) {
        super(context, fragment);
        // roles is filled only here, from currentIndex as it stands at construction; later index
        // changes do not reload it.
        loadRolesByGame();
    }

    /**
     * Full load for the owner's page reloads roles before the card loads and onReset; loadOthers
     * skips that and renders the current list directly.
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

    @Override
    public void loadOthers() {
        fragment.onResumeFragment();
        loadRoleCards();
        loadRoleCardsPaged();
        onReset();
        showRolesSimple(getRoleList());
    }

    private void loadRolesByGame() {
        this.roles = RoleManager.getInstance().getRolesByGameId(currentIndex);
    }

    /**
     * Match paging does not apply to this section, so both page loaders do nothing.
     */
    @Override
    protected void onLoadPage(long roleId, int index, int pageCount) {

    }

    @Override
    protected void onLoadPageFull(long roleId, int index, int pageCount, int pageSize) {

    }

    /**
     * Calls onFirstShow with no condition; both reply handlers reach it after each reply they
     * process.
     */
    @Override
    public void showEmptyLayout() {
        fragment.onFirstShow();
    }

    /**
     * The card argument is not used; the item carries only type 17, the mode and the images.
     */
    @Override
    protected HomePageItem buildCardItem(List<String> roleImgs, Object card) {
        return new HomePageItem(17, displayMode, roleImgs);
    }

    @Override
    public void onPageShown() {
        onDataLoaded();
        loadRoleCards();
        loadRoleCardsPaged();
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
     * Resets paging flags and isTopReached, which onCardCallback sets again once a matching reply
     * arrives.
     */
    @Override
    protected void onDataLoaded() {
        pageCount = 0;
        isLoadingMore = false;
        isFirstLoad = true;
        isTopReached = false;
    }

    /**
     * On the handler thread every item is replaced by a single type-31 item; the local list
     * shadows the field, so the field is reached through DnfPresenter.this.
     */
    @Override
    protected void showEmptyState() {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    removeLoadMoreFooter();
                    List<HomePageItem> itemList = new ArrayList<>();
                    itemList.add(new HomePageItem(31));
                    DnfPresenter.this.itemList.clear();
                    DnfPresenter.this.itemList.addAll(itemList);
                    fragment.onShown();
                }
            });
        }
    }

    @Override
    public void onTabSelected() {
        dataReady = true;
    }

    @Override
    public boolean isRoleCardReady() {
        return dataReady;
    }

    /**
     * Keeps three rows: fewer than three items, or mode 4, yields a type-17 card and a type-24
     * item, the card getting a one-empty-string image list in mode 4 and null otherwise. Example:
     * four items in mode 3 keep the first three.
     */
    @Override
    protected void hideLoading() {
        List items = new ArrayList<>();
        if (this.itemList.size() < 3 || displayMode == 4) {
            List<String> imgs = null;
            if (displayMode == 4) {
                imgs = new ArrayList<>();
                imgs.add("");
            }
            items.add(new HomePageItem(17, displayMode, imgs));
            items.add(new HomePageItem(24, displayMode));
        } else {
            for (int i = 0; i < 3; i++) {
                items.add(this.itemList.get(i));
            }
        }
        this.itemList.clear();
        this.itemList.addAll(items);
    }

    @Override
    public void onResult(int retCode, int errCode, String errMsg, final JSONObject jsonObject, final Object data) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.bindData(jsonObject);
                    fragment.onPauseFragment();
                    showEmptyLayout();
                    if (retCode == 0 && errCode == 0) {
                        // The first role is read before the data checks, and the response is
                        // applied only when data.roleId equals that role's id, so a reply for any
                        // other role leaves it untouched.
                        RoleModel role = (RoleModel) roleList.get(0);
                        if (jsonObject != null && jsonObject.optJSONObject("data") != null && !TextUtils.isEmpty(jsonObject.toString())) {
                            JSONObject roleInfo = jsonObject.optJSONObject("data");
                            long roleId = JsonUtils.optLong(roleInfo, "roleId");
                            if (role.f_roleId == roleId) {
                                if (role.f_isMainRole) {
                                    //如果是主角色
                                    try {
                                        // The flag is put into the response's own data object, so
                                        // jsonObject itself now carries it as well as
                                        // roleCardJSon.
                                        roleInfo.put("isMainRole", true);
                                        jsonObject.put("data", roleInfo);
                                        role.roleCardJSon = jsonObject.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    role.roleCardJSon = jsonObject.toString();
                                }
                                role.roleSummary = roleInfo.optString("roleSummary");
                                // Tabs become DNFTabModel entries with name from "name" and key
                                // from "id"; non-object entries are skipped, and the role's tab
                                // list is replaced only when at least one was parsed, so an empty
                                // or missing array keeps the earlier tabs.
                                JSONArray tabs = roleInfo.optJSONArray("tabs");
                                if (tabs != null) {
                                    List<DNFTabModel> list = new ArrayList<>();
                                    for (int i = 0; i < tabs.length(); i++) {
                                        JSONObject jsonItem = tabs.optJSONObject(i);
                                        if (jsonItem != null) {
                                            DNFTabModel tabModel = new DNFTabModel();
                                            tabModel.name = jsonItem.optString("name");
                                            tabModel.key = jsonItem.optString("id");
                                            list.add(tabModel);
                                        }
                                    }
                                    if (list.size() > 0) {
                                        role.mDNFTabModelList = list;
                                    }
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

    @Override
    public void onCardCallback(int retCode, final int errCode, final String errMsg, final JSONObject jsonObject, final Object data) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The requested role id arrives in data as a Long; anything else leaves roleId
                    // at 0.
                    long roleId = 0;
                    if (data != null && data instanceof Long) {
                        roleId = (long)data;
                    }
                    RoleModel role = (RoleModel) roleList.get(0);
                    // A missing first role or a different id drops the reply entirely, including
                    // the showEmptyLayout call at the end.
                    if (role == null || role.f_roleId != roleId) return;
                    isTopReached = true;
                    if (retCode == 0 && errCode == 0) {
                        if (jsonObject == null || jsonObject.optJSONObject("data") == null) {
                            return;
                        }
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The owner's page always draws the single-hexagon layout. For another
                        // user's page, a role also found in roles is drawn the same way; any other
                        // role gets the two-set layout.
                        if (isSelf) {
                            applyHexagonAttributes(data, true);
                        } else {
                            boolean isCacheRole = loadFromCache(role.f_roleId);
                            if (isCacheRole) {
                                applyHexagonAttributes(data, true);
                            } else {
                                applyHexagonAttributes(data, false);
                            }

                        }
                        // Missing keys become empty strings through optString and overwrite
                        // earlier values.
                        role.equipment = data.optString("weaponName");
                        role.equipQuality = data.optString("weaponQuality");
                        role.title = data.optString("titleName");
                        role.titleQuality = data.optString("titleQuality");
                        role.weekGrade = data.optString("weekVal");
                        role.powerDesc = data.optString("weekText");
                        role.weekRate = data.optString("weekRate");
                        role.equipmentEnhance = data.optString("weaponEnhance");
                        // extraData keeps the whole response so the failure branch below can
                        // redraw the hexagon from it.
                        String str = jsonObject.toString();
                        if (!TextUtils.isEmpty(str)) {
                            role.extraData = str;
                            roleList.set(0, role);
                            fragment.onShown();
                        }
                    } else {
                        // On failure for the owner's page, the last stored response is reparsed
                        // and its data drawn again; a parse error is only logged. The error toast
                        // shows in every failure case.
                        if (isSelf) {
                            try {
                                if (!TextUtils.isEmpty(role.extraData)) {
                                    JSONObject json = new JSONObject(role.extraData);
                                    JSONObject data = json.optJSONObject("data");
                                    applyHexagonAttributes(data, true);
                                    fragment.onShown();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        TGTToast.showToast(errMsg, 0);
                    }
                    showEmptyLayout();
                }
            });
        }
    }

    /**
     * Missing ab values read as 0 through optInt, and a null data leaves roleStats unchanged. With
     * isSelf, only avatar is set, from ab1 to ab6 in the yellow-to-red pair. Otherwise avatarFrame
     * takes ab1 to ab6 in the lighter yellow pair and avatar takes myAb1 to myAb6 in the
     * yellow-to-red pair. The parameter shadows the isSelf field, so callers decide the layout.
     */
    private void applyHexagonAttributes(JSONObject data, boolean isSelf) {
        if (data != null) {
            int ab1 = data.optInt("ab1");
            int ab2 = data.optInt("ab2");
            int ab3 = data.optInt("ab3");
            int ab4 = data.optInt("ab4");
            int ab5 = data.optInt("ab5");
            int ab6 = data.optInt("ab6");
            if (isSelf) {
                roleStats.avatar = new HexagonData(ab1, ab2, ab3, ab4, ab5, ab6, new int[]{
                        AppInitializer.getInstance().getContext().getResources().getColor(R.color.dnf_gradient_yellow_color),
                        AppInitializer.getInstance().getContext().getResources().getColor(R.color.dnf_gradient_red_color)
                });
            } else {
                roleStats.avatarFrame = new HexagonData(ab1, ab2, ab3, ab4, ab5, ab6, new int[]{
                        AppInitializer.getInstance().getContext().getResources().getColor(R.color.dnf_gradient_light_yellow_color),
                        AppInitializer.getInstance().getContext().getResources().getColor(R.color.dnf_gradient_bright_yellow_color)
                });
                int myAb1 = data.optInt("myAb1");
                int myAb2 = data.optInt("myAb2");
                int myAb3 = data.optInt("myAb3");
                int myAb4 = data.optInt("myAb4");
                int myAb5 = data.optInt("myAb5");
                int myAb6 = data.optInt("myAb6");
                roleStats.avatar = new HexagonData(myAb1, myAb2, myAb3, myAb4, myAb5, myAb6, new int[]{
                        AppInitializer.getInstance().getContext().getResources().getColor(R.color.dnf_gradient_yellow_color),
                        AppInitializer.getInstance().getContext().getResources().getColor(R.color.dnf_gradient_red_color)
                });
            }
        }
    }

    /**
     * Linear scan of roles; true on the first matching id, false when none match or the list is
     * empty.
     */
    private boolean loadFromCache(long roleId) {
        boolean isCacheRole = false;
        for (Role r : roles) {
            if (r.f_roleId == roleId) {
                isCacheRole = true;
                break;
            }
        }
        return isCacheRole;
    }

    /**
     * Left empty so no load-more footer is ever added for this section.
     */
    @Override
    public void addLoadMoreFooter() {
    }
}
