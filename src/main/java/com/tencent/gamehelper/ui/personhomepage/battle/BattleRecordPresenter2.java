/*
 * Presenter for the battle-record tab of a home page: it fetches a role card, a card summary and
 * pages of battle entries, copies their fields onto the first RoleModel in roleList, and rebuilds
 * itemList with header, battle, invisible, no-more or error items. Entry points (loadSelf,
 * loadOthers, onPageShown) load cards and then call onReset, which posts the first battle request.
 * onDataEmpty asks for later pages, using offset and pageCount. The flags isEndReached,
 * isTopReached and isBottomReached are set by onResult, onCardCallback and netCallback.
 * showEmptyLayout calls fragment.onFirstShow only once all three are true.
 */
package com.tencent.gamehelper.ui.personhomepage.battle;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.BattleListRequest;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.BattleTypeOption;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.data.StyledText;
import com.tencent.gamehelper.utils.CardReporter;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 战绩页面
 */
public class BattleRecordPresenter2 extends HomePagePresenter {

    /**
     * Column count for the card header item, returned by getType and passed to each HomePageItem
     * of type 0; showContent sets it to 4 and resetContent to 3, and hideLoading rebuilds its
     * header whenever it is 4.
     */
    private int spanCount = 6;

    /**
     * Listener for every BattleListRequest queued by onLoadPage and onLoadPageFull; the request's
     * extra holds the role id it was sent for.
     */
    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int cmdId, int resultType, String errorMsg, JSONObject responseJSON, Object extra) {
            RoleModel role = (RoleModel) roleList.get(0);
            // A response whose extra is a Long that differs from the current role's id is dropped,
            // so a late page for a previously shown role cannot overwrite the current one.
            if (extra == null || !(extra instanceof Long) || ((Long)extra).longValue() == role.f_roleId) {
                // Setting these first means even a failed response counts toward showEmptyLayout
                // and lets onDataEmpty start another page; watchTip is cleared so it only ever
                // comes from this response.
                isBottomReached = true;
                canLoadMore = false;
                roleStats.watchTip = null;

                if (cmdId == 0 && resultType == 0) {
                    if (role == null || responseJSON == null || responseJSON.optJSONObject("data") == null) {
                        showErrorItem();
                        return;
                    }
                    JSONObject dataObj = responseJSON.optJSONObject("data");
                    int isHideMatch = dataObj.optInt("isHideMatch");
                    int canHideMatch = dataObj.optInt("canHideMatch");
                    JSONArray hideTipsArray = dataObj.optJSONArray("hideTips");
                    // Tips need at least two entries, index 0 for open and index 1 for close; with
                    // fewer entries the role keeps its earlier tips.
                    if (hideTipsArray != null && hideTipsArray.length() > 1) {
                        role.openTips = hideTipsArray.optString(0);
                        role.closeTips = hideTipsArray.optString(1);
                    }
                    // Only a value of exactly 1 allows hiding, while any non-zero isHideMatch
                    // marks matches hidden; a missing key reads as 0 for both.
                    role.canMatchHidden = canHideMatch == 1;
                    if (isHideMatch == 0) {
                        role.isMatchHidden = false;
                    } else {
                        role.isMatchHidden = true;
                    }

                    // Streaks and the battle-type options are read only while pageCount is 1, so
                    // later pages leave them unchanged.
                    if (pageCount == 1) {
                        role.straightWin = dataObj.optInt("straightWin");
                        role.straightLose = dataObj.optInt("straightLose");

                        JSONArray optionsArray = dataObj.optJSONArray("options");
                        if (optionsArray != null) {
                            // The options list is replaced rather than appended to, and entries
                            // that are not JSON objects are skipped.
                            role.mBattleTypeOptionsList = new ArrayList<>();
                            for (int i = 0; i < optionsArray.length(); i++) {
                                JSONObject obj = optionsArray.optJSONObject(i);
                                if (obj != null) {
                                    BattleTypeOption option = new BattleTypeOption();
                                    option.key = obj.optInt("key");
                                    option.value = obj.optString("value");
                                    role.mBattleTypeOptionsList.add(option);
                                }
                            }
                        }
                    }

                    roleList.set(0, role);

                    // Only an "invisible" value of 1 or 2 hides the list; any other value, or no
                    // key, takes the list path below with invisibleType left at -1.
                    boolean invisible = false;
                    int invisibleType = -1;
                    if (dataObj.has("invisible")) {
                        invisibleType = dataObj.optInt("invisible");
                        invisible = invisibleType == 1 || invisibleType == 2;
                    }
                    if (invisible) {
                        String invisibleDes = dataObj.optString("invisDes");
                        addInvisibleItem(invisibleType, invisibleDes);
                    } else {
                        JSONArray list = dataObj.optJSONArray("list");
                        boolean hasMore = dataObj.optBoolean("hasMore");
                        // lastTime becomes the offset that onDataEmpty passes with the next page
                        // request.
                        offset = dataObj.optInt("lastTime");
                        long roleId = role.f_roleId;
                        // This early return skips showEmptyLayout for this response.
                        if(list == null) {
                            showNoMoreItem();
                            return;
                        }
                        // When parsing returns 0 the page counter is rolled back, for example 2 to
                        // 1, and the no-more item is added only once it reaches 0; any other
                        // result calls requestPlayGamesDefault for the same role.
                        int ret = playGameCache.parseRoleMatches(pageCount, list, roleId, currentIndex);
                        canLoadMore = false;
                        if (ret == 0) {
                            pageCount = pageCount > 0 ? pageCount - 1 : 0;
                            if (pageCount == 0) {
                                showNoMoreItem();
                            }
                        } else {
                            requestPlayGamesDefault(roleId);
                        }

                        // isLoadingMore becomes true when the server reports no further pages;
                        // onDataEmpty then stops paging and onDetach may show its one-time toast.
                        isLoadingMore = !hasMore;

                        // The first entry with a non-empty "watch" string supplies
                        // roleStats.watchTip; null entries and empty strings are skipped.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.optJSONObject(i);
                            if (obj == null) {
                                continue;
                            }
                            String watch = obj.optString("watch");
                            if (TextUtils.isEmpty(watch)) {
                                continue;
                            }
                            roleStats.watchTip = watch;
                            break;
                        }
                    }
                } else {
                    // On a failed request the page counter is rolled back and never goes below 0.
                    // The error item appears only when the count returns to 0, so a failed later
                    // page leaves the entries already shown.
                    pageCount = pageCount > 0 ? pageCount - 1 : 0;
                    if (pageCount == 0) {
                        showErrorItem();
                    }
                }
                showEmptyLayout();
            }
        }
    };

    public BattleRecordPresenter2(Context context, HomePageBaseFragment fragment) {
        super(context, fragment);
    }

    /**
     * The steps run in this order: roles are loaded, onDestroy copies the hide settings from the
     * stored role card JSON, cards are requested, and onReset posts the first battle request.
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

    @Override
    public void showEmptyLayout() {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    removeLoadMoreFooter();
                    if (isEndReached && isTopReached && isBottomReached) {
                        fragment.onFirstShow();
                    }
                }
            });
        }
    }

    @Override
    public int getType() {
        return spanCount;
    }

    @Override
    public void showContent() {
        spanCount = 4;
    }

    @Override
    public void resetContent() {
        spanCount = 3;
    }

    @Override
    protected void onDataLoaded() {
        pageCount = 0;
        isLoadingMore = false;
        isFirstLoad = true;
        isEndReached = false;
        isTopReached = false;
        isBottomReached = false;
    }

    /**
     * Same as onDataLoaded except that isEndReached and isTopReached are kept, so card responses
     * already received still count toward onFirstShow.
     */
    private void resetLoadingState() {
        pageCount = 0;
        isLoadingMore = false;
        isFirstLoad = true;
        isBottomReached = false;
    }

    /**
     * 从角色卡片数据中读取隐藏战绩的设置。
     */
    @Override
    protected void onDestroy() {
        // Does nothing when there is no role; malformed card JSON is printed and the role is left
        // unchanged.
        if (roleList != null && roleList.size() > 0) {
            RoleModel role = (RoleModel) roleList.get(0);
            try {
                JSONObject roleObj = new JSONObject(role.roleCardJSon);
                JSONObject dataObj = roleObj.optJSONObject("data");
                if(dataObj != null) {
                    int isHideMatch = dataObj.optInt("isHideMatch");
                    int canHideMatch = dataObj.optInt("canHideMatch");
                    role.canMatchHidden = canHideMatch == 1;
                    if (isHideMatch == 0) {
                        role.isMatchHidden = false;
                    } else {
                        role.isMatchHidden = true;
                    }
                    roleList.set(0, role);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReset() {
        // Does nothing without a handler. The posted task resets paging and then asks for the
        // first role's matches with offset 0.
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    resetLoadingState();
                    if(roleList == null || roleList.size() <= 0) {
                        return;
                    }
                    RoleModel role = (RoleModel) roleList.get(0);
                    if (role!= null) {
                        requestPlayGames(role.f_roleId, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onPageShown() {
        onDataLoaded();
        loadRoleCards();
        loadRoleCardsPaged();
        onReset();
    }

    /**
     * 没有更多战绩时，若列表中已有战绩，则只在第一次提示
     */
    @Override
    public void onDetach() {
        // Requires that the server has reported no further pages and that no toast has been shown
        // since the last reset. The toast appears only when at least one battle entry is listed.
        if (isLoadingMore && isFirstLoad) {
            boolean flag = false;
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i) instanceof HomePagePlayGameInfo) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                isFirstLoad = false;
                removeLoadMoreFooter();
                TGTToast.showToast("没有更多战绩了",0);
            }
        }
    }

    @Override
    public void onRoleLoaded(boolean refresh, boolean isMatchHidden, long roleId) {
        if (!isSelf) {
            return;
        }
        RoleModel role = null;
        if (this.roleList.size() > 0) {
            role = (RoleModel) this.roleList.get(0);
        }
        if (role != null && role.f_roleId == roleId) {
            role.isMatchHidden = isMatchHidden;
            fragment.onShown();
        }

        if (refresh && role != null) {
            List<Role> roles = RoleManager.getInstance().getRolesByGameId(currentIndex);
            if (roles == null) {
                return;
            }
            for (Role r : roles) {
                if (role.f_roleId == r.f_roleId) {
                    role.isMatchHidden = isMatchHidden;
                    fragment.onShown();
                    return;
                }
            }
        }
    }

    @Override
    public boolean canRefresh() {
        boolean flag = false;
        for (int i = 0; i < itemList.size(); i++) {
            Object obj = itemList.get(i);
            if (obj == null || !(obj instanceof HomePageItem)) {
                continue;
            }
            int type = ((HomePageItem) obj).type;
            if (type == 20) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public boolean hasMoreItems() {
        boolean flag = false;
        for (int i = 0; i < itemList.size(); i++) {
            Object obj = itemList.get(i);
            if (obj == null || !(obj instanceof HomePageItem)) {
                continue;
            }
            int type = ((HomePageItem) obj).type;
            if (type == 10 ||
                    type == 11 ||
                    type == 9) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onDataEmpty() {
        if (roleList == null || roleList.size() <= 0) {
            return;
        }
        boolean canRefresh = canRefresh();
        boolean hasMoreItems = hasMoreItems();
        if (canRefresh || hasMoreItems) {
            this.removeLoadMoreFooter();
            return;
        }
        if (isLoadingMore) {
            return;
        }
        if (this.canLoadMore) {
            return;
        }
        canLoadMore = true;
        pageCount++;
        Role role = roleList.get(0);
        if (role != null) {
            onLoadPage(role.f_roleId, offset, pageCount);
        }
    }

    @Override
    public void onResult(int code, int subCode, String errMsg, final JSONObject json, final Object tag) {
        if (getHandler() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                RoleModel role = (RoleModel) roleList.get(0);
                if (role == null) {
                    return;
                }
                if (tag != null && (tag instanceof Long) && ((Long)tag).longValue() != role.f_roleId) {
                    return;
                }
                fragment.onJsonLoaded(json);

                isEndReached = true;
                if (isTopReached) {
                    fragment.onPauseFragment();
                }
                if (code == 0 && subCode == 0) {
                    boolean isSuccess = true;
                    if (json == null || json.optJSONObject("data") == null || TextUtils.isEmpty(json.toString())) {
                        isSuccess = false;
                    } else {
                        JSONObject roleObj = json.optJSONObject("data");
                        // For the main role, "isMainRole": true is written into data before the
                        // JSON is stored, so later readers of roleCardJSon see it.
                        if (role.f_isMainRole) {
                            try {
                                roleObj.put("isMainRole", true);
                                json.put("data", roleObj);
                                role.roleCardJSon = json.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            role.roleCardJSon = json.toString();
                        }
                        // The id from the response is used only when the role has none yet,
                        // meaning a value of 0 or below.
                        if (role.f_roleId <= 0) {
                            role.f_roleId = roleObj.optLong("roleId");
                        }
                        role.totalMvpNum = roleObj.optString("mvpNum");
                        role.totalSuperGodNum = roleObj.optString("godNum");
                        role.f_roleName = roleObj.optString("roleName");
                        role.f_roleIcon = roleObj.optString("roleIcon");
                        role.f_serverId = roleObj.optInt("serverId");
                        role.f_areaName = roleObj.optString("areaName");
                        role.f_serverName = roleObj.optString("serverName");
                        role.jobId = roleObj.optInt("job");
                        role.f_newOriginalRoleId = roleObj.optString("originalRoleId");
                        role.roleSummary = roleObj.optString("roleSummary");
                        role.f_roleJob = roleObj.optString("jobName");
                        // moment is overwritten only when the key exists, so a card summary value
                        // already stored is kept.
                        if(roleObj.has("moment")) {
                            role.moment = roleObj.optInt("moment");
                        }
                        // Each link concatenates its "name" segments. Segments whose index appears
                        // in "color" get a start/end pair in colors. For example, names
                        // ["A","BC","D"] with color [1] give "ABCD" with one span from 1 to 3.
                        JSONArray linksArray = roleObj.optJSONArray("links");
                        if (linksArray != null) {
                            List<StyledText> honorModelList = new ArrayList<>();
                            Set<Integer> colorSet = new HashSet<>();
                            for (int i = 0; i < linksArray.length(); i++) {
                                JSONObject linksObj = linksArray.optJSONObject(i);
                                StyledText honorModel = new StyledText();
                                JSONArray colorArray = linksObj.optJSONArray("color");
                                // The set is reused across links, so it is cleared before each
                                // link's indexes are collected.
                                colorSet.clear();
                                for (int j = 0; colorArray != null && j < colorArray.length(); j++) {
                                    colorSet.add(colorArray.optInt(j));
                                }
                                JSONArray nameArray = linksObj.optJSONArray("name");
                                StringBuilder builder = new StringBuilder();
                                List<Integer> colors = new ArrayList<>();
                                for (int j = 0; nameArray != null && j < nameArray.length(); j++) {
                                    String name = nameArray.optString(j);
                                    if (colorSet.contains(j)) {
                                        colors.add(builder.length());
                                        colors.add(builder.length() + name.length());
                                    }
                                    builder.append(name);
                                }
                                //设置name颜色
                                SpannableString spannableString = new SpannableString(builder);
                                // Offsets are always added in start/end pairs, so stepping by 2
                                // visits each highlighted segment once.
                                for (int j = 0; j < colors.size(); j += 2) {
                                    if (j + 1 < colors.size()) {
                                        spannableString.setSpan(
                                                new ForegroundColorSpan(0xFFBD8C49), colors.get(j), colors.get(j + 1),
                                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    }
                                }
                                honorModel.spannable = spannableString;
                                honorModel.suffix = linksObj.optString("url");
                                honorModelList.add(honorModel);
                            }
                            role.mHonorModelList = honorModelList;
                        }
                    }
                    // The role list is refreshed only when the response had usable data; a success
                    // code with empty data shows nothing and no toast.
                    if (isSuccess) {
                        roleList.set(0, role);
                        showRolesSimple(roleList);
                    }
                } else {
                    TGTToast.showToast(errMsg, 0);
                }
                // Runs on both success and failure, so isEndReached, set above, is always
                // considered.
                showEmptyLayout();
            }
        });
    }

    @Override
    public void onCardCallback(int cmdId, int resultType, String errorMsg, JSONObject responseJSON, Object extra) {

        if (getHandler() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                isTopReached = true;
                if (isEndReached) {
                    fragment.onPauseFragment();
                }
                if (cmdId == 0 && resultType == 0) {
                    boolean isSuccess = true;
                    RoleModel role = (RoleModel) roleList.get(0);
                    if (responseJSON == null || responseJSON.optJSONObject("data") == null) {
                        isSuccess = false;
                    } else {
                        JSONObject dataObj = responseJSON.optJSONObject("data");
                        role.heroNum = dataObj.optString("heroNum");
                        role.totalHeroNum = dataObj.optString("totalHeroNum");
                        role.skinNum = dataObj.optString("skinNum");
                        role.totalSkinNum = dataObj.optString("totalSkinNum");
                        role.moment = dataObj.optInt("moment");
                        String jsonStr = responseJSON.toString();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            role.extraData = jsonStr;
                        } else {
                            isSuccess = false;
                        }
                    }

                    if (isSuccess) {
                        roleList.set(0, role);
                        // Tabs 3 and 5 are made visible only after a successful summary.
                        fragment.setVisibleTabs(3, 5);
                    }
                } else {
                    TGTToast.showToast(errorMsg, 0);
                }

                showEmptyLayout();
            }
        });
    }

    @Override
    protected void hideLoading() {
        List<Object> showList = new ArrayList<>();
        if (itemList.size() >= 3 && spanCount != 4) {
            for (int i = 0; i < 3; i++) {
                showList.add(itemList.get(i));
            }
        } else {
            List<String> tabNames = null;
            if (spanCount == 4) {
                tabNames = new ArrayList<>();
                tabNames.add("");
            }
            showList.add(new HomePageItem(0, spanCount, tabNames));
            showList.add(new HomePageItem(3));
            showList.add(new HomePageItem(5));
        }
        itemList.clear();
        itemList.addAll(showList);
    }

    @Override
    protected HomePageItem buildCardItem(List<String> labels, Object data) {
        return new HomePageItem(0, spanCount, labels);
    }

    @Override
    protected void onLoadPage(long roleId, int offset, int pageCount) {
        canLoadMore = true;
        BattleListRequest request = new BattleListRequest(currentIndex, roleId, offset, 3);
        request.setExtra(roleId);
        request.setOnNetEndListener(netCallback);
        NetSceneQueue.getInstance().addScene(request);
    }

    @Override
    protected void onLoadPageFull(long roleId, int offset, int pageCount, int columnType) {
        canLoadMore = true;
        HomePageState pageState = fragment.getPageState();
        long friendRoleId = roleId <= 0 ? pageState.targetUserId : 0;
        BattleListRequest request = new BattleListRequest(currentIndex, roleId, friendRoleId, offset, columnType, 3);
        request.setExtra(roleId);
        request.setOnNetEndListener(netCallback);
        NetSceneQueue.getInstance().addScene(request);
    }

    private void addInvisibleItem(final int invisibleType, final String invisibleDes) {
        // Posted to the handler. Trimming to the header items first means the invisible item
        // replaces any battle entries, and its presence makes canRefresh true, which stops further
        // paging.
        if (getHandler() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                removeLoadMoreFooter();
                hideLoading();
                HomePageItem item = new HomePageItem(20);
                item.setIndex(invisibleType);
                item.setTitle(invisibleDes);
                itemList.add(item);

                fragment.onShown();
            }
        });
    }

    private void showNoMoreItem() {
        // Type 10 is one of the codes hasMoreItems looks for, so paging stops once this is shown.
        showErrorState(10);
    }

    private void showErrorItem() {
        // Type 11 is also checked by hasMoreItems, so paging stops after an error item.
        showErrorState(11);
    }

    @Override
    public void onItemClick(Object data, AdapterView<?> adapter, View view, int position, long id) {
        if (data instanceof HomePagePlayGameInfo) {
            HomePagePlayGameInfo playGameInfo = (HomePagePlayGameInfo) data;
            if (!TextUtils.isEmpty(playGameInfo.detail)) {
                String roleCardJSon = ((RoleModel)roleList.get(0)).roleCardJSon;
                try {
                    JSONObject roleObj = new JSONObject(roleCardJSon);
                    if (isSelf) {
                        CardReporter.openOwnCard(currentIndex, roleObj, playGameInfo.detail);
                    } else {
                        CardReporter.openOthersCard(roleObj, playGameInfo.detail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
