/*
 * Shows a tabbed pager of messaging and contact pages under a header for the current role, with a
 * pull-to-refresh layout whose target lists follow the selected tab. The tab order comes from a
 * JSON array stored on the current game, or a fixed five-tab default, and is rebuilt whenever the
 * selected game changes. Events registered on an EventCenter2 drive header and badge refreshes,
 * mostly on the UI thread, reading flags from AppPrefs, and they enqueue network scenes that sync
 * friendships, game info, role lists, notices and subscriptions. Game-change syncs that arrive
 * while hidden are deferred through needsVisibleRefresh until setUserVisibleHint reports the page
 * visible. A local broadcast jumps to the tab holding a given role, and everything registered
 * during view setup is released in onDestroy.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.MessageTipManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.GameInfoScene;
import com.tencent.gamehelper.netscene.GameNoticeScene;
import com.tencent.gamehelper.netscene.GameRoleListScene;
import com.tencent.gamehelper.netscene.JoinChatRoomScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OfficialAccountsSyncScene;
import com.tencent.gamehelper.netscene.RoleFriendShipScene;
import com.tencent.gamehelper.netscene.RoleSyncScene;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.adapter.MessageFragmentAdapter;
import com.tencent.gamehelper.ui.contact.BaseContactFragment;
import com.tencent.gamehelper.ui.contact.ContactPageManager;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.RoleSwitchPopup;
import com.tencent.gamehelper.ui.session.SessionFragment;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.AccountUtil;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.KeyboardUtil;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.ContactIndicator;
import com.tencent.gamehelper.view.ContactSwipeRefreshLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the event ids registered in initMessageData through eventProc. Branches that touch
 * views hand their work to runOnUiThread, so views change on the main thread whatever thread
 * delivers the event.
 */
public class MessageFragment extends BaseContentFragment implements EventListener {
    private ViewPager viewPager;
    private View    pageFrame;
    private View    switchAccountView;
    private View    chatTextFrame;
    private TextView chatText;
    private ContactSwipeRefreshLayout contactRefreshLayout;
    private ContactIndicator contactIndicator;
    private RoleSwitchPopup accountSwitchMenu;
    private MessageFragmentAdapter adapter;
    private DeleteChatSetReceiver deleteChatReceiver;
    private BaseContactFragment currentContactFragment;
    /**
     * Runs on the main looper and is passed to MessageFragmentAdapter, so child pages can control
     * the shared refresh layout: 10001 stops the spinner, 10002 starts it, and 10003 sets the
     * swipe lock. The null guards cover messages handled before initViews assigns the layout.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 10001:
                    if (contactRefreshLayout != null) {
                        contactRefreshLayout.setRefreshing(false);
                    }
                    break;
                case 10002:
                    if (contactRefreshLayout != null) {
                        contactRefreshLayout.setRefreshing(true);
                    }
                    break;
                case 10003:
                    // 设置是否禁用下拉刷新。
                    if (contactRefreshLayout != null) {
                        // msg.obj must be a Boolean. Any other type throws ClassCastException, and
                        // null fails on unboxing.
                        contactRefreshLayout.setSwipeLocked((Boolean)msg.obj);
                    }
                    break;
            }
        }
    };
    
    /**
     * Created and filled in initMessageData and emptied with unregisterAll in onDestroy. Its
     * lifetime therefore matches the view setup, not the fragment's construction.
     */
    private EventCenter2 eventCenter;
    
    /**
     * Set when a game change arrives while the page is not user-visible. setUserVisibleHint clears
     * it and replays the skipped sync scenes, so each deferral is replayed once.
     */
    private boolean needsVisibleRefresh = false;

    @Override
    protected void onContentShown() {
        super.onContentShown();
        // Badge flags may have changed in AppPrefs while the content was hidden, so both tips are
        // re-read every time it is shown again.
        refreshNewMsgTip();
        refreshSessionTip();
    }

    @Override
    protected void onContentHidden() {
        super.onContentHidden();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guide's button listener touches switchAccountView, which initViews assigns on the
        // next line, so it is set before any tap can happen. initMessageData needs viewPager and
        // contactIndicator from initViews, so these calls cannot be reordered.
        showGuideOverlay();
        initViews(view);
        initMessageData();
        SkinManager.getInstance().applySkin(R.layout.fragment_message, getView());
    }

