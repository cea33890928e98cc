/*
 * Shows a player's battle history on a personal home page. It requests a role card and pages of
 * battle records for the first role in roleList, then turns the replies into rows in the inherited
 * itemList. Role-card replies arrive through onResult and battle pages through requestListener.
 * Each handler first drops replies tagged with another role, then updates the shared first
 * RoleModel. The flags isEndReached (role card) and isBottomReached (battle list) must both be set
 * before showEmptyLayout asks the fragment for its first show, and onDataEmpty pages forward using
 * pageCount, offset and canLoadMore.
 */
package com.tencent.gamehelper.ui.personhomepage.battle;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.common.log.TLog;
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
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.smoba.BattleDetailActivity;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleListPresenter extends HomePagePresenter {
    /**
     * Row type given to card items: 6 by default, 7 after showContent, and 6 again after
     * resetContent. Both hideLoading and buildCardItem read it.
     */
    private int viewType = 6;
    public BattleListPresenter(Context context, HomePageBaseFragment fragment){
        super(context,fragment);
    }
    @Override
    public void loadSelf() {
        // Roles are loaded before onDestroy so that it can read the first role's cached card JSON
        // and set its hide flags before the cards load and onReset requests battles for the
        // selected tab.
        loadRoles();
        onDestroy();
        fragment.onResumeFragment();
        loadRoleCards();
        onReset();
    }

    @Override
    public void loadOthers() {
        // On another user's page the role list and hide flags are not refreshed here; only the
        // cards reload and the battle list is requested again.
        fragment.onResumeFragment();
        loadRoleCards();
        onReset();
    }

    @Override
    public void showEmptyLayout() {
        // Removes the footer on every call, but calls onFirstShow only once both the role-card
        // reply (isEndReached) and a battle-list reply (isBottomReached) have arrived, so
        // whichever reply comes second triggers it.
        if(getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    removeLoadMoreFooter();
                    if(isEndReached && isBottomReached){
                        fragment.onFirstShow();
                    }
                }
            });
        }
    }

    @Override
    protected void onDataLoaded() {
        // Full reset that also clears isEndReached, so both replies are awaited again before the
        // first show.
        pageCount = 0;
        isLoadingMore = false;
        isFirstLoad = true;
        isEndReached = false;
        isBottomReached = false;
    }

    /**
     * Like onDataLoaded but keeps isEndReached, so a tab change waits only for a new battle-list
     * reply while an already loaded role card still counts.
     */
    private void resetLoadState(){
        pageCount = 0;
        isLoadingMore = false;
        isFirstLoad = true;
        isBottomReached = false;
    }

    @Override
    protected void onDestroy() {
        // Copies isHideMatch and canHideMatch from the first role's cached card JSON, which
        // onResult stores, into its flags. Any non-zero isHideMatch means hidden, while
        // canHideMatch counts only when it is exactly 1. Missing keys read as 0, so both flags
        // become false. A parse error is printed and the flags keep their values.
        if(roleList!=null && roleList.size()>0){
            RoleModel roleModel = (RoleModel)roleList.get(0);
            try {
                JSONObject jsonObject = new JSONObject(roleModel.roleCardJSon);
                JSONObject jsonData = jsonObject.optJSONObject("data");
                if(jsonData!=null){
                    int info = jsonData.optInt("isHideMatch");
                    roleModel.canMatchHidden = jsonData.optInt("canHideMatch") == 1;
                    roleModel.isMatchHidden = info==0 ? false : true;
                    roleList.set(0,roleModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReset() {
        // Without a fragment, -1 is passed on as the tab.
        int selectTab = -1;
        if(fragment!=null){
            selectTab = fragment.getSelectedTab();
        }
        onPageChanged(selectTab);
    }

    @Override
    public void onPageChanged(final int tabId) {
        if(getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Paging state is reset before the new tab is requested, so pageCount starts
                    // from zero again.
                    resetLoadState();
                    if (roleList != null && roleList.size() > 0) {
                        RoleModel roleModel = (RoleModel) roleList.get(0);
                        if(roleModel != null) {
                            requestPlayGames(roleModel.f_roleId,tabId);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getType() {
        return viewType;
    }

    @Override
    public void showContent() {
        viewType = 7;
    }

    @Override
    public void resetContent() {
        viewType = 6;
    }

    @Override
    public void onPageShown() {
        // Full reset first, then both card loads and the battle request, so the first show waits
        // for fresh replies.
        onDataLoaded();
        loadRoleCards();
        loadRoleCardsPaged();
        onReset();
    }

    @Override
    protected void hideLoading() {
        List items = new ArrayList();
        // When itemList has at least three rows and viewType is not 4, only the first three are
        // kept; for example, ten rows become the first three. Otherwise the list is rebuilt from a
        // card item of the current viewType followed by items of type 21 and 22.
        if (itemList.size() >= 3 && viewType != 4) {
            for (int i = 0; i < 3; i++) {
                items.add(itemList.get(i));
            }
        }else {
            List typeList = null;
            if(viewType == 4) {
                typeList = new ArrayList();
                // For viewType 4 the card item gets a one-element state list holding an empty
                // string instead of null.
                typeList.add("");
            }
            items.add(new HomePageItem(0,viewType, typeList));
            items.add(new HomePageItem(21));
            items.add(new HomePageItem(22));
        }
        itemList.clear();
        itemList.addAll(items);
    }

    @Override
    public void onDetach() {
        // isLoadingMore holds !hasMore from the last battle page, so this runs only after the
        // server reported no further pages. isFirstLoad limits the toast to once per reset, and it
        // shows only if at least one battle entry is listed.
        if(isLoadingMore && isFirstLoad){
            boolean exist = false;
            for(int i=0;i<itemList.size();i++){
                Object item = itemList.get(i);
                if(item instanceof HomePagePlayGameInfo){
                    exist = true;
                    break;
                }
            }
            if(exist){
                isFirstLoad=false;
                removeLoadMoreFooter();
                // The toast reads "No more battle records".
                TGTToast.showToast("没有更多战绩了", 0);
            }
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        if (visibleItemCount > 0 && totalItemCount > 0) {
            ListView listView = (ListView) view;
            // Builds a fresh row view for the first visible position, with no recycled view, only
            // to test its class, so getView runs on every scroll event.
            View itemView = listView.getAdapter().getView(firstVisibleItem,null,view);
            // On battle rows the role listener gets 0, the value of View.VISIBLE, and the tab
            // listener gets View.GONE.
            if (itemView instanceof BaseBattleView) {
                TLog.d("ABC","Battleview");
                if(roleListener != null) {
                    List<Role> roleList = this.getRoleList();
                    if (roleList.size() > 0) {
                        RoleModel roleModel = (RoleModel) roleList.get(0);
                        roleListener.onRoleSelected(roleModel, 0);
                    }
                }
                if(tabListener != null) {
                    tabListener.onPositionChanged(View.GONE);
                }
            }else if(itemView instanceof BaseBattleTitleView || itemView instanceof BaseRoleCardView){
                TLog.d("ABC","battletitleview");
                if(roleListener != null) {
                    List<Role> roleList = this.getRoleList();
                    if (roleList.size() > 0) {
                        RoleModel roleModel = (RoleModel) roleList.get(0);
                        roleListener.onRoleSelected(roleModel, View.GONE);
                    }
                }
            }else if(itemView instanceof BaseHonorView){
                TLog.i("ABC","honorview");
                if(tabListener != null) {
                    tabListener.onPositionChanged(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRoleLoaded(boolean reload,boolean isMatchHidden,long roleId) {
        // Runs only for the user's own page. The hidden flag is applied when roleId matches the
        // first role. With reload it is applied again if the first role is among the roles
        // RoleManager holds for currentIndex, so onShown can run twice in one call.
        if (isSelf) {
            RoleModel defaultRoleModel = null;
            if (roleList.size() > 0) {
                defaultRoleModel = (RoleModel) roleList.get(0);
            }
            if (defaultRoleModel != null && defaultRoleModel.f_roleId == roleId) {
                defaultRoleModel.isMatchHidden = isMatchHidden;
                fragment.onShown();
            }
            if (reload && defaultRoleModel != null) {
                List<Role> roles = RoleManager.getInstance().getRolesByGameId(currentIndex);
                if (roles != null) {
                    for (Role role : roles) {
                        if (defaultRoleModel.f_roleId == role.f_roleId) {
                            defaultRoleModel.isMatchHidden = isMatchHidden;
                            fragment.onShown();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean canRefresh() {
        // True when any type-20 row exists, which is the row showInvisible adds.
        boolean exist = false;
        for(int i=0;i<itemList.size();i++){
            Object item = itemList.get(i);
            if(item!=null && item instanceof HomePageItem){
                HomePageItem homePageItem = (HomePageItem)item;
                if(homePageItem.type == 20){
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    @Override
    public boolean hasMoreItems() {
        // True when any row of type 25 (list end), 26 (load failed) or 9 exists. The loop must
        // break on the first match, because a later non-matching row would overwrite exist.
        boolean exist = false;
        for(int i=0;i<itemList.size();i++){
            Object item = itemList.get(i);
            if(item!=null && item instanceof HomePageItem){
                HomePageItem homePageItem = (HomePageItem)item;
                exist = homePageItem.type == 25
                        ||homePageItem.type == 26
                        ||homePageItem.type == 9;
                if(exist){
                    break;
                }
            }
        }
        return exist;
    }

    @Override
    public void onDataEmpty() {
        // Asks for the next page. If an invisible, end or failure row is shown, only the footer is
        // removed. Otherwise a page is requested only when the last reply did not report the end
        // (isLoadingMore false) and no request is in flight (canLoadMore false).
        if(roleList!=null && roleList.size()>0) {
            boolean canRefresh = canRefresh();
            boolean hasMoreItems = hasMoreItems();
            if(canRefresh || hasMoreItems){
                removeLoadMoreFooter();
            }else{
                if(!isLoadingMore && !canLoadMore){
                    // canLoadMore is set before sending and cleared by requestListener, which
                    // blocks duplicate requests. pageCount names the page asked for: after page 1
                    // this asks for page 2, with offset taken from the last reply's lastTime.
                    canLoadMore = true;
                    pageCount ++;
                    Role roleModel = roleList.get(0);
                    if(roleModel!=null){
                        onLoadPage(roleModel.f_roleId,offset,pageCount);
                    }
                }
            }
        }
    }

    @Override
    public void onResult(final int errType, final int errCode, final String msg, final JSONObject response, final Object tag) {
        if(getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    RoleModel defaultRoleModel = (RoleModel) roleList.get(0);
                    if(defaultRoleModel != null) {

                        // A reply tagged with another role id is dropped, unless the first role is
                        // the default role and the tag is zero or less. A dropped reply never sets
                        // isEndReached.
                        if (tag != null && tag instanceof Long) {
                            long roleId = (Long) tag;
                            if (roleId != defaultRoleModel.f_roleId && (!defaultRoleModel.isDefaultRole || roleId > 0)) {
                                return;
                            }
                        }
                        fragment.onJsonLoaded(response);
                        // This is set before the result is checked, so a failed or empty role card
                        // still lets the first show go ahead once the battle list replies.
                        isEndReached = true;
                        fragment.onPauseFragment();
                        if (errType == 0 && errCode == 0) {
                            // Empty data goes straight to showEmptyLayout and leaves the role
                            // untouched.
                            if (response == null || response.optJSONObject("data") == null || TextUtils.isEmpty(response.toString())) {
                                showEmptyLayout();
                                return;
                            }
                            JSONObject roleObj = response.optJSONObject("data");
                            // For the main role, isMainRole is written into data before the reply
                            // is cached as roleCardJSon, the JSON that onDestroy later reads.
                            if(defaultRoleModel.f_isMainRole){
                                try {
                                    roleObj.put("isMainRole",true);
                                    response.put("data",roleObj);
                                    defaultRoleModel.roleCardJSon = response.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                defaultRoleModel.roleCardJSon = response.toString();
                            }
                            // The reply's roleId is taken only while the role has no positive id,
                            // so a known id is never overwritten.
                            if (defaultRoleModel.f_roleId <= 0) {
                                defaultRoleModel.f_roleId = roleObj.optLong("roleId");
                            }
                            defaultRoleModel.totalMvpNum = roleObj.optString("mvpNum");
                            defaultRoleModel.totalSuperGodNum = roleObj.optString("godNum");
                            defaultRoleModel.f_roleName = roleObj.optString("roleName");
                            defaultRoleModel.f_roleIcon = roleObj.optString("roleIcon");
                            defaultRoleModel.f_serverId = roleObj.optInt("serverId");
                            defaultRoleModel.f_areaName = roleObj.optString("areaName");
                            defaultRoleModel.f_serverName = roleObj.optString("serverName");
                            defaultRoleModel.jobId = roleObj.optInt("job");
                            defaultRoleModel.f_newOriginalRoleId = roleObj.optString("originalRoleId");
                            defaultRoleModel.roleSummary = roleObj.optString("roleSummary");
                            defaultRoleModel.f_roleJob = roleObj.optString("jobName");
                            // When the key is absent, moment keeps its old value instead of
                            // falling back to 0.
                            if(roleObj.has("moment")){
                                defaultRoleModel.moment = roleObj.optInt("moment");
                            }

                            // Each link has a name array of text pieces and a color array of piece
                            // indexes. The pieces are joined, and each piece whose index is listed
                            // gets a color span. Example: name ["Top ", "10", " kills"] with color
                            // [1] gives "Top 10 kills" and a span from 4 to 6.
                            JSONArray arrayLinks = roleObj.optJSONArray("links");
                            if (arrayLinks != null) {
                                List<StyledText> strList = new ArrayList<>();
                                // Reused and cleared for each link. Ints are boxed to Integer both
                                // when added and in contains, so the lookups match.
                                Set colorIndex = new HashSet();
                                for (int i = 0; i < arrayLinks.length(); i++) {
                                    JSONObject link = arrayLinks.optJSONObject(i);
                                    StyledText styledString = new StyledText();
                                    JSONArray colorValues = link.optJSONArray("color");
                                    colorIndex.clear();
                                    for (int j = 0; colorValues != null && j < colorValues.length(); j++) {
                                        colorIndex.add(colorValues.optInt(j));
                                    }

                                    JSONArray textValues = link.optJSONArray("name");
                                    StringBuilder builder = new StringBuilder();
                                    // Holds start and end offsets in pairs, taken before each
                                    // piece is appended.
                                    List<Integer> list = new ArrayList<>();
                                    for (int j = 0; textValues != null && j < textValues.length(); j++) {
                                        String textValue = textValues.optString(j);
                                        if(colorIndex.contains(j)){
                                            list.add(builder.length());
                                            list.add(builder.length() + textValue.length());
                                        }
                                        builder.append(textValue);
                                    }
                                    SpannableString spanString = new SpannableString(builder);
                                    for (int j=0;j<list.size();j+=2){
                                        if(j+1<list.size()) {
                                            spanString.setSpan(new ForegroundColorSpan(-4354999), list.get(j), list.get(j + 1), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//设置文字颜色
                                        }
                                    }
                                    styledString.spannable = spanString;
                                    // suffix carries the link's url.
                                    styledString.suffix = link.optString("url");
                                    strList.add(styledString);
                                }
                                defaultRoleModel.mHonorModelList = strList;
                            }
                            // The updated role is written back and the role rows are redrawn.
                            roleList.set(0, defaultRoleModel);
                            showRolesSimple(roleList);
                        } else {
                            TGTToast.showToast(msg, 0);
                        }

                        // For the default role requested with a non-positive tag, role groups are
                        // refreshed from the fragment's role map, also after an error.
                        if (defaultRoleModel.isDefaultRole && tag != null && tag instanceof Long && (Long) tag <= 0) {
                            updateRoleGroups(fragment.getRoleMap());
                        }
                        showEmptyLayout();
                    }
                }
            });
        }
    }

    @Override
    protected HomePageItem buildCardItem(List<String> stateList, Object cardType) {
        // cardType is ignored; the row type always follows viewType.
        return new HomePageItem(0,viewType,stateList);
    }

    @Override
    protected void onLoadPage(long roleId, int lastTime,int pageCount) {
        // The currently selected tab becomes the play flag.
        onLoadPageFull(roleId,lastTime,pageCount,fragment.getSelectedTab());
    }

    @Override
    protected void onLoadPageFull(long roleId, int lastTime, int pageCount, int playFlag) {
        // Marks a request in flight until requestListener clears it.
        canLoadMore = true;
        HomePageState homePageState = fragment.getPageState();
        // Without a role id the request falls back to the page's target user id; with one, 0 is
        // sent instead.
        long qq = roleId <= 0?homePageState.targetUserId:0l;
        BattleListRequest plrReq = new BattleListRequest(currentIndex,roleId,qq,lastTime,playFlag, 3);
        // The role id tag lets both reply handlers drop replies for a role no longer shown.
        plrReq.setTag(roleId);
        plrReq.setCallback(requestListener);
        NetSceneQueue.getInstance().add(plrReq);
    }

    /**
     * Shrinks the list through hideLoading and appends one type-20 row carrying the invisible
     * status and its description. canRefresh then reports true, which stops onDataEmpty from
     * paging further.
     */
    private void showInvisible(final int inVisible,final String inViDesc){
        if(getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    removeLoadMoreFooter();
                    hideLoading();
                    HomePageItem inVisibleItem = new HomePageItem(20);
                    inVisibleItem.setIndex(inVisible);
                    inVisibleItem.setTitle(inViDesc);
                    itemList.add(inVisibleItem);
                    fragment.onShown();
                }
            });
        }
    }

    private void showListEnd(){
        // Type 25 is one of the rows hasMoreItems looks for, so paging stops once it is shown.
        showErrorState(25);
    }

    private void showLoadFailed(){
        // Type 26 also counts in hasMoreItems, so a failure row likewise stops paging.
        showErrorState(26);
    }

    private OnNetEndListener requestListener = new OnNetEndListener() {
        // Handles battle-list pages. Unlike onResult, this handler is not posted to the handler.
        @Override
        public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject response, final Object tag) {
            RoleModel defaultRoleModel = (RoleModel) roleList.get(0);
            // Uses the same rule as onResult for dropping replies tagged with another role.
            if (tag != null && tag instanceof Long) {
                long roleId = (Long) tag;
                if (roleId != defaultRoleModel.f_roleId && (!defaultRoleModel.isDefaultRole || roleId > 0)) {
                    return;
                }
            }
            // Set for every accepted reply, success or not. watchTip is cleared here and refilled
            // below from this page.
            isBottomReached = true;
            roleStats.watchTip = null;
            if (errType == 0 && errCode == 0) {
                // An accepted reply without data shows the failure row and returns before
                // showEmptyLayout.
                if (defaultRoleModel == null || response == null || response.optJSONObject("data") == null) {
                    showLoadFailed();
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                int info = data.optInt("isHideMatch");
                int showPop = data.optInt("canHideMatch");
                JSONArray array = data.optJSONArray("hideTips");
                // Both tips are read only when at least two entries exist: the first is the open
                // text, the second the close text.
                if (array != null && array.length() > 1) {
                    defaultRoleModel.openTips = array.optString(0);
                    defaultRoleModel.closeTips = array.optString(1);
                }
                defaultRoleModel.canMatchHidden = showPop == 1;
                if (info == 0) {
                    defaultRoleModel.isMatchHidden = false;
                } else {
                    defaultRoleModel.isMatchHidden = true;
                }

                // Win and loss streaks and battle type options are read only from the first page's
                // reply; later pages keep them.
                if(pageCount == 1){
                    defaultRoleModel.straightWin = data.optInt("straightWin");
                    defaultRoleModel.straightLose = data.optInt("straightLose");
                    JSONArray jsonArray = data.optJSONArray("options");
                    if (jsonArray != null) {
                        defaultRoleModel.mBattleTypeOptionsList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject != null) {
                                BattleTypeOption battleTypeOption = new BattleTypeOption();
                                battleTypeOption.key = jsonObject.optInt("key");
                                battleTypeOption.value = jsonObject.optString("value");
                                defaultRoleModel.mBattleTypeOptionsList.add(battleTypeOption);
                            }
                        }
                    }
                }

                roleList.set(0, defaultRoleModel);
                int inVisibleStatus = -1;
                boolean isInvisible = false;
                // Status 1 or 2 means invisible; a missing key or any other value falls through to
                // the battle list.
                if (data.has("invisible")) {
                    inVisibleStatus = data.optInt("invisible");
                    isInvisible = inVisibleStatus == 1 || inVisibleStatus == 2;
                }

                if (isInvisible) {
                    String invisibleDes = data.optString("invisDes");
                    showInvisible(inVisibleStatus, invisibleDes);
                } else {
                    JSONArray playGames = data.optJSONArray("list");
                    boolean hasMore = data.optBoolean("hasMore");

                    // lastTime is kept as the offset onDataEmpty sends for the next page.
                    offset = data.optInt("lastTime");
                    long currentRoleId = defaultRoleModel.f_roleId;
                    // A missing list shows the end row and returns before showEmptyLayout.
                    if (playGames == null) {
                        showListEnd();
                        return;
                    }
                    // The number of matches parsed for this page decides the next step.
                    int count = playGameCache.parseRoleMatches(pageCount, playGames, currentRoleId, currentIndex, mode);
                    canLoadMore = false;
                    if (count == 0) {
                        // An empty page undoes the increment, so the same page number is asked for
                        // again; the end row shows only when nothing was loaded. Example:
                        // pageCount 1 with 0 matches becomes 0 and shows the end row, while
                        // pageCount 3 becomes 2 with no row.
                        pageCount = pageCount > 0 ? pageCount - 1 : 0;
                        if(pageCount == 0){
                            showListEnd();
                        }
                    }else{
                        requestPlayGamesDefault(currentRoleId);
                    }
                    // True means the server reported no more pages; onDataEmpty then stops
                    // requesting, and onDetach may show its toast.
                    isLoadingMore = !hasMore;
                    // The first entry with a non-empty watch string sets the tip.
                    for(int i=0;i<playGames.length();i++){
                        JSONObject playGameObj = playGames.optJSONObject(i);
                        if(playGameObj!=null){
                            String json = playGameObj.optString("watch");
                            if(!TextUtils.isEmpty(json)){
                                roleStats.watchTip = json;
                                break;
                            }
                        }
                    }
                }
            } else {
                // On an error the page number is rolled back and the guard released. The failure
                // row shows only when no page remains counted.
                pageCount = pageCount > 0 ? pageCount - 1 : 0;
                canLoadMore = false;
                if(pageCount == 0){
                    showLoadFailed();
                }
            }
            showEmptyLayout();
        }
    };


    @Override
    public void onItemClick(Object o, AdapterView<?> parent, View view, int position, long id) {
        // Only battle entries with a non-empty detail open the detail screen, using the first
        // role's id and the entry's battle identifiers.
        if (o instanceof HomePagePlayGameInfo) {
            HomePagePlayGameInfo playGameInfo = (HomePagePlayGameInfo) o;
            if (!TextUtils.isEmpty(playGameInfo.detail)) {
                RoleModel roleModel = (RoleModel)roleList.get(0);
                BattleDetailActivity.launch(context, currentIndex, roleModel.f_roleId, playGameInfo.battleServerId, playGameInfo.battleRelayId, playGameInfo.battleId, playGameInfo.battleType);
            }
        }
    }
}
