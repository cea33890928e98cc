/*
 * Base class for the home page fragments: when its view is created it builds a presenter, fills
 * the presenter's HomePageState with target and self user ids, scene and entry flag, then
 * classifies the page as self, app friend, blacklist or stranger and reports stats for two of
 * those. Most other methods are empty hooks or fixed defaults that subclasses may override. The
 * rest delegate to host or presenter and return an empty or zero value when that reference is
 * null. The nested interfaces describe callbacks between the page, its header, content and role
 * card.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.moment.model.StyleInfo;
import com.tencent.gamehelper.ui.personhomepage.data.BattleTypeOption;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.data.RoleInfo;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter2;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenterImpl;
import com.tencent.gamehelper.ui.personhomepage.view.commonview.BaseRoleCardFragment;
import com.tencent.gamehelper.ui.rolecard.RoleCardCallback;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人主页相关Fragment的基类
 */
public abstract class HomePageBaseFragment extends BaseContentFragment implements
        View.OnClickListener, HomePageActivity.BackPressHandler, RoleCardCallback {

    /**
     * Role-card presenter; while null, each method that uses it does nothing or returns an empty
     * list, 0, a new RoleInfo or false.
     */
    protected HomePagePresenter host;
    protected BattleTypeOption selectedTab;
    protected HomePageState pageState;
    protected HomePageType pageType;
    /**
     * Created in initPage; owns the pageState object below.
     */
    protected HomePagePresenter2 presenter;
    /**
     * Kept in step with setUserVisibleHint and read by isVisibleToUser.
     */
    protected boolean visibleToUser;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, so a recreated view gets a new presenter and a new state.
        initPage();
    }

    public void initPage() {
        presenter = new HomePagePresenterImpl(this);
        // pageState is the presenter's own object, so the writes below change the presenter's
        // state.
        pageState = presenter.getPageState();
        Bundle args = this.getArguments();
        if (args != null) {
            pageState.enterFromBottom = args.getBoolean("is_enter_from_bottom", false);
        }
        // Needs an attached activity; the extra is the one
        // HomePageActivity.startHomePageWithIntent puts.
        long homePageUserId = getActivity().getIntent().getLongExtra("personal_homepage_user_id", 0);
        pageState.targetUserId = homePageUserId;
        String userId = "";
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (accountInfo != null) {
            userId = accountInfo.userId;
        }
        // selfUserId keeps its default when there is no account or its id is empty.
        if (!TextUtils.isEmpty(userId)) {
            pageState.selfUserId = JsonUtils.parseLong(userId);
        }
        // 0 means the page belongs to the signed-in user. Example: no extra and self id 1001 gives
        // target 1001, and the page becomes MYSELF.
        if (homePageUserId == 0) {
            homePageUserId = pageState.selfUserId;
            pageState.targetUserId = homePageUserId;
        }
        // Must run after pageState is assigned, since initScene writes into it.
        initScene();

        // 判断是否是好友
        boolean isFriend = AppFriendShipManager.getInstance().isAppFriend(homePageUserId, pageState.selfUserId);
        // 判断是否是黑名单
        boolean isBlackList = AppFriendShipManager.getInstance().isAppBlacklist(homePageUserId, pageState.selfUserId);
        // 判断是否是自己的主页
        if (homePageUserId == pageState.selfUserId) {
            // The order sets precedence: one's own page first, then an app friend wins over a
            // blacklist entry.
            pageType = HomePageType.MYSELF;
        } else if (isFriend) {
            pageType = HomePageType.APPFRIEND;
        } else if (isBlackList) {
            pageType = HomePageType.BLACKLIST;
        } else {
            pageType = HomePageType.STRANGER;
        }

        // Only MYSELF and STRANGER pages are reported; friend and blacklist pages send nothing.
        if (pageType == HomePageType.MYSELF) {
            StatReporter.reportSelfHomePage();
        } else if (pageType == HomePageType.STRANGER) {
            StatReporter.reportStrangerHomePage("" + homePageUserId);
        }
    }



    public void initScene() {
        int scene = getActivity().getIntent().getIntExtra("scene", 0);
        // Scene 1 is turned into 0 whenever a game id is set; every other value is kept.
        if (scene == 1 && AppConfig.gameId > 0) {
            scene = 0;
        }
        pageState.scene = scene;


    }

    public void onPageReset() {

    }

    /** Loads the page again from the start (the subclasses' first load too). */
    public void reload() {

    }

    public void scrollToTop() {

    }

    /** Ends the pull-to-refresh spinner, if the page has one. */
    public void stopRefreshing() {

    }

    /** The game shown changed: the page's background follows it. */
    public void onHeaderShown() {

    }

    /**
     * Default 0; subclasses may return a real margin.
     */
    public int getMarginWidth() {
        return 0;
    }

    /** Public here: the page's views and presenters show and hide the page's progress. */
    @Override
    public void showProgress(String message) {
        super.showProgress(message);
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
    }

    public void setCollapsed(boolean isCollapsed) {

    }

    public void onMomentChanged(StyleInfo styleInfo) {

    }

    /**
     * Default false: no further data to load.
     */
    public boolean hasMoreData() {
        return false;
    }

    /**
     * Gives presenters and views the manager for fragments nested inside this page.
     */
    public FragmentManager getChildManager() {
        return getChildFragmentManager();
    }

    /**
     * 打开账号管理界面
     */
    public void openAccountManager() {
        Intent intent = new Intent(getActivity(), AccountManageActivity2.class);
        // Reads pageState, so initPage must have run first.
        intent.putExtra("current_gameId", pageState.gameId);
        getActivity().startActivity(intent);
        StatReporter.reportAccountManage(pageState.gameId);
    }

    /**
     * Callbacks that push a HomePageState into a view and read back its progress.
     */
    public interface ViewCallback {
        void bindPageState(HomePageState homePageState);

        void onKeywordSet(String replace);

        void setSelectedFlag(boolean b);

        float getProgress();
    }

    /**
     * Callbacks from the content area: play state, tab, data count, position, title and scroll
     * ratio.
     */
    public interface ContentCallback {
        void onStateChanged(boolean isSurroundPlaying, int winRate);

        void onMomentSelected(StyleInfo momentId);

        void setTitleText(CharSequence title);

        void onTabChanged(int type);

        void onDataUpdated(boolean isSurroundPlaying, boolean hasMore, int count);

        void onPositionChanged(int position);

        void onClear();

        void onReset();

        float getScrollRatio();
    }

    public interface HeaderCallback {
        void onHeaderShown();
        float getHeaderOffset();
    }

    public interface RoleCardProvider {
        BaseRoleCardFragment getRoleCard();
    }

    public interface HomePageCallback {
        void onRoleLoaded(RoleModel model);
        void onRoleSelected(RoleModel model, int progress);
        void onPageStateUpdated(HomePageState state);
        void onLoadingChanged(boolean loading);
    }

    /**
     * Chosen once in initPage from the target and self ids plus the friendship checks.
     */
    public enum HomePageType {
        MYSELF,
        APPFRIEND,
        BLACKLIST,
        STRANGER
    }
    public FragmentManager getParentFragmentManager() {
        return getFragmentManager();
    }

    public void finishHost() {
        // Guarded so a detached fragment does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onPageStateChanged(HomePageState pageState) {

    }
    /**
     * old is the bundle HomePageActivity captured from saveState at its last pause or restore.
     */
    public void onResult(Bundle old, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Default is an empty bundle; HomePageActivity stores whatever is returned and later hands it
     * to restoreState and onResult.
     */
    public Bundle saveState() {
        return new Bundle();
    }

    public void restoreState(Bundle saveState) {
    }

    public void onReady() {

    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    /** A tab shown (onVisible) or left (onHidden). */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Set before the hooks run, so isVisibleToUser already reports the new value inside
        // onVisible and onHidden.
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            onVisible();
        } else {
            onHidden();
        }
    }

    protected void onVisible() {
    }

    protected void onHidden() {
    }

    /** Shows key (a remark) beside the page user's nickname. */
    public void updateKeyword(String key) {
        // Ignored until initPage has created the presenter.
        if (presenter != null) {
            presenter.updateKeyword(key);
        }
    }


    public void onPauseFragment() {

    }

    public void onResumeFragment() {

    }

    /**
     * Same as updateKeyword.
     */
    public void setKeyword(String key) {
        updateKeyword(key);
    }

    public void onReload() {
        reload();
    }

    public List<Role> getRoles() {
        if (host == null) return new ArrayList<>();
        return host.getRoleList();
    }

    public int getRoleCount() {
        // Returns host.getType(), or 0 without a host.
        return host == null ? 0 : host.getType();
    }

    public RoleInfo getHeaderInfo() {
        if (host == null) return new RoleInfo();
        return host.getRoleStats();
    }

    public boolean isHeaderExpanded() {
        if (host == null) return false;
        return host.hasGameInfo();
    }

    public void refreshHeader() {
        if (host == null) return;
        // host.resetState does the work; without a host this does nothing.
        host.resetState();
    }

    public void onRefresh2() {
        if (host != null) {
            host.loadRoleCards();
        }
    }

    public void bindData(Object data) {
        if (host != null) {
            host.onRoleRefresh(data);
        }
    }

    public void updateState(boolean isInApp, boolean isExpired, long gameId) {
        if (host != null) {
            host.onRoleLoaded(isInApp, isExpired, gameId);
        }
    }

    public void setTabIndex(int index) {
        if(host != null){
            host.makeFirst(index);
        }
    }

    public HomePageState getPageState() {
        // Without a presenter a new, unattached state is returned, so changes to it are lost.
        return presenter == null ? new HomePageState() : presenter.getPageState();
    }

    public void setPageState(HomePageState pageState) {
        if (presenter != null) {
            presenter.setPageState(pageState);
        }
    }

    public int getTopOffset() {
        return 0;
    }

    public int getBottomOffset() {
        return 0;
    }

    public float getHeaderHeight() {
        return presenter == null ? 0 : presenter.getHeaderHeight();
    }

    public float getContentOffset() {
        return presenter == null ? 0 : presenter.getContentOffset();
    }

    public float getMaxOffset() {
        return presenter == null ? 0 : presenter.getMaxOffset();
    }

    public void onHeaderHidden() {

    }

    public SparseArray<List<Role>> getRoleMap() {
        // An empty SparseArray before initPage has run.
        return presenter == null ? new SparseArray<>() : presenter.getRoleGroups();
    }

    public void onPageStop() {

    }

    public void onPageStart() {

    }

    public void onCollapse() {

        // Collapsing also ends any refresh through the setRefreshing hook.
        setRefreshing(false);
    }

    public void setRefreshing(boolean refreshing) {

    }

    public void setEditable(boolean editable) {

    }

    public void onTabSelected() {

    }

    public void onTabReselected() {

    }


    public boolean canGoBack() {
        // false on a pad layout, true otherwise.
        return !isPadLayout(getActivity());
    }

    public void onUrlChanged(String url) {

    }

    public void onShown() {

    }

    public void onFirstShow() {

    }

    public void onPageSelected(int position) {

    }

    public void onDataParsed(JSONObject json) {

    }

    public void setBanner(BattleTypeOption option) {
        // A null option or missing host leaves selectedTab unchanged; otherwise the option's key
        // goes to host.onPageChanged.
        if (option == null || host == null) return;
        selectedTab = option;
        host.onPageChanged(option.key);
    }

    public int getSelectedTab() {
        // Default -1: no tab selected.
        return -1;
    }

    public void setShowHeader(boolean showHeader) {

    }

    public void hideHeader() {
        // Routed through the setShowHeader hook so subclasses handle both cases in one place.
        setShowHeader(false);
    }

    public void setTitle(String title) {

    }

    public void setVisibleTabs(int... types) {

    }

    public void setScrollable(boolean scrollable) {

    }

    @Override
    public void onJsonLoaded(JSONObject json) {

    }

    public int getIndexOf(int userId) {
        // Default -1: the user id is not found.
        return -1;
    }

    public Object getItemAt(int index) {
        // Default null: there are no items.
        return null;
    }

    public boolean isEmpty() {
        // Default false, even though the base page holds no items.
        return false;
    }
}