    @Override
    public void onFragmentRefresh() {
        refreshHeader();
    }
    
    /**
     * Shows the first-run guide at most once. The pref defaults to true and is cleared before the
     * stub is even looked up, so a missing stub also counts as shown. The method is also called on
     * ON_SLIDE_CLOSED, where the cleared flag makes it return at once.
     */
    public void showGuideOverlay() {
        if (getActivity() == null) {
            return;
        }
        final DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        if (!AppPrefs.getInstance().getBoolean("message_fragment_guide", true)) {
            return;
        }
        AppPrefs.getInstance().putBoolean("message_fragment_guide", false);
        ViewStub stub = (ViewStub) getActivity().findViewById(R.id.stub_guide_frame);
        if (stub != null) {
            stub.setLayoutResource(R.layout.guide_message_fragment);
            final View guideView = stub.inflate();
            //设置引导图
            ImageView topImage = (ImageView) getActivity().findViewById(R.id.top);
            topImage.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only reads the image size into options.outWidth without allocating
            // pixels. That width feeds the sample size below.
            options.inJustDecodeBounds = true;//表示不去真正解析图片，只是获取图片的头部信息，比如图片的长宽。
            BitmapFactory.decodeResource(getResources(), R.drawable.guide_background, options);
            // Integer division gives the downscale factor. A 2160-pixel-wide image on a 1080-pixel
            // screen gives 2, which halves each side. A 1000-pixel image gives 0, which
            // BitmapFactory treats as 1 (no scaling).
            options.inSampleSize = options.outWidth / getResources().getDisplayMetrics().widthPixels;//计算缩放比例
            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory of the
            // full-screen guide image.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            topImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guide_background, options));
            TextView getItButton = (TextView) getActivity().findViewById(R.id.get_it_btn);
            guideView.setVisibility(View.VISIBLE);
            // The drawer is locked closed while the guide covers the screen, so a swipe cannot
            // open it underneath. The button handler unlocks it again with mode 0, which is
            // LOCK_MODE_UNLOCKED.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getItButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                    guideView.setClickable(false);
                    drawerLayout.setDrawerLockMode(0);
                    // After dismissing the guide, it opens the account-switch popup as if the
                    // header had been tapped.
                    switchAccountView.performClick();
                }
            });
        }
    }
    
    @Override
    public void eventProc(EventId id, final Object param) {
        final Activity activity = getActivity();
        switch (id) {
        // On account switch, the friend list is synced only when the role has an SNS friends
        // category. Relationship data is fetched only when none is cached for the role. The header
        // is then redrawn on the UI thread.
        case ON_ACCOUNT_SWITCH:
            if (AccountMgr.getInstance().getCurrentRole() != null) {
                if (ContactPageManager.hasSnsFriendsCategory(AccountMgr.getInstance().getCurrentRole())) {
                    // 同步好友列表。
                    RoleSyncScene roleSyncScene = new RoleSyncScene(AccountMgr.getInstance().getCurrentRole().f_roleId,
                            AccountMgr.getInstance().getCurrentRole().f_openId);
                    NetSceneQueue.getInstance().enqueue(roleSyncScene);
                }
            }
            if (AccountMgr.getInstance().getCurrentRole() != null) {
                List<RoleFriendShip> roleFriendShipList = RoleFriendShipManager.getInstance().getFriendShipByRole(AccountMgr.getInstance().getCurrentRole().f_roleId);
                // A null or empty list both trigger the sync, so a role that already has
                // relationships is not re-fetched here.
                if (roleFriendShipList == null || roleFriendShipList.size() <= 0) {
                    // 没有角色关系数据时同步一次。
                    RoleFriendShipScene roleFriendShipScene = new RoleFriendShipScene(AccountMgr.getInstance().getCurrentRole());
                    NetSceneQueue.getInstance().enqueue(roleFriendShipScene);
                }
            }
            if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is checked inside the UI runnable, so it sees the role current at run
                    // time, not at event time.
                    if (AccountMgr.getInstance().getCurrentRole() == null) {
                        // 没有当前角色时通知主界面。
                        EventCenter.getInstance().dispatch(EventId.ON_MAINACTIVITY_CHANGE_NOROLEBAR,
                            null);
                    }
                    refreshHeader();
                }
            });
            }
            break;
        case ON_GAME_SELECT_CHANGED:
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // param must be a GameItem[] for this event. It is passed straight to the
                        // skin manager with the fragment's root view.
                        SkinManager.getInstance().applySkin(R.layout.fragment_message, getView(), false, (GameItem[]) param);
                        try {
                            if(viewPager != null) {
                                // Rebuilds the tabs from the newly selected game's order and
                                // returns to the first tab.
                                JSONArray json = loadContactOrder();
                                adapter.setTabs(json);
                                viewPager.setCurrentItem(0);
                                contactIndicator.setup(json, viewPager);
                                // ViewPager does not notify listeners when setCurrentItem targets
                                // the index already shown. onPageSelected(0) is therefore called
                                // by hand, after the current UI task, so that
                                // currentContactFragment, the refresh targets and the
                                // session-update flag follow the new first tab.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter.getTabs() != null && adapter.getTabs().size() > 0) {
                                            pageChangeListener.onPageSelected(0);
                                        }
                                    }
                                });
                                // Network syncs run only while the page is user-visible. Otherwise
                                // the flag defers them to setUserVisibleHint.
                                if (getUserVisibleHint()) {
                                    // 当前页面可见时才请求，否则等到可见时再请求。
                                    needsVisibleRefresh = false;
                                    Role role = AccountMgr.getInstance().getCurrentRole();
                                    if (role != null) {
                                        // 同步角色关系数据
                                        RoleFriendShipScene roleFriendShipScene = new RoleFriendShipScene(role);
                                        NetSceneQueue.getInstance().enqueue(roleFriendShipScene);
                                    }
                                    GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                                    // With no current game, these scenes still go out with game id
                                    // 0. initMessageData and setUserVisibleHint skip them in that
                                    // case.
                                    int gameId = 0;
                                    if (gameItem != null) {
                                        gameId = gameItem.f_gameId;
                                    }
                                    // 获取游戏信息
                                    GameInfoScene gameInfoScene = new GameInfoScene(gameId);
                                    NetSceneQueue.getInstance().enqueue(gameInfoScene);
                                    // 游戏角色列表和游戏公告数据
                                    GameRoleListScene gameRoleListScene = new GameRoleListScene(gameId);
                                    NetSceneQueue.getInstance().enqueue(gameRoleListScene);
                                    GameNoticeScene gameNoticeScene = new GameNoticeScene(gameId);
                                    NetSceneQueue.getInstance().enqueue(gameNoticeScene);
                                    AccountMgr.PlatformAccountInfo pai = AccountMgr.getInstance().getPlatformAccountInfo();
                                    if (pai != null) {
                                        OfficialAccountsSyncScene scene = new OfficialAccountsSyncScene(pai.userId, gameId);
                                        NetSceneQueue.getInstance().enqueue(scene);
                                    }
                                } else {
                                    needsVisibleRefresh = true;
                                }
                            }
                        } catch (IllegalStateException ex) {}
                    }
                });
            }
            break;
        // The tip events only re-read the AppPrefs flags. Adding and hiding share the same refresh
        // methods, which recompute visibility from scratch.
        case ADD_TIP_ON_HEAD_ICON:
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshNewMsgTip();
                    }
                });
            }
            break;
        case ADD_TIP_ON_SESSION_TAB:
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSessionTip();
                    }
                });
            }
            break;
        case HIDE_TIP_ON_HEAD_ICON:
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshNewMsgTip();
                }
            });
            break;
        case HIDE_TIP_ON_SESSION_TAB:
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshSessionTip();
                }
            });
            break;
        // param is a List<Session>. For types 0 and 2, the owning role is looked up and passed to
        // dealMessageTip. For types 1 and 3, the raw f_belongRoleId is passed instead. Other types
        // are ignored, and a null or empty list does nothing.
        case ON_STG_SESSION_ADD:
        case ON_STG_SESSION_MOD: {
            if (param == null) {
                break;
            }
            List<Session> sessions = (List<Session>) param;
            if (sessions == null || sessions.size() == 0) {
                break;
            }
            for (Session session : sessions) {
                if (session.f_sessionType == 0) {
                    Role role = RoleManager.getInstance().getRoleByRoleId(
                        session.f_belongRoleId);
                    MessageTipManager.getInstance().dealMessageTip(
                            role, false);
                } else if (session.f_sessionType == 1 || session.f_sessionType == 3) {
                    MessageTipManager.getInstance()
                            .dealMessageTip(
                                session.f_belongRoleId, false);
                } else if (session.f_sessionType == 2) {
                	Role role = RoleManager.getInstance().getRoleByRoleId(session.f_belongRoleId);
                	MessageTipManager.getInstance().dealMessageTip(role, false);
                }
            }
        }
            break;
        // A deletion does not say which session went away, so tips are re-evaluated for the
        // current role and for the platform account. The account's user id is first converted with
        // JsonUtils.toStringId.
        case ON_STG_SESSION_DEL: {
            Role role = AccountMgr.getInstance().getCurrentRole();
            if (role != null) {
                MessageTipManager.getInstance().dealMessageTip(role, false);
            }
            AccountMgr.PlatformAccountInfo pai = AccountMgr.getInstance().getPlatformAccountInfo();
        	if (pai != null) {
                MessageTipManager.getInstance().dealMessageTip(JsonUtils.toStringId(pai.userId), false);
            }
        }
        break;
        case ON_STG_ROLE_ADD:
        case ON_STG_ROLE_DEL:
        case ON_STG_ROLE_MOD: {
            // The header is redrawn only while the content is shown, since onContentShown
            // refreshes the tips when it comes back.
            if (contentShown && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshHeader();
                    }
                });
            }
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            if (gameItem != null) {
                List<Role> list = RoleManager.getInstance().getRolesByGameId(
                    gameItem.f_gameId);
                // Only roles of the current game with f_receive equal to 1 have their message tip
                // recomputed.
                for (Role role : list) {
                    if (role.f_receive == 1) {
                        MessageTipManager.getInstance().dealMessageTip(role,
                            false);
                    }
                }
            }
        }
        break;
        case ON_SLIDE_CLOSED:
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Retries the guide after the slide menu closes. It has an effect only if the
                    // guide has never been shown.
                    showGuideOverlay();
                }
            });
            break;
        default:
            break;
        }

    }

    /**
     * The click listeners only dereference accountSwitchMenu and the host activity when tapped, so
     * creating the popup further down is fine. refreshHeader at the end needs switchAccountView,
     * pageFrame, chatTextFrame and chatText, all assigned above it.
     */
    protected void initViews(View view) {
        viewPager = (ViewPager)view.findViewById(R.id.tgt_message_viewpager);
        pageFrame = view.findViewById(R.id.pageframe);
        switchAccountView = view.findViewById(R.id.switch_account_view);
        switchAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountSwitchMenu.showPopup(v);
                }
            });
        chatTextFrame = view.findViewById(R.id.chattextframe);
        chatText = (TextView)view.findViewById(R.id.chattext);
        contactRefreshLayout = (ContactSwipeRefreshLayout)view.findViewById(R.id.tgt_contact_refresh_layout);
        contactRefreshLayout.setOnRefreshListener(refreshListener);
        contactIndicator = (ContactIndicator)view.findViewById(R.id.contact_indicator);
        view.findViewById(R.id.tgt_id_message_small_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be MainActivity. getMainActivity casts without checking.
                getMainActivity().toggleDrawer();
                StatReporter.reportMessageAvatarClick();
            }
        });
        // 账号切换菜单。
        accountSwitchMenu = new RoleSwitchPopup(getActivity());
        // The popup registers its own events here. onDestroy calls unregisterEvents to undo it.
        accountSwitchMenu.registerEvents();
        // 刷新头部信息。
        refreshHeader();
    }
    
    /**
     * Registers the thirteen event ids this fragment handles, then builds the pager from the
     * stored tab order. It then enqueues the initial sync scenes for the current role and game and
     * registers the delete-chat-setting broadcast receiver.
     */
    private void initMessageData() {
        eventCenter = new EventCenter2();
        eventCenter.register(EventId.ON_GAME_SELECT_CHANGED, this);
        eventCenter.register(EventId.ON_ACCOUNT_SWITCH, this);
        eventCenter.register(EventId.ADD_TIP_ON_HEAD_ICON, this);
        eventCenter.register(EventId.ON_STG_SESSION_ADD, this);
        eventCenter.register(EventId.ON_STG_SESSION_MOD, this);
        eventCenter.register(EventId.ON_STG_SESSION_DEL, this);
        eventCenter.register(EventId.HIDE_TIP_ON_HEAD_ICON, this);
        eventCenter.register(EventId.ON_STG_ROLE_ADD, this);
        eventCenter.register(EventId.ON_STG_ROLE_MOD, this);
        eventCenter.register(EventId.ON_STG_ROLE_DEL, this);
        eventCenter.register(EventId.ON_SLIDE_CLOSED, this);
        eventCenter.register(EventId.ADD_TIP_ON_SESSION_TAB, this);
        eventCenter.register(EventId.HIDE_TIP_ON_SESSION_TAB, this);
        JSONArray json = loadContactOrder();
        // The handler goes to the adapter so child pages can start, stop or lock the refresh
        // spinner with messages 10001 to 10003.
        adapter = new MessageFragmentAdapter(getChildFragmentManager(), handler, json);
        viewPager.setAdapter(adapter);
        adapter.bindViewPager(viewPager);
        contactIndicator.setup(json, viewPager);
        // setCurrentItem(0) on a fresh pager does not change the index, so no selection event
        // fires. The posted call below initializes the page state by hand.
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter.getTabs() != null && adapter.getTabs().size() > 0) {
                    pageChangeListener.onPageSelected(0);
                }
            }
        });
        Role role = AccountMgr.getInstance().getCurrentRole();
        // Unlike the account-switch path, the relationship sync always runs here when a role
        // exists, even if relations are already cached.
        if (role != null) {
            // 同步角色关系数据
            RoleFriendShipScene roleFriendShipScene = new RoleFriendShipScene(role);
            NetSceneQueue.getInstance().enqueue(roleFriendShipScene);
        }
        if (role != null) {
            if (ContactPageManager.hasSnsFriendsCategory(role)) {
                // 同步好友列表。
                RoleSyncScene roleSyncScene = new RoleSyncScene(role.f_roleId, role.f_openId);
                NetSceneQueue.getInstance().enqueue(roleSyncScene);
            }
        }
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // Game-level scenes are skipped entirely when no game is selected. That includes the
        // subscription sync, which also needs the platform account.
        if (gameItem != null) {
            // 获取游戏信息
            GameInfoScene gameInfoScene = new GameInfoScene(gameItem.f_gameId);
            NetSceneQueue.getInstance().enqueue(gameInfoScene);
            // 游戏角色列表和游戏公告数据
            GameRoleListScene gameRoleListScene = new GameRoleListScene(gameItem.f_gameId);
            NetSceneQueue.getInstance().enqueue(gameRoleListScene);
            GameNoticeScene gameNoticeScene = new GameNoticeScene(gameItem.f_gameId);
            NetSceneQueue.getInstance().enqueue(gameNoticeScene);
            AccountMgr.PlatformAccountInfo pai = AccountMgr.getInstance().getPlatformAccountInfo();
            if (pai != null) {
                OfficialAccountsSyncScene scene = new OfficialAccountsSyncScene(pai.userId, gameItem.f_gameId);
                NetSceneQueue.getInstance().enqueue(scene);
            }
        }
        // 注册本地广播，接收删除聊天设置的通知。
        IntentFilter intentFilter = new IntentFilter("com.tencent.gamehelper.delete_chatSet_parent");
        deleteChatReceiver = new DeleteChatSetReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteChatReceiver,intentFilter);
    }
    
    /**
     * Moves the pager through every tab so each page gets instantiated, then asks each
     * BaseContactFragment in turn whether it holds roleId, and the first match wins. With five
     * tabs, current tab 2 and the role in tab 1, it ends on tab 1; with no match it goes back to
     * tab 2. Every setCurrentItem fires onPageSelected, so currentContactFragment and the
     * session-update flag end up matching the final tab.
     */
    public void selectFragmentByRoleId(long roleId) {
        boolean findIt = false;
        if (adapter == null || adapter.getTabs() == null) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        // 依次切换到每个页面，使其完成初始化
        for (int i = 0; i < adapter.getCount(); ++ i) {
            viewPager.setCurrentItem(i);
        }
        // 查找包含该角色的页面，找不到则切回原来的页面
        for (int i = 0; i < adapter.getCount(); ++ i) {
            Fragment fragment = adapter.getItem(i);
            if (fragment instanceof BaseContactFragment) {
                BaseContactFragment contactFragment = (BaseContactFragment)fragment;
                if (contactFragment.selectRoleById(roleId)) {
                    viewPager.setCurrentItem(i);
                    findIt = true;
                    break;
                }
            }
        }
        if (!findIt) {
            viewPager.setCurrentItem(currentItem);
        }
    }

    /**
     * Acts only while a contact page is selected. It rejoins the current role's chat room by game
     * id and role id before asking that page to reload its data.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (currentContactFragment != null) {
                // 下拉刷新时重新加入聊天室。
                Role role = AccountMgr.getInstance().getCurrentRole();
                if (role != null) {
                    JoinChatRoomScene joinChatRoomScene = new JoinChatRoomScene(role.f_gameId, false, false, role.f_roleId);
                    NetSceneQueue.getInstance().enqueue(joinChatRoomScene);
                }
                currentContactFragment.refreshData();
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Keeps the shared state in step with the visible tab. The refresh layout watches the
            // contact page's two list views, or none for other pages, and the indicator highlights
            // the same position.
            Fragment fragment = adapter.getItem(position);
            if (fragment instanceof BaseContactFragment) {
                BaseContactFragment contactFragment = (BaseContactFragment)fragment;
                currentContactFragment = contactFragment;
                contactRefreshLayout.setListViews(currentContactFragment.getLeftListView(), currentContactFragment.getRightListView());
                contactIndicator.setCurrentIndex(position);
            } else {
                currentContactFragment = null;
                contactRefreshLayout.setListViews(null, null);
                contactIndicator.setCurrentIndex(position);
            }
            // Automatic session updates run only while a SessionFragment tab is selected. They are
            // stopped on every other tab, and a manual update is forced on entering the tab.
            if (fragment instanceof SessionFragment) {
                SessionMgr.getInstance().updateSessionManual();
                SessionMgr.getInstance().setStopUpdateSession(false);
            } else {
                SessionMgr.getInstance().setStopUpdateSession(true);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called on every scroll step, so the keyboard closes as soon as the user starts
            // paging.
            KeyboardUtil.hideKeyboard(MessageFragment.this.getView());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Pull-to-refresh is disabled while the pager is dragging or settling, so a diagonal
            // swipe does not trigger both gestures.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                contactRefreshLayout.setEnabled(true);
            } else {
                contactRefreshLayout.setEnabled(false);
            }
        }
    };

    /**
     * Falls back to the default order in three cases: no current game, an empty stored string, or
     * a string that does not parse as a JSON array. The parsed array's entries are not checked
     * here.
     */
    private JSONArray loadContactOrder() {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem == null) {
            return defaultContactOrder();
        }
        final String jsonStr = gameItem.f_parentContactOrder;
        if (TextUtils.isEmpty(jsonStr)) {
            return defaultContactOrder();
        }
        try {
            return new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultContactOrder();
        }
    }

    /**
     * Builds five tabs in a fixed order, each an object with an id and a display name: message,
     * friend, chat, nearby and offAccs.
     */
    private JSONArray defaultContactOrder() {

        JSONArray config = new JSONArray();
        JSONObject msg = new JSONObject();
        try {
            msg.put("id", "message");
            msg.put("name", "消息");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        config.put(msg);
        JSONObject friend = new JSONObject();
        try {
            friend.put("id", "friend");
            friend.put("name", "好友");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        config.put(friend);
        JSONObject chat = new JSONObject();
        try {
            chat.put("id", "chat");
            chat.put("name", "聊天室");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        config.put(chat);
        JSONObject nearBy = new JSONObject();
        try {
            nearBy.put("id", "nearby");
            nearBy.put("name", "附近");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        config.put(nearBy);
        JSONObject officAcc = new JSONObject();
        try {
            officAcc.put("id", "offAccs");
            officAcc.put("name", "订阅");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        config.put(officAcc);
        
        return config;
    }
    
    /**
     * Resets to the normal layout first, with the pager shown and the chat notice hidden, then
     * fills the role name and icon. When f_chatStatus is 2, the pager is replaced by the game's
     * chat text. If the game has no text, chatText keeps whatever it showed before. Needs the
     * views from initViews.
     */
    public void refreshHeader() {
        TextView switchAccountText = (TextView)switchAccountView.findViewById(R.id.switch_account_text);
        CircleImageView switchAccountImage = (CircleImageView)switchAccountView.findViewById(R.id.switch_account_image);
        pageFrame.setVisibility(View.VISIBLE);
        chatTextFrame.setVisibility(View.GONE);
        chatText.setVisibility(View.GONE);
        Role role = AccountMgr.getInstance().getCurrentRole();
        if (role != null) {
            switchAccountText.setText(role.f_roleName);
            ImageLoader.getInstance().displayImage(role.f_roleIcon, switchAccountImage);
            if (role.f_chatStatus == 2) {
                GameItem gameItem = GameStorage.getInstance().getItemByGameId(role.f_gameId);
                pageFrame.setVisibility(View.GONE);
                chatTextFrame.setVisibility(View.VISIBLE);
                chatText.setVisibility(View.VISIBLE);
                if (gameItem != null && gameItem.f_chatText != null && !TextUtils.isEmpty(gameItem.f_chatText)) {
                    // Turns literal backslash escapes into real breaks. A stored "a\nb" written as
                    // backslash and n becomes two lines, a and b.
                    String showText = gameItem.f_chatText.replace("\\n", "\n").replace("\\r", "\r");
                    chatText.setText(showText);
                }
            }
        } else {
            // With no role, a placeholder name and the default login image are shown instead.
            switchAccountText.setText("未绑定角色");
            switchAccountImage.setImageResource(R.drawable.login_img_account);
        }
        refreshNewMsgTip();
        refreshSessionTip();
    }
    
    /**
     * Hides the tab badge first, so it stays hidden when the role, game or platform account is
     * missing. The role key joins game id and role id with no separator: game 12 and role 345 read
     * "session_tab_new_message_tip_12345". Either flag being true shows the badge.
     */
    private void refreshSessionTip() {
        if (contactIndicator != null) {
            contactIndicator.setTipVisible(false);
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            Role role = AccountMgr.getInstance().getCurrentRole();
            AccountMgr.PlatformAccountInfo pai = AccountMgr.getInstance().getPlatformAccountInfo();
            if (role == null || gameItem == null || pai == null) {
                return;
            }
            String roleID = "" + role.f_roleId;
            boolean needShowTipRole = AppPrefs.getInstance().getBoolean(
                    "session_tab_new_message_tip_" + gameItem.f_gameId + roleID);
            boolean needShowTipPlatform = AppPrefs.getInstance().getBoolean(
                    "session_tab_new_message_tip_" + pai.userId);
            if (needShowTipRole || needShowTipPlatform) {
                contactIndicator.setTipVisible(true);
            } else {
                contactIndicator.setTipVisible(false);
            }
        }
    }

    /**
     * Unlike the session badge, the role-side key uses only the role's game id, as in
     * "new_message_tip_12", so every role of that game shares one flag. switchAccountView is used
     * without a guard, so this needs initViews to have run.
     */
    private void refreshNewMsgTip() {
        ImageView newMsgTip = (ImageView)switchAccountView.findViewById(R.id.new_msg_tip);
        newMsgTip.setVisibility(View.GONE);
        Role role = AccountMgr.getInstance().getCurrentRole();
        AccountMgr.PlatformAccountInfo pai = AccountMgr.getInstance().getPlatformAccountInfo();
        if (role == null || pai == null) {
            return;
        }
        boolean needShowTipRole = AppPrefs.getInstance().getBoolean(
                "new_message_tip_" + role.f_gameId);
        boolean needShowTipPlatform = AppPrefs.getInstance().getBoolean(
                "new_message_tip_" + pai.userId);
        if (needShowTipRole || needShowTipPlatform) {
            newMsgTip.setVisibility(View.VISIBLE);
        } else {
            newMsgTip.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the three registrations made during view setup: popup events, the event center, and
     * the local broadcast receiver.
     */
    @Override
    public void onDestroy() {
        accountSwitchMenu.unregisterEvents();
        eventCenter.unregisterAll();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteChatReceiver);
        super.onDestroy();
    }
    
    private MainActivity getMainActivity() {
        return (MainActivity)getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Replays the scenes skipped by ON_GAME_SELECT_CHANGED while hidden. The flag is cleared
        // first, so a later call does not send them again. With no current game, only the
        // relationship sync is sent.
        if (isVisibleToUser && needsVisibleRefresh) {
            // 页面变为可见时补发之前推迟的请求。
            needsVisibleRefresh = false;
            Role role = AccountMgr.getInstance().getCurrentRole();
            if (role != null) {
                // 同步角色关系数据
                RoleFriendShipScene roleFriendShipScene = new RoleFriendShipScene(role);
                NetSceneQueue.getInstance().enqueue(roleFriendShipScene);
            }
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            if (gameItem != null) {
                // 获取游戏信息
                GameInfoScene gameInfoScene = new GameInfoScene(gameItem.f_gameId);
                NetSceneQueue.getInstance().enqueue(gameInfoScene);
                // 游戏角色列表和游戏公告数据
                GameRoleListScene gameRoleListScene = new GameRoleListScene(gameItem.f_gameId);
                NetSceneQueue.getInstance().enqueue(gameRoleListScene);
                GameNoticeScene gameNoticeScene = new GameNoticeScene(gameItem.f_gameId);
                NetSceneQueue.getInstance().enqueue(gameNoticeScene);
                AccountMgr.PlatformAccountInfo pai = AccountMgr.getInstance().getPlatformAccountInfo();
                if (pai != null) {
                    OfficialAccountsSyncScene scene = new OfficialAccountsSyncScene(pai.userId, gameItem.f_gameId);
                    NetSceneQueue.getInstance().enqueue(scene);
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Reapplied on every visibility change: the window pans instead of resizing, and the
            // soft keyboard is kept hidden.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        if (isVisibleToUser) {
            StatReporter.reportEvent(21400, 501);
            StatReporter.reportVisit(21400);
        } else {
            // The status bar style is reset only when the page becomes hidden.
            if (getActivity() != null) {
                // 设置状态栏样式。
                AccountUtil.updateStatusBarStyle(getActivity(), false);
            }
        }
        // 只有当前页面正在显示，并且当前tab正在显示的时候才要更新。
        int position = viewPager != null ? viewPager.getCurrentItem() : 0;
        // Can run before the view exists, in which case position falls back to 0 and count to 0.
        // The count > position test then sends it to the else branch, which keeps getItem in
        // range. Session updates resume only when both the page and a SessionFragment tab are
        // visible.
        int count = adapter != null ? adapter.getCount() : 0;
        if (isVisibleToUser && count > position && adapter.getItem(position) instanceof SessionFragment) {
            SessionMgr.getInstance().updateSessionManual();
            SessionMgr.getInstance().setStopUpdateSession(false);
        } else {
            SessionMgr.getInstance().setStopUpdateSession(true);
        }
    }
    
    /**
     * Handles the delete-chat-setting broadcast by jumping to the tab that holds the role. An
     * intent without "chat_setting_role" is read as role id 0.
     */
    private class DeleteChatSetReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.tencent.gamehelper.delete_chatSet_parent")) {
                final long roleId = intent.getLongExtra("chat_setting_role", 0);
                selectFragmentByRoleId(roleId);
            }
        }
    }
}
