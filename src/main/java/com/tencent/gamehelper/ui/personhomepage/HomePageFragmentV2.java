/*
 * Runs a person home page whose views are rebuilt for the selected game and for whether the viewed
 * user is the viewer. The page is made of a header, a nickname strip, a moment entry and a typed
 * list. reload() clears presenter data, swaps in matching header and nickname views, then
 * refreshModeState() requests roles. The setRefreshing(false) callback builds the host and data
 * helper. onShown() and onMomentChanged() then copy the host's item list into the adapter. A
 * screenshot detector runs while the page is visible; a detected screenshot prompts a confirm
 * dialog, and the image is shared either from its file path or as a bitmap drawn from the list
 * rows.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import com.tencent.common.util.ActivityUtil;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.moment.MomentMainActivity;
import com.tencent.gamehelper.ui.moment.model.StyleInfo;
import com.tencent.gamehelper.ui.personhomepage.adapter.HomePageTypedAdapter;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.data.RoleManageItem;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTypeSelectView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomeHeaderView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseRoleManageView;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageBaseListView;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageRefreshLayout;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageViewBase;
import com.tencent.gamehelper.ui.personhomepage.view.momentview.BaseMomentView;
import com.tencent.gamehelper.ui.personhomepage.view.nicknameview.BaseNickNameView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleShareConfirmDialog;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.ui.smoba.BattleBottomShareView;
import com.tencent.gamehelper.ui.smoba.share.ImageShareActivity;
import com.tencent.gamehelper.ui.smoba.share.ScreenShotDetector;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is passed as the click listener for the moment and role-manage containers, so their
 * taps arrive in onClick. As the refresh listener, pull-to-refresh gestures call onRefresh.
 */
