/*
 * Runs a user's home page screen. It inflates the layout, wires the title bar, game selector,
 * nickname header, moment strip and list to a shared presenter, and uses the friendship records to
 * decide whether the viewed user is oneself, an app friend, a blacklisted user or a stranger. The
 * inherited pageState object holds the target and self user ids, the selected game and the
 * visibility flags that every method reads and several change. After the view is created, reload
 * resets the selection, clears presenter data and applies the page type, then loadData either
 * shows cached roles and requests fresh ones for oneself, or shows a loading tip and requests
 * another user's roles. Network scenes for adding a friend or leaving the blacklist answer on
 * their callbacks and move button updates onto the UI thread.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.netscene.AddFriendScene;
import com.tencent.gamehelper.netscene.BlacklistRemoveScene;
import com.tencent.gamehelper.netscene.GameRoleListScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.clipimage.ImageSelectCallback;
import com.tencent.gamehelper.ui.clipimage.ImageSelectLayout;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.moment.MomentMainActivity;
import com.tencent.gamehelper.ui.moment.model.StyleInfo;
import com.tencent.gamehelper.ui.personhomepage.adapter.HomePageAdapter;
import com.tencent.gamehelper.ui.personhomepage.adapter.HomePageBaseAdapter;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageBaseListView;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageRefreshLayout;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageViewBase;
import com.tencent.gamehelper.ui.personhomepage.view.gameselectview.BaseGameSelectView;
import com.tencent.gamehelper.ui.personhomepage.view.momentview.BaseMomentView;
import com.tencent.gamehelper.ui.personhomepage.view.nicknameview.BaseNickNameView;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is its own pull-to-refresh listener, so onRefresh below runs when the user swipes
 * the list down.
 */
