/*
 * Shows a role's attribute page inside the chat flow, for either the user's own current role or
 * another player's role. onViewCreated runs initViews, initPage and loadRoleData in that order.
 * initPage reads the role keys from the activity intent and seeds roleListMap from the local role
 * or contact cache. loadRoleData builds the inherited host and header view that fill the list.
 * Server data then comes back through onJsonLoaded and setTitle, which update the bottom action
 * bar and the cached QR code image that the share button attaches.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.adapter.HomePageBaseAdapter;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenterImpl;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageBaseListView;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageViewBase;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.AccountUtil;
import com.tencent.gamehelper.utils.BitmapUtil;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.gamehelper.view.TGTToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own click and refresh handling, this fragment serves as the page view the host and
 * presenter call back into: onReady, onShown, onJsonLoaded, setTitle, setVisibleTabs and
 * stopRefreshing are invoked from there.
 */
public class RoleAttributeFragment extends HomePageBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    private HomePageViewBase headerView;
    private View sendMsgLayout;
    private View mainHomeLayout;
    private View shareAppButton;
    private View removeBlacklistButton;

    private View progressLayout;

    private View bottomLayout;
    private View divider;
    /**
     * Read from the fragment arguments with a default of 1; it selects the host variant in
     * HomePagePresenter.create and is passed to host.switchMode.
     */
    private int roleAttrVersion;

    private SwipeRefreshLayout swipeContainer;
    private HomePageBaseListView listView;
    private RoleAttributeAdapter adapter;
    /**
     * Keyed by game id, each entry holding the role list handed to host.setupRoles; only the entry
     * for pageState.gameId is ever written here.
     */
    private SparseArray<List<Role>> roleListMap;
    /**
     * Primary key of the role being viewed, from the intent extra; -1 when the extra is absent.
     */
    private long contactRoleId;
    /**
     * Own role key forwarded to ChatActivity; it falls back to the current role's id when the
     * intent carries none or a value of zero or less.
     */
    private long chatRoleKey;
    /**
     * Stays -1 until onJsonLoaded parses "realUserId"; a value of zero or less makes
     * updateButtonVisibility offer the share button when no other action is shown.
     */
    private long realUserId = -1;
    private long currentRoleId;
    private String userId;
    private RoleNameCallback roleNameCallback;
    private int uin;
    private String qrCodeUrl;
    private String qrCodePath;
    private Uri qrCodeUri;
    /**
     * False until onJsonLoaded reads "canChat", so the send-message entry stays hidden for another
     * player's role until then.
     */
    private boolean canChat;
    /**
     * Last JSON from onJsonLoaded, kept only so the title-tap handler can copy its "data" fields.
     */
    private JSONObject roleInfoJson;

    public RoleAttributeFragment() {
        roleListMap = new SparseArray<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.role_attribute_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews passes this handler to listView.setScrollController before initPage replaces
        // presenter with a HomePagePresenterImpl, so the list keeps this first instance as its
        // scroll controller.
        presenter = new HomePageEventHandler(this);
        initViews(view);
        initPage();
        loadRoleData();
        // The skin is applied to the whole activity decor view, not only this fragment's root,
        // after the list and header have been built.
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        SkinManager.getInstance().applySkin(R.layout.role_attribute_layout,decorView);
    }

    private void initViews(View view) {
        mainHomeLayout = view.findViewById(R.id.main_home_layout);
        sendMsgLayout = view.findViewById(R.id.send_msg_layout);
        shareAppButton = view.findViewById(R.id.share_app_btn);
        removeBlacklistButton = view.findViewById(R.id.remove_blacklist_btn);

        // All three bottom actions start non-clickable; they get click listeners only when
        // updateButtonVisibility or initPage decides to show them.
        sendMsgLayout.setClickable(false);
        mainHomeLayout.setClickable(false);
        shareAppButton.setClickable(false);

        divider = view.findViewById(R.id.divider);
        divider.setVisibility(View.GONE);

        bottomLayout = view.findViewById(R.id.bottom_layout);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);

        listView = (HomePageBaseListView) view.findViewById(R.id.home_page_listview);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setScrollController(presenter);

        adapter = new RoleAttributeAdapter(getActivity());
        listView.setAdapter(adapter);

        progressLayout = view.findViewById(R.id.progress_layout);

        // Holds the times of the last five taps on the action bar title, newest in the last slot,
        // as a sliding window.
        long[] times = new long[5];
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportActionBar != null && supportActionBar.getCustomView() != null) {
                supportActionBar.getCustomView().findViewById(R.id.title).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shift the window left by one and append the current time; slot 0
                                // then holds the time of the fifth-most-recent tap.
                                System.arraycopy(times, 1, times, 0, times.length - 1);
                                times[times.length - 1] = System.currentTimeMillis();
                                // True only when five taps fall within 5000 ms; for example, taps
                                // at 0, 800, 1600, 2400 and 3200 ms leave 0 in slot 0, which is
                                // within 5000 ms of 3200, so the role details are copied.
                                if (times[0] >= (System.currentTimeMillis() - 5000)) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    if (roleInfoJson != null && roleInfoJson.optJSONObject("data") != null) {
                                        JSONObject dataObject = roleInfoJson.optJSONObject("data");
                                        stringBuilder
                                                .append("Uin：").append(dataObject.optString("uin"))
                                                .append("\nUserID：").append(dataObject.optString("userId"))
                                                .append("\nRoleId：").append(contactRoleId)
                                                .append("\nName：").append(dataObject.optString("roleName"))
                                                .append("\nJob：").append(dataObject.optString("jobName"))
                                                .append("\nLevel：Lv").append(dataObject.optString("level"));
                                    } else {
                                        stringBuilder
                                                .append("\nRoleId").append(contactRoleId);
                                    }
                                    // Uses the older android.text.ClipboardManager, whose setText
                                    // replaces the clipboard content with the plain text built
                                    // above.
                                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                    cmb.setText(stringBuilder.toString());
                                    // Clearing the window after a copy means five fresh taps are
                                    // needed before the next copy.
                                    for (int i = 0; i < times.length; i++) {
                                        times[i] = 0;
                                    }
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void initPage() {
        presenter = new HomePagePresenterImpl(this);
        pageState = presenter.getPageState();

        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // Bundle.
        roleAttrVersion = getArguments().getInt("KEY_ROLE_ATTR_VERSION", 1);

        Intent intent = getActivity().getIntent();
        // Reads the same intent extra keys that openChat writes, so the chat and this page can
        // hand the role keys back and forth.
        contactRoleId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1);
        chatRoleKey = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1);
        if (chatRoleKey <= 0) {
            Role currentRole = AccountMgr.getInstance().getCurrentRole();
            if (currentRole != null) {
                chatRoleKey = currentRole.f_roleId;
            }
        }

        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        // -1 when there is no current game; that value then becomes the roleListMap key and the
        // game index passed to the host factories.
        pageState.gameId = gameInfo==null?-1:gameInfo.f_gameId;
        /**
         * 判断自己的角色
         */
        Role role = AccountMgr.getInstance().getCurrentRole();
        // If the intent has no contact key and there is no current role, both ids are -1 and
        // compare equal, so the page takes the own-role branches below.
        currentRoleId = role == null ? -1 : role.f_roleId;
        // View.findViewById returns the view itself when its id matches, so this call only works
        // if main_home_layout is itself a TextView.
        if (contactRoleId == currentRoleId) {
            ((TextView) (mainHomeLayout.findViewById(R.id.main_home_layout))).setText("我的主页");
        } else {
            ((TextView) (mainHomeLayout.findViewById(R.id.main_home_layout))).setText("Ta的主页");
        }


        /**
         * 判断自己角色
         */
        Role currentRole = RoleManager.getInstance().getRoleByRoleId(contactRoleId);
        // The own-role and other-role branches exclude each other by this id comparison; each
        // stores a one-role list with name and icon for the current game id.
        if (currentRole != null && contactRoleId == currentRoleId) {
            if (roleNameCallback != null) {
                roleNameCallback.onRoleNameChanged(currentRole.f_roleName);
            }
            List<Role> roleList = new ArrayList<>();
            RoleModel roleModel = new RoleModel();
            roleModel.f_roleId = currentRole.f_roleId;
            roleModel.f_roleName = currentRole.f_roleName;
            roleModel.f_roleIcon = currentRole.f_roleIcon;
            roleList.add(roleModel);
            roleListMap.put(pageState.gameId, roleList);
        }

        /**
         * 判断别人角色
         */
        Contact contact = ContactManager.getInstance().getContact(contactRoleId);
        // Only a cached Contact supplies the name and icon here; an unknown contact leaves
        // roleListMap untouched until loadRoleData runs.
        if (contact != null && contactRoleId != currentRoleId) {
            if (roleNameCallback != null) {
                roleNameCallback.onRoleNameChanged(contact.f_roleName);
            }
            List<Role> roleList = new ArrayList<>();
            RoleModel roleModel = new RoleModel();
            roleModel.f_roleId = contact.f_roleId;
            roleModel.f_roleName = contact.f_roleName;
            roleModel.f_roleIcon = contact.f_roleIcon;
            roleList.add(roleModel);
            roleListMap.put(pageState.gameId, roleList);
        }

        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // selfUserId must be set here, before loadRoleData copies it into targetUserId for the own
        // role and before any blacklist check uses it.
        pageState.selfUserId = JsonUtils.parseLong(platformAccountInfo.userId);

        // The unblock button is shown early from the cached contact's user id, before server data
        // arrives; f_userId of zero or less skips the check.
        if (contact != null && contact.f_userId > 0 && AppFriendShipManager.getInstance().isAppBlacklist(contact.f_userId,pageState.selfUserId)) {
            removeBlacklistButton.setVisibility(View.VISIBLE);
            removeBlacklistButton.setOnClickListener(this);
        }

        /**
         * 上报统计
         */
        StatReporter.reportRoleView(pageState.gameId,contactRoleId);
        StatReporter.reportRoleShow(pageState.gameId,contactRoleId);
    }

    /**
     * Must be called before onViewCreated for initPage to report the cached role name; later names
     * come only through onJsonLoaded.
     */
    public void setBanner(RoleNameCallback roleNameCallback) {
        this.roleNameCallback = roleNameCallback;
    }

    /**
     * Replaces whatever initPage stored for this game id with a list whose single role carries
     * only the id.
     */
    private void loadRoleData() {
        List<Role> roleList = new ArrayList<>();
        RoleModel roleModel = new RoleModel();
        roleModel.f_roleId = contactRoleId;
        roleList.add(roleModel);
        roleListMap.put(pageState.gameId, roleList);

        // For the own role the target user is known locally, so the buttons are set at once; for
        // another role they wait for onJsonLoaded or onReady.
        if (contactRoleId == currentRoleId ) {
            pageState.targetUserId = pageState.selfUserId;
            updateButtonVisibility();
            setupAdapter();
        } else {
            setupAdapter();
        }
    }

    /**
     * Rebuilds the host and header only when they are missing or were made for a different game
     * id, so repeated calls reuse them and only refresh the adapter items.
     */
    private void setupAdapter() {
        if (host == null || host.getCurrentIndex() != pageState.gameId) {
            host = HomePagePresenter.create(getActivity(), pageState.gameId, this, roleAttrVersion);

            // Roles are pushed into a new host only when the presenter has a model; otherwise the
            // host starts without roleListMap.
            if (presenter != null && presenter.getModel() != null) {
                host.setupRoles(pageState.targetUserId, pageState.selfUserId, pageState.gameId, roleListMap);
            }
        }
        listView.setItemListener(host);
        host.setUseCache(true);

        if (headerView == null || headerView.getViewType() != pageState.gameId) {
            headerView = HomePageViewBase.create(getActivity(), getActivity(), pageState.gameId);
            host.setFragmentListener(headerView);
            headerView.setCallback(host);
            headerView.setRoleIds(pageState.targetUserId, pageState.selfUserId);
            headerView.setItemType(calculateListHeight());
            headerView.setFragment(this);
            adapter.setPageView(headerView);
        }
        // Recomputed on every call, even when the header is reused, so the height follows the
        // current bottom layout size.
        headerView.setItemType(calculateListHeight());
        headerView.setHeaderEnabled(true);
        List<Object> list = host.getItemList();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        host.switchMode(roleAttrVersion);
    }

    /**
     * 计算原生listview的高度
     */
    private int calculateListHeight() {
        // Returns screen height minus title bar, status bar and bottom bar; for example 1920 - 144
        // - 72 - 150 = 1554 px. The bottom height is counted whenever bottomLayout exists, whether
        // or not it is visible.
        int bottomHeight = 0;
        if (bottomLayout !=null) {
            bottomHeight = (int) AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.bottom_layout_height);
        }
        int titleBarHeight = (int) AppInitializer.getInstance().getContext().getResources().getDimension(
                R.dimen.base_title_bar_height);
        int statusBarHeight = AccountUtil.getStatusBarHeight(AppInitializer.getInstance().getContext());
        return AppInitializer.getInstance().getContext().getResources().getDisplayMetrics().heightPixels - titleBarHeight - statusBarHeight - bottomHeight;
    }

    /**
     * Picks which bottom actions to show from the blacklist state, targetUserId, canChat and
     * realUserId. For example, with no blacklist, targetUserId 0, canChat false and realUserId -1,
     * all three actions are hidden, so the bottom bar shows the share button and starts loading
     * the QR code.
     */
    private void updateButtonVisibility() {
        boolean isInBlacklist = AppFriendShipManager.getInstance().isAppBlacklist(pageState.targetUserId,pageState.selfUserId);
        if (!isInBlacklist) {
            removeBlacklistButton.setVisibility(View.GONE);
            mainHomeLayout.setOnClickListener(this);
            if (pageState.targetUserId <= 0) {
                mainHomeLayout.setVisibility(View.GONE);
            } else {
                mainHomeLayout.setVisibility(View.VISIBLE);
            }
            if (canChat) {
                sendMsgLayout.setVisibility(View.VISIBLE);
                sendMsgLayout.setOnClickListener(this);
                if (mainHomeLayout.getVisibility() == View.VISIBLE) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            } else {
                sendMsgLayout.setVisibility(View.GONE);
            }
        } else {
            removeBlacklistButton.setVisibility(View.VISIBLE);
            removeBlacklistButton.setOnClickListener(this);
        }
        // The share button is not part of this check, so an earlier decision to show it does not
        // by itself keep the bar visible.
        if (mainHomeLayout.getVisibility() == View.VISIBLE || sendMsgLayout.getVisibility() == View.VISIBLE || removeBlacklistButton.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            // A known real user id with no action to offer hides the bar completely.
            if (realUserId <= 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                // 加载二维码
                loadQrCode();
                shareAppButton.setVisibility(View.VISIBLE);
                shareAppButton.setOnClickListener(this);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Re-evaluates the buttons only when the contact is cached locally; otherwise onJsonLoaded
     * does it.
     */
    @Override
    public void onReady() {
        if (ContactManager.getInstance().getContact(contactRoleId) != null) {
            updateButtonVisibility();
        }
    }

    /**
     * Pull-to-refresh; host.onPageShown reloads the page, and stopRefreshing ends the spinner.
     */
    @Override
    public void onRefresh() {
        // Without a network the spinner is reset at once and a toast shown, so it never stays
        // spinning.
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getAppContext())) {
            swipeContainer.setRefreshing(false);
            showToast2("网络不可用，请检查网络");
            return;
        }
        swipeContainer.setRefreshing(true);
        host.onPageShown();
    }

    /**
     * Drives paging through the inherited host: a footer is added while more rows are expected,
     * and a load is requested when the last row comes into view.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops on a list longer than the screen with its last row visible,
            // host.onDetach is called.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (host != null) {
                    int count = view.getCount();
                    int childCount = view.getLastVisiblePosition() - view.getFirstVisiblePosition() + 1;
                    // childCount is the number of rows on screen, e.g. first 10 and last 19 give
                    // 10; a list of 10 rows or fewer never passes the first test.
                    if (childCount < count && view.getLastVisiblePosition() >= (listView.getCount() - 1)) {
                        host.onDetach();
                    }
                }
            }
        }

        // Skipped while a pull-to-refresh runs, so paging and refresh do not start at the same
        // time.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (swipeContainer.isRefreshing()) {
                return;
            }
            if (host == null || host.getItemList() == null) {
                return;
            }
            List<Object> itemList = host.getItemList();
            // When the rows overflow the screen and no load is running, a footer is added if there
            // are items, and reaching the adapter's last position calls host.onDataEmpty; once the
            // rows fit again, a running load has its footer removed.
            if (visibleItemCount < totalItemCount && !host.isLoadingMore()) {
                if (itemList.size() > 0) {
                    host.addLoadMoreFooter();
                }
                int lastPosition = listView.getLastVisiblePosition();
                boolean loadMore = false;
                // Compares against the list adapter's count, which may include the footer just
                // added, not against itemList.size().
                if (lastPosition == listView.getAdapter().getCount() - 1) {
                    loadMore = true;
                }
                if (loadMore) {
                    host.onDataEmpty();
                }
            } else if (host.isLoadingMore()) {
                host.removeLoadMoreFooter();
            }
        }
    };

    public void onDataEmpty() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_home_layout:
                openHomePage();
                break;
            case R.id.send_msg_layout:
                openChat();
                break;
            case R.id.remove_blacklist_btn:
                // Unblocking needs a positive target user id, which for another role only exists
                // after onJsonLoaded.
                if (pageState.targetUserId>0) {
                    presenter.removeFromBlacklist(pageState.targetUserId, "解除黑名单", new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int cmdId, int errCode, String errMsg, JSONObject reponse, Object extra) {
                            // The progress indicator is hidden whether the request succeeded or
                            // failed.
                            hideProgress2();
                            if (cmdId == 0 && errCode == 0) {
                                // The callback may come off the UI thread and after the fragment
                                // has detached, so the activity is checked and the buttons are
                                // re-evaluated on the UI thread.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateButtonVisibility();
                                        }
                                    });
                                }
                            } else {
                                TGTToast.showToast(errMsg, 0);
                            }
                        }
                    });
                }
                break;
            case R.id.share_app_btn:
                // Share channel codes passed straight to ShareDialog.
                int[] types = {1, 2, 3, 4};
                String appName = getString(com.tencent.common.log.R.string.app_name);
                String summary = getString(R.string.share_summery, appName);
                String channelId = AppInitializer.getInstance().getChannelId();
                String linkUrl = getString(R.string.share_link_url, AppConfig.gameId, channelId);
                ArrayList<String> shareImagePaths = new ArrayList<>();
                // The QR code is attached only if the file behind qrCodeUri exists; otherwise the
                // share goes out with text and link only.
                if (qrCodeUri != null && qrCodeUri.getPath() != null && new File(qrCodeUri.getPath()).exists()) {
                    shareImagePaths.add(qrCodeUri.getPath());
                }
                ShareDialog shareDialog = new ShareDialog(getActivity(), -1);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQRCodeShare",true);
                shareDialog.setShareContent(types, appName, summary, linkUrl, shareImagePaths,bundle);
                shareDialog.show();
                StatReporter.reportShare(linkUrl, appName, summary);
                break;
        }
    }

    /**
     * Opens the target user's home page; the statistic is skipped for id 0 and for the user's own
     * page.
     */
    private void openHomePage() {
        long shareUserId = pageState.targetUserId;
        HomePageActivity.startHomePage(getActivity(), shareUserId);

        if (shareUserId != 0 && shareUserId != pageState.selfUserId) {
            StatReporter.reportHomePage(shareUserId + "");
        }
    }

    /**
     * Hands both role keys to ChatActivity under the extra names initPage reads, so the chat opens
     * between the viewed role and the user's own role.
     */
    private void openChat() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChatActivity.class);
        intent.putExtra("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");
        intent.putExtra("KEY_CAN_SEND_MESSAGE", true);
        intent.putExtra("key_chat_type", 0);
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", contactRoleId);
        intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", chatRoleKey);
        startActivity(intent);

        StatReporter.reportChatEntry(pageState.gameId,contactRoleId);
    }

    /**
     * Row clicks go to the host with the adapter item, so the host decides what each item type
     * does.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = adapter.getItem(position);
            host.onItemClick(item, parent, view, position, id);
        }
    };

    /**
     * Delegates row creation to the header view set through setPageView in setupAdapter, so
     * getView must not run before setupAdapter.
     */
    class RoleAttributeAdapter extends HomePageBaseAdapter {
        public RoleAttributeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 查找view，根据类型
            int type = getItemViewType(position);
            // View types 8 and 9 go to createItemView; every other type is built by
            // createExtraView.
            switch (type) {
                case 8:
                case 9:
                    return pageView.createItemView(type, position, convertView, parent);
                default:
                    return pageView.createExtraView(position, convertView, parent);
            }
        }
    }

    /** Back is never held here: the page has no panel of its own to close. */
    @Override
    public boolean interceptBackPress() {
        return false;
    }

    /**
     * The presenter is destroyed before super.onDestroyView so its pending work stops while the
     * views still exist.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Returns the adapter's view type for the position, not a list index.
     */
    @Override
    public int getIndexOf(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public Object getItemAt(int index) {
        return adapter.getItem(index);
    }

    /**
     * Refreshes the items, then redraws in place only the rows on screen whose view type is in
     * visibleIndexes, without notifyDataSetChanged.
     */
    @Override
    public void setVisibleTabs(int... visibleIndexes) {
        // The items are replaced but not announced, so only rows rebound below show the new data
        // until the adapter is notified elsewhere.
        adapter.setItems(host.getItemList());
        List<Integer> positionList = new ArrayList<>();
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        int listCount = listView.getAdapter().getCount();

        // A type listed twice adds its positions twice, so those rows are rebound twice.
        for (int index : visibleIndexes) {
            for (int position = start; position <= end && position < listCount; position++) {
                if (listView.getAdapter().getItemViewType(position) == index) {
                    positionList.add(position);
                }
            }
        }

        for (int k = 0; k < positionList.size(); k++) {
            int position = positionList.get(k);
            if (position >= start && position <= end) {
                // Child views are indexed from the first visible row; for example, with start 3,
                // position 5 is child 2, and passing it as convertView lets getView rebind it.
                View view = listView.getChildAt(position - start);
                listView.getAdapter().getView(position, view, listView);
            }
        }
    }

    // 加载二维码
    private void loadQrCode() {
        // uin and userId are filled from the game id and channel name; they name both the cache
        // file and the preference key, which onLoadingComplete rebuilds with the same pattern.
        uin = AppInitializer.getInstance().getGameId();
        userId = AppInitializer.getInstance().getChannelName();
        final String filename = "twodimensioncode_" + uin + "_" + userId + ".png";
        final String defualFile = "twodimensioncode_default.png";
        final String bg2FilePath = BitmapUtils.getCacheFilePath(defualFile);
        qrCodePath = BitmapUtils.getCacheFilePath(filename);

        // The bundled default image is written to the cache first, so qrCodeUri points at a usable
        // file even before any downloaded code exists.
        Bitmap bitmap = BitmapUtil.drawableToBitmap(AppInitializer.getInstance().getContext().getResources().getDrawable(R.drawable.default_two_dimension_code));
        if (bitmap != null) {
            BitmapUtils.saveBitmap(bitmap, bg2FilePath, Bitmap.CompressFormat.PNG);
            if (bg2FilePath != null && !TextUtils.isEmpty(bg2FilePath)) {
                qrCodeUri = Uri.fromFile(new File(bg2FilePath));
            }
        }
        // A stored URL alone is not enough: the downloaded file must also still load, or the code
        // is fetched again.
        String resultUrl = AppPrefs.getInstance().getString("two_dimension_code_img_" + uin + "_" + userId);
        if (!TextUtils.isEmpty(resultUrl)) {
            Bitmap savedBitmap = BitmapUtils.loadBitmap(qrCodePath);
            if (savedBitmap == null) {
                presenter.refreshQrCode();
            } else {
                // 设置名片二维码
                qrCodeUri = Uri.fromFile(new File(qrCodePath));
            }
        } else {
            presenter.refreshQrCode();
        }
    }

    /**
     * Receives the QR code image URL, keeps it for the preference entry and loads it
     * asynchronously with the listener below.
     */
    @Override
    public void setTitle(String url) {
        qrCodeUrl = url;
        ImageLoader.getInstance().loadImage(url, ImageOptions.displayOptions, imageLoadingListener);
    }

    /**
     * Only a completed load has an effect; a failed or cancelled load leaves qrCodeUri on the
     * default or previously cached image.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        // Uses qrCodePath, uin and userId as set by loadQrCode, so that must have run before
        // setTitle for the save and the key to match.
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                BitmapUtils.saveBitmap(loadedImage, qrCodePath, Bitmap.CompressFormat.PNG);
                // The URL is saved only after the bitmap has been written, so loadQrCode finds a
                // stored URL only when a file was produced.
                final String key = "two_dimension_code_img_" + uin + "_" + userId;
                AppPrefs.getInstance().putString(key, qrCodeUrl);
                // 设置名片二维码
                qrCodeUri = Uri.fromFile(new File(qrCodePath));
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Host items replace the adapter's only when there are any, so an empty result keeps the rows
     * already shown while the list is still redrawn.
     */
    @Override
    public void onShown() {
        // host must already exist, which setupAdapter ensures during onViewCreated.
        if (host.getItemList().size()>0) {
            adapter.setItems(host.getItemList());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The progress layout is shown when the fragment resumes and hidden again in onPauseFragment.
     */
    @Override
    public void onResumeFragment() {
        if (progressLayout != null && progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPauseFragment() {
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the role detail response; it is ignored for the own role, whose target user and
     * buttons come from local data in loadRoleData.
     */
    @Override
    public void onJsonLoaded(JSONObject json) {
        // The JSON is kept before parsing, so the title-tap copy has it even if "data" is missing.
        if (json!=null && contactRoleId != currentRoleId) {
            try {
                roleInfoJson = json;
                // getJSONObject throws when "data" is absent, which skips all updates below
                // through the catch.
                JSONObject data = json.getJSONObject("data");
                if (data != null) {
                    String roleName = data.optString("roleName");
                    if (roleNameCallback != null) {
                        roleNameCallback.onRoleNameChanged(roleName);
                    }
                    String shareUserId = data.optString("userId");
                    String _realUserId = data.optString("realUserId");
                    canChat = data.optBoolean("canChat");

                    // An empty or non-numeric userId is handed to JsonUtils.parseLong; its result
                    // decides whether the home page button appears.
                    pageState.targetUserId = JsonUtils.parseLong(shareUserId);
                    realUserId = JsonUtils.parseLong(_realUserId);
                    updateButtonVisibility();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stopRefreshing() {
        swipeContainer.setRefreshing(false);
    }

    /**
     * Receives role names from initPage for cached roles and from onJsonLoaded for server data.
     */
    public interface RoleNameCallback {
        void onRoleNameChanged(CharSequence roleName);
    }
}