public class HomePageFragmentV2 extends HomePageBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Its background depends on whether the viewer is the target user. Its height feeds
     * getTopOffset and getBottomOffset.
     */
    private View topLayout;
    private View nickNameLayout;
    /**
     * Made visible only by reload on the viewer's own page; it starts hidden.
     */
    private View homePageBgView;
    private View homeHeaderLayout;
    private View gameSelectLayout;

    /**
     * Only its on-screen top edge is used, as the start of the height returned by
     * computeAvailableHeight.
     */
    private View measureLine;

    private View battleTypeLayout;
    private View momentLayout;

    /**
     * Toggled by onTabReselected and by clicks on itself. interceptBackPress hides it.
     */
    private View roleManageContainer;

    /**
     * Each of these child views is recreated and re-added to its container only when it is missing
     * or no longer matches the current game or user.
     */
    private BaseRoleManageView roleManageView;
    private BaseNickNameView nickNameView;
    private BaseBattleTypeSelectView battleTypeSelectView;
    private BaseHomeHeaderView homeHeaderView;
    private BaseMomentView momentView;

    private HomePageRefreshLayout refreshLayout;

    private HomePageBaseListView homePageListView;
    /**
     * Holds the host's item list; on another user's page it is prefixed with one HomePageItem of
     * type 12.
     */
    private HomePageTypedAdapter listAdapter;

    private Activity activity;

    // ui刷新逻辑处理
    private HomePageViewBase dataHelper;
    /**
     * Shows loading while another user's roles are requested; hasMoreData switches it to content.
     */
    private PageStateController tipsManager;
    // 截屏分享助手
    private ScreenShotDetector shareHelper = null;

    /**
     * Set by onVisible/onHidden so that onResume knows whether to restart the detector that
     * onPause stopped.
     */
    private boolean isShown = false;
    /**
     * Set only on the viewer's own page once a moment style with non-zero titleColor arrives; it
     * is never reset here. While true, onRefresh skips the role request on that page.
     */
    private boolean hasMoment = false;
    private boolean hasLoaded = false;

    /**
     * Starts screenshot detection on becoming visible unless isInMainTab reports true.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        isShown = true;
        if (!isInMainTab() && shareHelper != null) {
            shareHelper.start();
        }
    }

    /**
     * Returns true only when the host is a MainActivity whose drawer is open; any other activity
     * gives false.
     */
    public boolean isInMainTab() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).isDrawerOpen();
        } else {
            return false;
        }
    }

    /**
     * Stops detection whenever the page is hidden, whatever the drawer state.
     */
    @Override
    protected void onHidden() {
        super.onHidden();
        isShown = false;
        if (shareHelper != null) {
            shareHelper.stop();
        }
    }

    /**
     * Re-syncs the detector with isShown after a pause. Unlike onVisible, it does not consult
     * isInMainTab.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (shareHelper != null) {
            if (isShown) {
                shareHelper.start();
            } else {
                shareHelper.stop();
            }
        }
    }

    @Override
    @CallSuper
    public void onPause() {
        // super runs first, then the detector is stopped so no screenshot prompt fires while
        // paused.
        super.onPause();
        if (shareHelper != null) {
            shareHelper.stop();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_home_page_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before reload, because reload and its helpers touch homePageBgView,
        // topLayout and the layout containers found here.
        initViews(view);

        // 先重置
        reload();
        hideHeader();
    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed before super tears down the view hierarchy it was bound to.
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Finds and hides the optional sections, wires the list, refresh layout and tips controller,
     * and creates the screenshot detector. The host activity must be a BaseActivity, or the cast
     * on the next line throws.
     */
    private void initViews(View view) {
        activity = getActivity();
        ((BaseActivity) activity).getSupportActionBar().hide();
        topLayout = view.findViewById(R.id.top_layout);
        // Another user's page gets a drawable background; the viewer's own page stays transparent.
        if (pageState.targetUserId != pageState.selfUserId) {
            topLayout.setBackgroundResource(R.drawable.smoba_top_bg);
        } else {
            topLayout.setBackgroundResource(R.color.transparent);
        }
        homePageBgView = view.findViewById(R.id.iv_home_page_bg);
        homePageBgView.setVisibility(View.GONE);

        measureLine = view.findViewById(R.id.measure_line);
        homeHeaderLayout = view.findViewById(R.id.home_header_layout);
        homeHeaderLayout.setVisibility(View.GONE);
        nickNameLayout = view.findViewById(R.id.nick_name_layout);
        gameSelectLayout = view.findViewById(R.id.game_select_layout);
        gameSelectLayout.setVisibility(View.GONE);
        // Each case picks a different container. onClick accepts both ids, so either one routes to
        // the same moment handling.
        if (pageState.targetUserId == pageState.selfUserId) {
            momentLayout = view.findViewById(R.id.my_moment_layout);
        } else {
            momentLayout = view.findViewById(R.id.moment_layout);
        }
        momentLayout.setVisibility(View.GONE);
        momentLayout.setOnClickListener(this);

        battleTypeLayout = view.findViewById(R.id.battle_type_select_layout);
        battleTypeLayout.setVisibility(View.GONE);
        roleManageContainer = view.findViewById(R.id.role_manage_container);
        roleManageContainer.setOnClickListener(this);
        roleManageContainer.setVisibility(View.GONE);

        refreshLayout = (HomePageRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setLinkedViews(topLayout);
        homePageListView = (HomePageBaseListView) view.findViewById(R.id.home_page_listview);
        refreshLayout.setOnRefreshListener(this);
        listAdapter = new HomePageTypedAdapter(getActivity());
        homePageListView.setScrollController(presenter);
        // Returning true consumes the touch, so the list ignores all gestures while the refresh
        // spinner is active.
        homePageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 刷新中的时候，锁定列表
                return refreshLayout.isRefreshing();
            }
        });
        homePageListView.setAdapter(listAdapter);
        // Built with the application context rather than the activity.
        tipsManager = new PageStateController(getActivity().getApplicationContext(), (LinearLayout) view.findViewById(R.id.tips_view), refreshLayout);
        shareHelper = new ScreenShotDetector(getActivity());
        shareHelper.setListener(new ScreenShotDetector.ScreenShotListener() {
            @Override
            public void onScreenshotTaken(String url) {
                // A screenshot only prompts for sharing when isInMainTab is false, the same
                // condition that gates starting the detector.
                if (!isInMainTab()) {
                    showShareConfirm();
                }
            }
        });
    }

    @Override
    public void reload() {
        resetMomentState();
        presenter.clearData();
        presenter.setPageUserId(pageState.targetUserId);
        if (pageState.targetUserId != pageState.selfUserId) {//非自己
            homePageBgView.setVisibility(View.GONE);
            topLayout.setBackgroundResource(R.drawable.smoba_top_bg);

            refreshHeader2();
            onPageReset();
            onCollapse();
        } else {
            homePageBgView.setVisibility(View.VISIBLE);
            topLayout.setBackgroundColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.transparent));
            refreshHeader2();
        }
        refreshModeState();
    }

    /**
     * The null check lets this run even if reload is called before initViews has found the layout.
     */
    private void resetMomentState() {
        pageState.momentLoaded = false;
        if (momentLayout != null) {
            momentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageReset() {
        if ((nickNameView == null) || !BaseNickNameView.isMatchingType(nickNameView, pageState.selectedGameId)) {
            Bitmap bitmap = null;
            if (nickNameView != null) {
                bitmap = nickNameView.getAvatarBitmap();
            }
            nickNameView = BaseNickNameView.createViewInGroup(getActivity(), (ViewGroup) nickNameLayout, pageState.selectedGameId, 2);
            presenter.registerView(nickNameView);
            nickNameView.setAvatarBitmap(bitmap);
            // The page type is copied into pageState before bindData reads it.
            pageState.pageType = pageType;
            nickNameView.setListener(presenter);
            nickNameView.bindData(pageState);

            ViewGroup.LayoutParams lp = nickNameLayout.getLayoutParams();
            lp.height = (int) nickNameView.getProgress();
            nickNameLayout.setLayoutParams(lp);

            ((ViewGroup) nickNameLayout).removeAllViews();
            ((ViewGroup) nickNameLayout).addView(nickNameView);
        }
    }

    @Override
    public void setCollapsed(boolean b) {

        if (b) {
            if ((momentView == null) || !BaseMomentView.isViewType(momentView, pageState.targetUserId, pageState.selfUserId, 2)) {
                momentView = BaseMomentView.create(getActivity(), (ViewGroup) momentLayout, pageState.targetUserId, pageState.selfUserId, 2);
                ((ViewGroup) momentLayout).removeAllViews();
                ((ViewGroup) momentLayout).addView(momentView);
            }
            presenter.registerView(momentView);
            momentView.setPageInfo(pageState);
            momentView.setDataSource(presenter);

            momentView.refreshHeader();

            if (host != null) {
                host.setTabListener(momentView);
            }

        } else {
            momentLayout.setVisibility(View.GONE);
            stopRefreshing();
        }
    }

    @Override
    public void onMomentChanged(StyleInfo data) {
        if (data != null) {
            if (data.titleColor == 0) {
                momentLayout.setVisibility(View.GONE);
                pageState.momentVisible = false;
            } else {
                pageState.momentVisible = true;
                if (pageState.targetUserId == pageState.selfUserId) {
                    hasMoment = true;
                }
                momentLayout.setVisibility(View.VISIBLE);
                momentLayout.setTag(data);
            }
        } else {
            momentLayout.setVisibility(View.GONE);
            pageState.momentVisible = false;
        }
        pageState.momentLoaded = true;

        onShown();
    }

    /**
     * Recreates the header when the game id from getType() or the user id differs from pageState.
     * The old view is then removed, and the container is shown.
     */
    private void refreshHeader2() {
        if ((homeHeaderView == null) || (homeHeaderView.getType() != pageState.selectedGameId) || (homeHeaderView.getUserId() != pageState.targetUserId)) {
            homeHeaderView = BaseHomeHeaderView.create(getActivity(), pageState.selectedGameId, pageState.targetUserId, pageState.selfUserId, true);
            presenter.registerView(homeHeaderView);
            homeHeaderView.setFragment(this);
            homeHeaderView.setPresenter(presenter);
            homeHeaderView.reset();

            ((ViewGroup) homeHeaderLayout).removeAllViews();
            ((ViewGroup) homeHeaderLayout).addView(homeHeaderView);
            homeHeaderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created once and never replaced, even when the selected game changes.
     */
    private void ensureBattleTypeView() {
        if (battleTypeSelectView == null) {
            battleTypeSelectView = BaseBattleTypeSelectView.create(getActivity(), this);
            ((ViewGroup) battleTypeLayout).removeAllViews();
            ((ViewGroup) battleTypeLayout).addView(battleTypeSelectView);
        }
    }

    /**
     * The viewer's own page collapses and fetches the current role in the background only when
     * canGoBack() is true. Another user's page shows the loading tip and requests that user's
     * roles by id.
     */
    private void refreshModeState() {
        if (pageState.targetUserId == pageState.selfUserId) {
            onCollapse();
            if (canGoBack()) {
                // 自己的页面，后台取当前角色一次
                presenter.requestRoles(true);
            }
        } else {
            tipsManager.showLoading();
            presenter.requestUserRoles(pageState.targetUserId);
        }
    }

    @Override
    public boolean hasMoreData() {
        gameSelectLayout.setVisibility(View.GONE);
        tipsManager.showContent();
        return false;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (presenter != null && presenter.getRoleGroups() != null) {
                host.onRoleRefresh(presenter.getRoleGroups());
            }
        } else {
            if (host == null || host.getCurrentIndex() != pageState.selectedGameId) {
                host = HomePagePresenter.create(getActivity(), pageState.selectedGameId, this, 2);
                host.setRoleCardCallback(this);
            }
            if (presenter != null && presenter.getRoleGroups() != null) {
                host.setupRoles(pageState.targetUserId, pageState.selfUserId, pageState.selectedGameId, presenter.getRoleGroups());
            }
            homePageListView.setItemListener(host);
            // The helper is wired to the host in both directions, and the header and moment views
            // are set as listeners. Because the data helper is given to the adapter last, items
            // come through it only after it is fully configured.
            if (dataHelper == null || dataHelper.getViewType() != pageState.selectedGameId) {
                dataHelper = HomePageViewBase.create(getActivity(), getActivity(), pageState.selectedGameId);
                host.setFragmentListener(dataHelper);
                host.setRoleListener(homeHeaderView);
                host.setTabListener(momentView);
                dataHelper.setCallback(host);
                dataHelper.setRoleIds(pageState.targetUserId, pageState.selfUserId);
                // Receives the pixel height from computeAvailableHeight.
                dataHelper.setItemType(computeAvailableHeight());
                dataHelper.setFragment(this);
                listAdapter.setPageView(dataHelper);
            }
            host.switchMode(2);
        }
    }

    @Override
    public void onTabSelected() {
        if (isPadLayout(activity)) {
            ((MainActivity) activity).toggleDrawer();
            StatReporter.reportDrawerClick();
        }
    }

    @Override
    public int getTopOffset() {
        return (int) (topLayout.getHeight() - AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.smoba_home_header_height));
    }

    @Override
    public int getBottomOffset() {
        return topLayout.getHeight();
    }

    @Override
    public void onTabReselected() {
        if (roleManageContainer.getVisibility() == View.VISIBLE) {
            roleManageContainer.setVisibility(View.GONE);
            homeHeaderView.onStateChanged(View.VISIBLE);
            return;
        }
        if (roleManageView == null) {
            roleManageView = BaseRoleManageView.create(getActivity(), this);
            ((ViewGroup) roleManageContainer).removeAllViews();
            ((ViewGroup) roleManageContainer).addView(roleManageView);
        }
        List<Role> originRoles = getRoles();
        List<RoleManageItem> testItems = new ArrayList<>();
        RoleManageItem item;
        for (Role role : originRoles) {
            RoleModel originRole = (RoleModel) role;
            item = new RoleManageItem();
            item.icon = originRole.f_roleIcon;
            item.roleId = originRole.f_roleId;
            item.roleName = originRole.f_roleName;
            item.areaName = originRole.f_areaName;
            item.serverName = originRole.f_serverName;
            try {
                // A non-negative jobId is used as is. A negative one is replaced by data.job from
                // the role card JSON, and optInt gives 0 when "job" is absent. With no "data"
                // object, the negative jobId is kept. E.g. jobId -1 and a card whose data.job is 3
                // gives 3.
                if (originRole.jobId < 0) {
                    JSONObject jsonObject = new JSONObject(originRole.roleCardJSon);
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null) {
                        item.job = jsonData.optInt("job");
                    } else {
                        item.job = originRole.jobId;
                    }
                } else {
                    item.job = originRole.jobId;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            testItems.add(item);
        }
        roleManageView.updateRoles(testItems);
        roleManageContainer.setVisibility(View.VISIBLE);
        homeHeaderView.onStateChanged(View.GONE);
    }

    @Override
    public void onPageSelected(int type) {
        ensureBattleTypeView();
        if (battleTypeSelectView != null) {
            battleTypeSelectView.setSelectedOption(selectedTab);
        }
        battleTypeLayout.setVisibility(type);
    }

    @Override
    public void setVisibleTabs(int... types) {
        List<Integer> indexes = new ArrayList<>();

        int first = homePageListView.getFirstVisiblePosition();
        int last = homePageListView.getLastVisiblePosition();
        int size = homePageListView.getAdapter().getCount();
        for (int type : types) {
            // i < size stops the scan when the last visible position lies past the adapter's end.
            for (int i = first; i <= last && i < size; ++i) {
                if (homePageListView.getAdapter().getItemViewType(i) == type) {
                    indexes.add(i);
                }
            }
        }
        for (int i = 0; i < indexes.size(); ++i) {
            int index = indexes.get(i);
            if (index >= first && index <= last) {
                List<Object> list = new ArrayList<>();
                if (pageState.targetUserId != pageState.selfUserId) {
                    list.add(new HomePageItem(12));
                }
                list.addAll(host.getItemList());
                listAdapter.setItems(list);
                // Children are numbered from the first visible position, hence the offset.
                View view = homePageListView.getChildAt(index - first);
                homePageListView.getAdapter().getView(index, view, homePageListView);
            }
        }
    }

    @Override
    public void onShown() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host.getItemList().size() > 0) {
                        List<Object> list = new ArrayList<>();
                        if (pageState.targetUserId != pageState.selfUserId) {
                            list.add(new HomePageItem(12));
                        }
                        list.addAll(host.getItemList());
                        listAdapter.setItems(list);
                    }

                }
            });
        }
    }

    @Override
    public int getIndexOf(int i) {
        return listAdapter.getItemViewType(i);
    }

    @Override
    public Object getItemAt(int i) {
        return listAdapter.getItem(i);
    }

    private int computeAvailableHeight() {
        // Screen height minus the measure line's top on screen, minus the tab bar height on a pad
        // layout entered from the bottom. E.g. 1920 screen, line top 400, tab top 1776: bottom is
        // 144 and the result is 1376.
        int height = AppInitializer.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;

        Rect rect = new Rect();
        measureLine.getGlobalVisibleRect(rect);
        int top = rect.top;

        int bottom = 0;
        if (pageState.enterFromBottom && isPadLayout(activity)) {
            RadioGroup tabGroup = ((MainActivity) activity).getTabGroup();
            if (tabGroup != null) {
                tabGroup.getGlobalVisibleRect(rect);
                bottom = height - rect.top;
            }
        }
        return height - top - bottom;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moment_layout:
            case R.id.my_moment_layout: {
                Object obj = v.getTag();
                // Only a StyleInfo tag set by onMomentChanged counts. titleColor 1 opens the
                // moment page and collapses the entry; any other non-null style shows its subtitle
                // as a toast.
                if (obj != null && obj instanceof StyleInfo) {
                    StyleInfo data = (StyleInfo) obj;
                    if (data.titleColor == 1) {
                        openMomentPage();
                        setCollapsed(false);
                    } else {
                        showToast(data.subtitle);
                    }
                }
                break;
            }
            case R.id.role_manage_container:
                onTabReselected();
                break;
            default:
                break;
        }
    }

    private void openMomentPage() {
        // A sourceType in the launching intent is kept, with the target user id. Without one, the
        // viewer's own page uses 5 with user id 0, and another user's page uses 2 with that user's
        // id.
        int sourceType = getActivity().getIntent().getIntExtra("sourceType", -1);
        long userId = 0;
        if (sourceType >= 0) {
            userId = pageState.targetUserId;
        } else {
            if (pageState.targetUserId == pageState.selfUserId) {
                sourceType = 5;
            } else {
                sourceType = 2;
                userId = pageState.targetUserId;
            }
        }
        Intent intent = new Intent(getActivity(), MomentMainActivity.class);
        intent.putExtra("friendUserId", userId);
        intent.putExtra("scene", pageState.scene);
        intent.putExtra("sourceType", sourceType);
        // Request code 1. momentView is reset right after launch, so it must already exist.
        startActivityForResult(intent, 1);
        momentView.onReset();
    }

    @Override
    public void setShowHeader(boolean showed) {
        if (showed) {
            SkinManager.getInstance().applySkin(
                    R.layout.my_home_page_v2,
                    getView(), false, null, pageState.selectedGameId);
        } else {
            SkinManager.getInstance().applySkin(R.layout.my_home_page_v2, getView());
        }
    }

    @Override
    public void onRefresh() {

        // With no network the spinner is cleared and a toast shown. When refresh is not allowed,
        // nothing happens and the spinner is left as it is.
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getAppContext())) {
            refreshLayout.setRefreshing(false);
            showToast("网络不可用，请检查网络");
        } else if (pageState.refreshAllowed) {
            refreshLayout.setRefreshing(true);
            host.onPageShown();
            // The viewer's own page requests roles only on a pad layout with no moment yet.
            // Another user's page always requests them with false. The viewer's own page on a
            // non-pad layout requests none.
            if (pageState.targetUserId == pageState.selfUserId && isPadLayout(getActivity())) {
                if (!hasMoment) {
                    presenter.requestRoles(true);
                }
            } else if (pageState.targetUserId != pageState.selfUserId) {
                presenter.requestRoles(false);
            }
        }
    }

    @Override
    public int getSelectedTab() {
        // Returns -1 until onPageSelected has created the selector.
        return battleTypeSelectView == null ? -1 : battleTypeSelectView.getBattleType();
    }

    @Override
    public boolean interceptBackPress() {
        boolean handled = false;
        if (roleManageContainer != null && roleManageContainer.getVisibility() == View.VISIBLE) {
            roleManageContainer.setVisibility(View.GONE);
            handled = true;
        }
        return handled;
    }

    @Override
    public void setEditable(boolean editable) {
        // Enables or disables pull-to-refresh as a whole.
        refreshLayout.setEnabled(editable);
    }

    @Override
    public void scrollToTop() {
        homePageListView.setSelection(0);
    }

    @Override
    public void onFirstShow() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean isEmpty() {
        return refreshLayout.isRefreshing();
    }

    @Override
    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onUrlChanged(final String url) {
        if (homePageListView != null) {
            if (TextUtils.isEmpty(url)) {
                Bitmap bitmap = createShareBitmap();
                if (bitmap != null) {
                    ImageShareActivity.startShareWithBitmap(getActivity(), "我的战绩分享", bitmap);
                }
            } else {
                ImageShareActivity.startShareWithPath(getActivity(), "我的战绩分享", url);
            }
        }
    }

    private Bitmap createShareBitmap() {
        // Renders the header and then each adapter row, stacked at list width, plus a 128 dp share
        // footer, into one RGB_565 bitmap. Type 8 rows are left out. Each row is measured exactly
        // at list width with unbounded height. E.g. header 300 px and rows of 200 and 400 px give
        // 900 px plus the footer.
        Bitmap bitmap = null;
        if (homePageListView != null) {
            ListAdapter adapter = listAdapter;
            if (adapter == null || adapter.getCount() == 0) {
                TGTToast.showToast("暂无分享内容！");
            } else {
                int listWidth = homePageListView.getWidth();
                int count = adapter.getCount();
                List<View> views = new ArrayList<>(count);
                views.add(homeHeaderView);

                int gridCount = 0;
                int type;
                for (int i = 0; i < count; ++i) {
                    type = getIndexOf(i);
                    boolean include;
                    if (type == 23) {
                        // 最多10个
                        include = ++gridCount <= 10;
                    } else {
                        include = type != 8;
                    }
                    if (include) {
                        View view = adapter.getView(i, null, null);
                        view.measure(View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.UNSPECIFIED);
                        view.layout(0, 0, listWidth, view.getMeasuredHeight());
                        views.add(view);
                    }
                }
                int listHeight = 0;
                for (int i = 0; i < views.size(); ++i) {
                    listHeight += views.get(i).getMeasuredHeight();
                }
                int shareEntryHeight = ImageOptions.dp2px(getContext(), 128);
                // RGB_565 has no alpha, so the canvas is filled white before drawing.
                bitmap = Bitmap.createBitmap(listWidth, listHeight + shareEntryHeight, Bitmap.Config.RGB_565);

                if (bitmap == null) {
                    TGTToast.showToast("内存不够,生成分享图片错误！");
                } else {
                    // 创建分享入口视图
                    Context context = getContext();
                    LinearLayout shareEntry = new LinearLayout(context);
                    shareEntry.setOrientation(LinearLayout.VERTICAL);
                    shareEntry.setBackgroundColor(Color.WHITE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(listWidth,
                            shareEntryHeight);
                    shareEntry.addView(new BattleBottomShareView(context), params);
                    shareEntry.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    shareEntry.layout(0, 0, shareEntry.getMeasuredWidth(), shareEntry.getMeasuredHeight());

                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.save();

                    for (int i = 0; i < views.size(); ++i) {
                        View view = views.get(i);
                        view.draw(canvas);
                        // Each view draws at the current origin, then the canvas moves down by its
                        // height for the next one.
                        canvas.translate(0, view.getMeasuredHeight());
                    }
                    shareEntry.draw(canvas);
                    // After restore the canvas is back at the origin, so the header is drawn again
                    // over the top slice.
                    canvas.restore();
                    homeHeaderView.draw(canvas);
                }
            }
        }
        return bitmap;
    }

    /**
     * Non-null while a prompt exists. A later screenshot re-shows the same dialog instead of
     * creating another; it is cleared once a result arrives.
     */
    private SmobaBattleShareConfirmDialog shareConfirmDialog = null;
    public void showShareConfirm() {
        FragmentActivity activity = getActivity();
        // Requires initViews to have run and the activity not to be finishing.
        if (homeHeaderLayout != null && !ActivityUtil.isActivityFinished(activity)) {
            if (shareConfirmDialog == null) {
                shareConfirmDialog = new SmobaBattleShareConfirmDialog(activity);
                shareConfirmDialog.setShareConfirmListener(new SmobaBattleShareConfirmDialog.ShareConfirmListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            // Reads the detector's latest screenshot path at confirm time, not the
                            // one captured when the prompt opened.
                            String screenshotUrl = shareHelper.getScreenshotPath();
                            if (TextUtils.isEmpty(screenshotUrl)) {
                                TGTToast.showToast("获取分享截图失败！");
                                return;
                            }
                            onUrlChanged(screenshotUrl);
                        }
                        shareConfirmDialog = null;
                    }
                });
            }
            shareConfirmDialog.show();
        }
    }
}