public class HomePageFragment extends HomePageBaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
    private HomePageRefreshLayout refreshLayout;
    private HomePageBaseListView listView;
    private HomePageBaseAdapter adapter;

    private BaseNickNameView nickNameView; // 头部玩家信息页面，最顶部
    private BaseGameSelectView gameSelectView;
    private BaseMomentView momentView; // 微动态页

    private View bottomLayout;
    private View topLayout;
    private View gameSelectLayout;
    private View bgView;

    private View addFriendBtn;
    private View sendMsgBtn;
    private View delBlacklistBtn;

    /**
     * Reference view whose top edge on screen is taken as the top of the usable area in
     * getAvailableHeight.
     */
    private View measureLine;

    private ImageSelectLayout imageSelectLayout;
    /**
     * getHeadImage uses this instead of building a new head-image callback whenever it is
     * non-null.
     */
    private ImageSelectCallback cachedImage;
    /**
     * Last role-image callback built by getRoleImage; every call to that method overwrites it.
     */
    private ImageSelectCallback roleImage;

    private Activity activity;
    private HomePageViewBase headerHelper;
    private PageStateController tipsView;
    private View momentLayout;
    private View progressLayout;
    private int mode=0;

    /**
     * Role id of the last clicked role image, saved and restored so the picker gets the same role
     * callback after recreation.
     */
    private String clickRoleId;
    /**
     * Boxed so saveState can tell an unset value (null, not written) from false; on restore, true
     * selects the head-image callback and false a role-image one.
     */
    private Boolean clickHeadOrRole;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without attaching; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.my_home_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // initViews must bind every view and fix the page type before reload touches momentLayout,
        // the presenter and the buttons.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        reload();
        hideHeader();
    }

    private void initViews(View view)
    {
        // The cached activity is null-checked later by applyPageType, onShown and the resume and
        // pause hooks, which return early until this assignment has run.
        activity = getActivity();

        bgView = view.findViewById(R.id.bg_view);
        measureLine = view.findViewById(R.id.measure_line);

        View titleView = view.findViewById(R.id.top_fragment_title_view);
        ((BaseActivity)activity).getSupportActionBar().hide();
        // On pad layouts the back button is hidden and the small avatar toggles the drawer, which
        // requires a MainActivity host; elsewhere the avatar is hidden and back goes through
        // onClick to finish the activity.
        if (isPadLayout(activity)){
            titleView.findViewById(R.id.back).setVisibility(View.GONE);
            titleView.findViewById(R.id.tgt_id_rolecard_small_avatar).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ((MainActivity)activity).toggleDrawer();
                    StatReporter.reportAvatarClick();
                }
            });
        }else{
            titleView.findViewById(R.id.tgt_id_rolecard_small_avatar).setVisibility(View.GONE);
            titleView.findViewById(R.id.back).setOnClickListener(this);
        }
        // Only on one's own page do the title and top area accept clicks, which open private info;
        // on another user's page they are disabled.
        if (pageState.targetUserId == pageState.selfUserId)
            titleView.setOnClickListener(this);
        else
            titleView.setEnabled(false);

        topLayout = view.findViewById(R.id.top_layout);
        if (pageState.targetUserId == pageState.selfUserId)
            topLayout.setOnClickListener(this);
        else
            topLayout.setEnabled(false);

        // The selector starts hidden; hasMoreData shows it only when roles exist and the page is
        // expanded. It is registered with the presenter as a view and also reads its data from it.
        gameSelectLayout = view.findViewById(R.id.game_select_layout);
        gameSelectLayout.setVisibility(View.GONE);
        gameSelectView = BaseGameSelectView.create(getActivity());
        presenter.registerView(gameSelectView);
        gameSelectView.setDataSource(presenter);
        ((ViewGroup)gameSelectLayout).addView(gameSelectView);

        // All three action buttons start hidden; applyPageType and updateButtonVisibility show
        // them later according to the page type and the canChat and canAdd flags.
        bottomLayout = view.findViewById(R.id.bottom_layout);
        sendMsgBtn = titleView.findViewById(R.id.send_msg_btn);
        sendMsgBtn.setOnClickListener(this);
        sendMsgBtn.setVisibility(View.GONE);
        addFriendBtn = titleView.findViewById(R.id.add_friend_btn);
        addFriendBtn.setOnClickListener(this);
        addFriendBtn.setVisibility(View.GONE);
        delBlacklistBtn = titleView.findViewById(R.id.del_blacklist_btn);
        delBlacklistBtn.setOnClickListener(this);
        delBlacklistBtn.setVisibility(View.GONE);

        // Checks run in priority order (self, friend, blacklist, stranger), so a user recorded as
        // both friend and blacklisted is treated as a friend.
        boolean friend = AppFriendShipManager.getInstance().isAppFriend(pageState.targetUserId, pageState.selfUserId);
        boolean blacklist = AppFriendShipManager.getInstance().isAppBlacklist(pageState.targetUserId, pageState.selfUserId);
        if (pageState.targetUserId == pageState.selfUserId)
            pageState.pageType = HomePageType.MYSELF;
        else if (friend)
            pageState.pageType = HomePageType.APPFRIEND;
        else if (blacklist)
            pageState.pageType = HomePageType.BLACKLIST;
        else
            pageState.pageType = HomePageType.STRANGER;

        // The moment strip stays hidden until onMomentChanged receives a style whose titleColor is
        // not 0.
        momentLayout = view.findViewById(R.id.home_page_moment_layout);
        momentLayout.setOnClickListener(this);
        momentLayout.setVisibility(View.GONE);

        imageSelectLayout = (ImageSelectLayout) view.findViewById(R.id.image_select_layout);
        // Binding lets the image picker deliver its results back to this fragment, which reach
        // onResult.
        imageSelectLayout.bindFragment(this);

        refreshLayout = (HomePageRefreshLayout) view.findViewById(R.id.swipe_container);
        View stillLayout = view.findViewById(R.id.still_layout);
        refreshLayout.setLinkedViews(stillLayout);
        refreshLayout.setOnRefreshListener(this);
        listView = (HomePageBaseListView) view.findViewById(R.id.home_page_listview);
        // While a refresh is running the listener returns true and consumes every touch, so the
        // list can't be scrolled or tapped until stopRefreshing or onFirstShow clears the spinner.
        listView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return refreshLayout.isRefreshing();
            }
        });
        adapter = new HomePageAdapter(getActivity());
        // The presenter controls list scrolling, and the adapter stays empty until setRefreshing
        // fills it.
        listView.setScrollController(presenter);
        listView.setAdapter(adapter);

        progressLayout = view.findViewById(R.id.progress_layout);

        // The tips controller switches the tips container between loading, error, empty and
        // content states, using the application context.
        tipsView = new PageStateController(getActivity().getApplicationContext(),(LinearLayout)view.findViewById(R.id.tips_view),refreshLayout);
    }

    @Override
    public void reload() {
        // The steps run in this order: reset the selector and hide moments, drop presenter data,
        // recolor the background, point the presenter at the target user, then set up the buttons,
        // rebuild the nickname header and start loading.
        resetGameSelect();

        presenter.clearData();

        onHeaderShown();

        presenter.setPageUserId(pageState.targetUserId);

        applyPageType();
        onHeaderHidden();
        loadData();
    }

    private void applyPageType()
    {
        // Returns before touching any view while initViews has not yet set activity.
        if (activity == null)
            return;

        switch (pageState.pageType)
        {
            // On one's own page the bottom layout and all three action buttons are hidden.
            case MYSELF:
            {
                bottomLayout.setVisibility(View.GONE);
                sendMsgBtn.setVisibility(View.GONE);
                addFriendBtn.setVisibility(View.GONE);
                delBlacklistBtn.setVisibility(View.GONE);
                return;
            }
            case APPFRIEND:
            {
                sendMsgBtn.setOnClickListener(this);
                delBlacklistBtn.setVisibility(View.GONE);
                updateButtonVisibility();
                return;
            }
            // For a stranger, the self user's friend count is compared with the MAX_APPFRIEND_NUM
            // preference. At or over the limit, a record for the target with f_type 1 is stored if
            // none exists and the chat button gets the listener; under it, the add button does.
            // For example, a limit of 50 with 50 friends takes the first branch, and a null friend
            // list always takes the second.
            case STRANGER:
            {
                List<AppFriendShip> friends = AppFriendShipManager.getInstance().getAppShipByUserId(pageState.selfUserId);
                int count = AppPrefs.getInstance().getInt("MAX_APPFRIEND_NUM");
                if (friends != null && friends.size() >= count)
                {
                    AppFriendShip ship = AppFriendShipManager.getInstance().getShip(pageState.targetUserId, pageState.selfUserId);
                    if (ship == null)
                    {
                        ship = new AppFriendShip();
                        ship.f_userId = pageState.targetUserId;
                        ship.f_belongToUserId = pageState.selfUserId;
                        ship.f_type = 1;
                        AppFriendShipStorage.getInstance().addOrUpdate(ship);
                    }
                    updateButtonVisibility();
                    sendMsgBtn.setOnClickListener(this);
                    delBlacklistBtn.setVisibility(View.GONE);
                }
                else
                {
                    updateButtonVisibility();
                    addFriendBtn.setOnClickListener(this);
                    delBlacklistBtn.setVisibility(View.GONE);
                }
                return;
            }
            case BLACKLIST:
            {
                delBlacklistBtn.setOnClickListener(this);
                delBlacklistBtn.setVisibility(View.VISIBLE);
                updateButtonVisibility();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Acts only on another user's page, where canChat and canAdd each decide on their own whether
     * the chat and add buttons show; on one's own page it changes nothing.
     */
    private void updateButtonVisibility()
    {
        if (pageState.targetUserId != pageState.selfUserId)
        {
            if (pageState.canChat)
                sendMsgBtn.setVisibility(View.VISIBLE);
            else
                sendMsgBtn.setVisibility(View.GONE);
            if (pageState.canAdd)
                addFriendBtn.setVisibility(View.VISIBLE);
            else
                addFriendBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Selects index 0 when the selector exists and marks moments as not loaded, so onMomentChanged
     * must run again before the strip can reappear.
     */
    private void resetGameSelect()
    {
        if (gameSelectView != null)
            gameSelectView.setSelectedIndex(0);
        pageState.momentLoaded = false;
        momentLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the nickname header only when there is none or the current one doesn't match the
     * selected game. The old avatar bitmap is carried into the new view, and the top layout takes
     * its height from the new view's getProgress before the view replaces the layout's children.
     */
    @Override
    public void onHeaderHidden()
    {
        if (nickNameView == null || !BaseNickNameView.isMatchingType(nickNameView, pageState.selectedGameId))
        {
            Bitmap bitmap = nickNameView != null ? nickNameView.getAvatarBitmap() : null;
            nickNameView = BaseNickNameView.createView(getActivity(), pageState.selectedGameId);
            presenter.registerView(nickNameView);
            nickNameView.setAvatarBitmap(bitmap);
            // Copies the inherited pageType field into pageState before the header binds to it,
            // replacing the type that initViews computed.
            pageState.pageType = this.pageType;
            nickNameView.setListener(presenter);
            nickNameView.bindData(pageState);
            nickNameView.onInflated(bottomLayout);
            ViewGroup.LayoutParams params = topLayout.getLayoutParams();
            params.height = (int) nickNameView.getProgress();
            topLayout.setLayoutParams(params);
            ((ViewGroup)topLayout).removeAllViews();
            ((ViewGroup)topLayout).addView(nickNameView);
        }
    }

    /**
     * When collapsed, a moment view is created only if none exists or the current one was built
     * for a different pair of user ids; it is then registered, bound and refreshed on every call.
     * When expanded, the strip is hidden and any refresh spinner is stopped.
     */
    @Override
    public void setCollapsed(boolean collapsed)
    {
        if (collapsed)
        {
            if (momentView == null || !BaseMomentView.isViewType(momentView, pageState.targetUserId, pageState.selfUserId))
            {
                momentView = BaseMomentView.create(getActivity(), pageState.targetUserId, pageState.selfUserId);
                ((ViewGroup)momentLayout).removeAllViews();
                ((ViewGroup)momentLayout).addView(momentView);
            }
            presenter.registerView(momentView);
            momentView.setPageInfo(pageState);
            momentView.setDataSource(presenter);
            momentView.refreshHeader();
        }
        else
        {
            momentLayout.setVisibility(View.GONE);
            stopRefreshing();
        }
    }

    /**
     * A null style, or one whose titleColor is 0, hides the strip; any other titleColor shows it
     * and stores the style as the tag that onClick reads. In every case moments count as loaded,
     * and onShown refreshes the list items.
     */
    @Override
    public void onMomentChanged(StyleInfo styleInfo)
    {
        if (styleInfo != null)
        {
            if (styleInfo.titleColor == 0)
            {
                momentLayout.setVisibility(View.GONE);
                pageState.momentVisible = false;
            }
            else
            {
                pageState.momentVisible = true;
                momentLayout.setVisibility(View.VISIBLE);
                momentLayout.setTag(styleInfo);
            }
        }
        else
        {
            momentLayout.setVisibility(View.GONE);
            pageState.momentVisible = false;
        }
        pageState.momentLoaded = true;
        onShown();
    }

    /**
     * Returns true only when roles exist and the page is expanded; in that case the game selector
     * is shown and refreshed. With no roles it shows an error with retry if loading failed, or an
     * empty note on another user's page, and on one's own page it changes no tip. loadData
     * collapses the page on a false result.
     */
    @Override
    public boolean hasMoreData()
    {
        boolean ret = false;
        // The presenter may hide the selector first; the expanded branch with roles below can show
        // it again.
        if (presenter.shouldHideGameSelect(pageState.enterFromBottom, pageState.selectedGameId))
            gameSelectLayout.setVisibility(View.GONE);
        if (presenter.getRoleList().size() <= 0)
        {
            if (pageState.loadFailed)
            {
                tipsView.showError(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Retry runs the whole load again for the current target.
                        loadData();
                    }
                });
            }
            else
            {
                if (pageState.targetUserId != pageState.selfUserId)
                    tipsView.showEmptyWithText("Ta还没有绑定角色");
            }
        }
        else
        {
            if (pageState.collapsed)
            {
                tipsView.showContent();
            }
            else
            {
                tipsView.showContent();
                gameSelectLayout.setVisibility(View.VISIBLE);
                gameSelectView.refresh();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Recreates the host presenter when none exists or its index differs from the selected game,
     * seeding it with the presenter's role groups when they exist, then recreates the header
     * helper under the same rule. On every call the adapter items are reset to a type 12 header
     * item followed by the host's items, and the host reloads.
     */
    @Override
    public void setRefreshing(boolean refreshing)
    {
        if (host == null || host.getCurrentIndex() != pageState.selectedGameId)
        {
            host = HomePagePresenter.create(getActivity(), pageState.selectedGameId, this);
            host.setRoleCardCallback(this);
            if (presenter != null && presenter.getRoleGroups() != null)
            {
                host.setupRoles(pageState.targetUserId, pageState.selfUserId, pageState.selectedGameId, presenter.getRoleGroups());
            }
        }
        listView.setItemListener(host);
        if (headerHelper == null || headerHelper.getViewType() != pageState.selectedGameId)
        {
            headerHelper = HomePageViewBase.create(getActivity(), getActivity(), pageState.selectedGameId);
            host.setFragmentListener(headerHelper);
            headerHelper.setCallback(host);
            headerHelper.setRoleIds(pageState.targetUserId, pageState.selfUserId);
            // The item type passed here is the pixel height below the measure line, as computed by
            // getAvailableHeight.
            headerHelper.setItemType(getAvailableHeight());
            headerHelper.setFragment(this);
            adapter.setPageView(headerHelper);
        }
        List<Object> items = new ArrayList<Object>();
        items.add(new HomePageItem(12));
        items.addAll(host.getItemList());
        adapter.setItems(items);
        host.reload();
    }

    /**
     * For each requested view type, collects the visible positions below the adapter count whose
     * view type matches, then resets the items and asks the adapter for each such row, passing its
     * current child as the convert view. Example: first visible 3, last 6, count 5, type 7 at
     * positions 2 and 4; only 4 is collected, and child 4-3=1 is passed.
     */
    @Override
    public void setVisibleTabs(int ... indexs)
    {
        List<Integer> changes = new ArrayList<Integer>();
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        int count = listView.getAdapter().getCount();
        for (int index : indexs)
        {
            for (int j = first; j <= last && j < count; j++)
            {
                if (listView.getAdapter().getItemViewType(j) == index)
                    changes.add(j);
            }
        }
        View v;
        for (int i = 0; i < changes.size(); i++)
        {
            int pos = changes.get(i);
            // pos - first converts an adapter position into the index of a child among the visible
            // rows.
            if (pos >= first && pos <= last)
            {
                List<Object> newList = new ArrayList<Object>();
                newList.add(new HomePageItem(12));
                newList.addAll(host.getItemList());
                adapter.setItems(newList);
                v = listView.getChildAt(pos - first);
                listView.getAdapter().getView(pos, v, listView);
            }
        }
    }

    /**
     * Posts the update with runOnUiThread, so callers on other threads can use it. The adapter
     * items are replaced only when the host has items; an empty host leaves the current list in
     * place.
     */
    @Override
    public void onShown()
    {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (host.getItemList().size() > 0)
                {
                    List<Object> newList = new ArrayList<Object>();
                    newList.add(new HomePageItem(12));
                    newList.addAll(host.getItemList());
                    adapter.setItems(newList);
                }
            }
        });
    }

    /**
     * Adds up the maximum header offset (only when expanded), the header height, and the content
     * offset (only when the moment strip is visible). Example: offset 200, header 80, content 40,
     * expanded with moments gives 320; collapsed without moments gives 80. The float sum is cut to
     * an int.
     */
    @Override
    public int getTopOffset()
    {
        int ret;

        if (!pageState.collapsed)
        {
            float head = getMaxOffset();
            float header = getHeaderHeight();
            float bottom = getContentOffset();
            if (pageState.momentVisible)
                ret = (int)(head + header + bottom);
            else
                ret = (int)(head + header);
        }
        else
        {
            float header = getHeaderHeight();
            float bottom = getContentOffset();
            if (pageState.momentVisible)
                ret = (int)(header + bottom);
            else
                ret = (int)header;
        }

        return ret;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.top_layout:
            case R.id.top_fragment_title_view:
            {
                openPrivateInfo();
                break;
            }
            case R.id.send_msg_btn:
            {
                openChat();
                break;
            }
            case R.id.add_friend_btn:
            {
                // Progress is shown before the request; the callback in addFriend hides it
                // whatever the result.
                showProgress("正在添加好友");
                addFriend();
                break;
            }
            case R.id.del_blacklist_btn:
            {
                showRemoveBlacklistDialog();
                break;
            }
            case R.id.binding_role_btn:
            {
                Intent intent = new Intent(getActivity(), AccountManageActivity2.class);
                intent.putExtra("current_gameId", pageState.gameId);
                startActivity(intent);
                break;
            }
            case R.id.home_page_moment_layout:
            {
                // The tag is the StyleInfo stored by onMomentChanged. titleColor 1 opens the
                // moments screen, and any other value shows the style's subtitle as a toast.
                Object tag = v.getTag();
                if (tag != null && tag instanceof StyleInfo)
                {
                    StyleInfo styleInfo = (StyleInfo) tag;
                    if (styleInfo.titleColor == 1)
                        openMoments();
                    else
                        showToast(styleInfo.subtitle);
                }
                break;
            }
        }
    }

    /**
     * Opens an app chat keyed by the target user's id, then finishes the hosting activity.
     */
    private void openChat()
    {
        if (getActivity() == null)
            return;

        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("KEY_CHAT_SCENES", "APP_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", pageState.targetUserId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Confirming the dialog removes the blacklist entry in two network steps. The removal response
     * updates canChat and canAdd, then a role list is requested for the current game. Only after
     * that second reply is the progress hidden and the friend state and buttons refreshed on the
     * UI thread. A failed removal only hides the progress.
     */
    private void showRemoveBlacklistDialog()
    {
        if (getActivity() == null)
            return;

        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setRightTextColor(R.color.r_btn_black_orange);
        dialog.setTitleText("取消黑名单");
        dialog.setMessageText(getResources().getText(R.string.cancel_blacklist_content));
        dialog.setRightClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                showProgress("取消黑名单");
                final BlacklistRemoveScene scene = new BlacklistRemoveScene(pageState.targetUserId);
                scene.setCallback(new OnNetEndListener()
                {
                    @Override
                    public void onNetEnd(int errorType, int errorCode, String errorMsg, JSONObject responseJson, Object cancelUntilLogin)
                    {
                        if (errorType == 0 && errorCode == 0)
                        {
                            if (responseJson != null )
                            {
                                JSONObject data = responseJson.optJSONObject("data");
                                if(data != null){
                                    pageState.canChat = data.optBoolean("canChat");
                                    pageState.canAdd = data.optBoolean("canAdd");
                                }
                            }

                            // Uses game id 0 when the account has no current game.
                            int gameId = 0;
                            if (AccountMgr.getInstance().getCurrentGameInfo() != null)
                                gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
                            GameRoleListScene scene = new GameRoleListScene(gameId, false);
                            scene.setCallback(new OnNetEndListener()
                            {
                                @Override
                                public void onNetEnd(int errorType, int errorCode, String errorMsg, JSONObject responseJson, Object cancelUntilLogin)
                                {
                                    hideProgress();
                                    // By the time the reply arrives the fragment may no longer
                                    // have an activity, so the UI update is skipped when
                                    // getActivity returns null.
                                    if (getActivity() != null)
                                    {
                                        getActivity().runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                refreshFriendState();
                                                refreshButtons();
                                            }
                                        });
                                    }
                                }
                            });
                            NetSceneQueue.getInstance().add(scene);
                        }
                        else
                            hideProgress();
                    }
                });
                NetSceneQueue.getInstance().add(scene);
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "del_blacklist");
    }

    /**
     * Does nothing when either id is zero or negative. Otherwise it reads the friendship records
     * again: a friend gets the APPFRIEND type and a short toast, a stranger gets STRANGER, and
     * both cases hide the blacklist button. When neither holds, the page type stays as it was.
     */
    private void refreshFriendState()
    {
        if (pageState.targetUserId <= 0 || pageState.selfUserId <= 0)
            return;

        boolean isFriend = AppFriendShipManager.getInstance().isAppFriend(pageState.targetUserId, pageState.selfUserId);
        boolean isStranger = AppFriendShipManager.getInstance().isAppStranger(pageState.targetUserId, pageState.selfUserId);
        if (isFriend)
        {
            pageState.pageType = HomePageBaseFragment.HomePageType.APPFRIEND;
            refreshButtons();
            delBlacklistBtn.setVisibility(View.GONE);
            Toast.makeText(MainApplication.getAppContext(), "添加好友成功", Toast.LENGTH_SHORT).show();

        }
        else if (isStranger)
        {
            pageState.pageType = HomePageBaseFragment.HomePageType.STRANGER;
            refreshButtons();
            delBlacklistBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces the shared state object as a whole, so later reads see the new instance, then
     * updates the buttons; a null state is ignored.
     */
    @Override
    public void onPageStateChanged(HomePageState state)
    {
        if (state != null)
        {
            this.pageState = state;
            updateButtonVisibility();
        }
    }

    /**
     * Sends the target id as a decimal string, with -1 as the second argument. The callback always
     * hides the progress shown by onClick. On success with a data object it copies canChat and
     * canAdd, where optBoolean reads a missing key as false, and refreshes the buttons on the UI
     * thread.
     */
    private void addFriend()
    {
        final AddFriendScene scene = new AddFriendScene("" + pageState.targetUserId, -1L);
        scene.setCallback(new OnNetEndListener()
        {
            @Override
            public void onNetEnd(int errorType, int errorCode, String errorMsg, JSONObject responseJson, Object cancelUntilLogin)
            {
                hideProgress();
                if (errorType == 0 && errorCode == 0)
                {
                    if (responseJson != null)
                    {
                        JSONObject data = responseJson.optJSONObject("data");
                        if (data != null)
                        {
                            pageState.canChat = data.optBoolean("canChat");
                            pageState.canAdd = data.optBoolean("canAdd");
                            if (getActivity() != null)
                            {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        refreshButtons();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }

    /**
     * Called from the network callbacks in this class; on one's own page it does nothing.
     */
    public void refreshButtons()
    {
        if (pageState.targetUserId != pageState.selfUserId)
            updateButtonVisibility();
    }

    /**
     * Back closes the image picker when it is showing and reports the press as handled; otherwise
     * it returns false and the press goes on.
     */
    @Override
    public boolean interceptBackPress()
    {
        boolean handled = false;
        if (imageSelectLayout != null && imageSelectLayout.getVisibility() == View.VISIBLE)
        {
            imageSelectLayout.hide();
            handled = true;
        }
        return handled;
    }

    /**
     * Marks a role, not the head, as the image target, keeps its id for saveState, and opens the
     * picker with a newly built role callback.
     */
    @Override
    public void onDataParsed(JSONObject responseJson)
    {
        clickRoleId = responseJson.optString("roleId");
        clickHeadOrRole = false;
        imageSelectLayout.setCallback(getRoleImage(clickRoleId)).show();
    }

    /**
     * With no network, the spinner is cleared at once and a toast is shown. Otherwise a refresh
     * starts only when refreshAllowed is set: the host is told the page is shown, and roles are
     * requested with a flag that says whether they are the viewer's own.
     */
    @Override
    public void onRefresh()
    {
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getAppContext()))
        {
            refreshLayout.setRefreshing(false);
            showToast("网络不可用，请检查网络");
        }
        else if (pageState.refreshAllowed)
        {
            refreshLayout.setRefreshing(true);
            host.onPageShown();
            presenter.requestRoles(pageState.targetUserId == pageState.selfUserId);
        }
    }

    /**
     * Counts as empty while a refresh runs; the result is just the refresh layout's refreshing
     * state.
     */
    @Override
    public boolean isEmpty()
    {
        return refreshLayout.isRefreshing();
    }

    @Override
    public void onFirstShow()
    {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void setEditable(boolean editable)
    {
        refreshLayout.setEnabled(editable);
    }

    /**
     * The relation is inverse: when the list can scroll, pull-to-refresh is disabled both on the
     * layout and in onRefresh through refreshAllowed, and when it can't, both are enabled.
     */
    @Override
    public void setScrollable(boolean scrollable)
    {
        pageState.refreshAllowed = !scrollable;
        refreshLayout.setEnabled(!scrollable);
    }

    @Override
    public void scrollToTop()
    {
        listView.setSelection(0);
    }

    @Override
    public int getIndexOf(int position)
    {
        return adapter.getItemViewType(position);
    }

    @Override
    public Object getItemAt(int position)
    {
        return adapter.getItem(position);
    }

    /**
     * Results other than RESULT_OK are dropped; an OK result goes to the presenter together with
     * the picker.
     */
    @Override
    public void onResult(Bundle savedInstanceState, int requestCode, int resultCode, Intent imageReturnIntent)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            presenter.handleImageResult(imageSelectLayout, savedInstanceState, requestCode, resultCode, imageReturnIntent);
        }
    }

    /**
     * With show true, the skin is applied with the selected game id; otherwise the two-argument
     * overload is used without a game id.
     */
    @Override
    public void setShowHeader(boolean show)
    {
        if (show)
            SkinManager.getInstance().applySkin(R.layout.my_home_page, getView(), false, null, pageState.selectedGameId);
        else
            SkinManager.getInstance().applySkin(R.layout.my_home_page, getView());
    }

    /**
     * Game id 10014, whether selected or set as the app's configured game, gets the white color
     * from resources; every other case gets the fixed color #FFededed.
     */
    @Override
    public void onHeaderShown()
    {
        if(pageState.selectedGameId ==10014 || (AppConfig.gameId > 0 && AppConfig.gameId == 10014)){
            bgView.setBackgroundColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.white));
        }else{
            bgView.setBackgroundColor(Color.parseColor("#FFededed"));
        }

    }

    /**
     * On one's own page, cached roles are shown first: hasMoreData decides between collapsing the
     * page and notifying the selector, and a fresh request follows. For another user there is no
     * cache path, so a loading tip is shown while that user's roles are requested.
     */
    private void loadData()
    {
        if (pageState.targetUserId == pageState.selfUserId)
        {
            presenter.loadCachedRoles();
            if (!hasMoreData())
                onCollapse();
            else
                gameSelectView.onHeaderShown();
            presenter.requestRoles(true);
        }
        else
        {
            tipsView.showLoading();
            presenter.requestUserRoles(pageState.targetUserId);
        }
    }

    /**
     * Returns the screen height minus the measure line's top on screen, minus the tab bar's height
     * when the page was entered from the bottom tab on a pad layout. Example: a 1920 px screen,
     * line top at 300 and tab bar top at 1800 gives 1920-300-120 = 1500.
     */
    private int getAvailableHeight()
    {
        Resources resources = AppInitializer.getInstance().getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int height = dm.heightPixels;

        Rect top = new Rect();
        measureLine.getGlobalVisibleRect(top);

        //bottom
        int bottomHeight = 0;
        if (pageState.enterFromBottom && isPadLayout(activity))
        {
            RadioGroup tabGroup = ((MainActivity) activity).getTabGroup();
            if (tabGroup != null)
            {
                Rect bottom = new Rect();
                tabGroup.getGlobalVisibleRect(bottom);
                bottomHeight = height - bottom.top;
            }
        }

        return height - top.top - bottomHeight;
    }

    /**
     * Shows the progress layout on resume, on the UI thread; nothing happens before initViews has
     * set activity.
     */
    @Override
    public void onResumeFragment()
    {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressLayout != null && progressLayout.getVisibility() != View.VISIBLE)
                    progressLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The pause counterpart of onResumeFragment: it hides the progress layout on the UI thread
     * when it is visible.
     */
    @Override
    public void onPauseFragment()
    {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE)
                    progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A sourceType of 0 or more from the activity's intent is kept, with the target as the friend
     * user. Without one, one's own page uses source 5 and user id 0, and another user's page uses
     * 2 with the target id. For example, no extra and a target other than self gives sourceType 2.
     * The moment view is reset right after the launch with request code 1.
     */
    private void openMoments()
    {
        int sourceType = getActivity().getIntent().getIntExtra("sourceType", -1);
        long userId = 0;
        if (sourceType >= 0)
        {
            userId = pageState.targetUserId;
        }
        else if (pageState.targetUserId == pageState.selfUserId)
            sourceType = 5;
        else
        {
            sourceType = 2;
            userId = pageState.targetUserId;
        }

        Intent intent = new Intent(getActivity(), MomentMainActivity.class);
        intent.putExtra("friendUserId", userId);
        intent.putExtra("scene", pageState.scene);
        intent.putExtra("sourceType",sourceType);
        startActivityForResult(intent, 1);
        momentView.onReset();
    }

    private void openPrivateInfo()
    {
        Intent intent = new Intent(getActivity(), PrivateInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void stopRefreshing()
    {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Destroys the presenter before the base class tears down the view.
     */
    @Override
    public void onDestroyView()
    {
        if (presenter != null)
            presenter.destroy();
        super.onDestroyView();
    }

    /**
     * Saves only while the view exists, since the picker and the selector belong to it. The
     * head-or-role flag and the role id are written only when set, so when the flag was never set,
     * restoreState reads false and picks the role path.
     */
    @Override
    public Bundle saveState()
    {
        Bundle bundle = new Bundle();
        if (getView() != null)
        {
            bundle.putString("KEY_CROP_IMAGE_RESULT_PATH", imageSelectLayout.getResultPath());
            bundle.putInt("mCurItemIndex", gameSelectView.getSelectedIndex());
            if(clickHeadOrRole!=null){
                bundle.putBoolean("mClickHeadOrRole", clickHeadOrRole);
            }
            if(clickRoleId!=null){
                bundle.putString("mClickRoleId", clickRoleId);
            }
        }
        return bundle;
    }

    /**
     * Restores the selected game index and rebuilds the callback the picker delivers to: the head
     * callback when the saved flag is true, otherwise a role callback for the saved role id. Both
     * views are null-checked, so this also works before initViews has run.
     */
    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            clickHeadOrRole = savedInstanceState.getBoolean("mClickHeadOrRole");
            if(gameSelectView != null)
                gameSelectView.setSelectedIndex(savedInstanceState.getInt("mCurItemIndex"));
            ImageSelectCallback imageSelectCallback = null;
            if(clickHeadOrRole){
                imageSelectCallback = getHeadImage();
            }else{
                clickRoleId = savedInstanceState.getString("mClickRoleId");
                imageSelectCallback = getRoleImage(clickRoleId);
            }
            if(imageSelectLayout != null)
                imageSelectLayout.setCallback(imageSelectCallback);
        }
    }

    /**
     * Reuses cachedImage when it is set; otherwise it asks the presenter for a new head callback
     * on every call and doesn't store it.
     */
    private ImageSelectCallback getHeadImage()
    {
        return cachedImage == null ? presenter.createHeadImageCallback(getActivity()) : cachedImage;
    }

    /**
     * Builds a new callback on every call and keeps it in roleImage.
     */
    private ImageSelectCallback getRoleImage(String roleId)
    {
        roleImage = presenter.createRoleImageCallback(getActivity(), roleId);
        return roleImage;
    }
}
