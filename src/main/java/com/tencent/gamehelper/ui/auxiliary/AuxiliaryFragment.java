/*
 * Builds the auxiliary-features screen: a grid of toggle items read from AuxiliaryConfig, a
 * network-latency readout, a row of up to five online-friend avatars and a start-game button.
 * onCreateView loads config for the current main role, fills the grid, and starts both the network
 * query and the friend refresh. When the GSDK observer's callback arrives, it posts pollRunnable 5
 * seconds later, and pollRunnable re-runs both calls, so the two form a loop that lasts while the
 * view exists. isQuerying and the pending handler callbacks are the shared state; onDestroyView
 * clears the observer, removes pending polls and resets the flag, which ends the loop.
 * onActivityResult re-checks system permissions when a settings screen returns.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.base.ui.WrapContentGridView;
import com.tencent.common.log.TLog;
import com.tencent.common.ui.ListEmptyView;
import com.tencent.common.util.TaskExecutor;
import com.tencent.common.util.UiHandler;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.accessibility.MyAccessibilityService;
import com.tencent.game.pluginmanager.accessibility.ShieldNotifier;
import com.tencent.game.pluginmanager.accessibility.StateCallback;
import com.tencent.game.pluginmanager.notification.NotificationHelper;
import com.tencent.game.pluginmanager.receiver.IPCReceiver;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.service.HelperService;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gsdk.GHObserver;
import com.tencent.gsdk.GSDKManager;
import com.tencent.gsdk.KartinRet;
import com.tencent.honor_img.AuxiliaryAdapter;
import com.tencent.honor_img.AuxiliaryConfig;
import com.tencent.honor_img.AuxiliaryItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AuxiliaryFragment extends BaseContentFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View rootView;
    private WrapContentGridView functionGrid;
    private AuxiliaryAdapter functionAdapter;
    private ListEmptyView emptyView;
    /**
     * Guards queryNetworkStatus. It is set only when a main role exists and a query is actually
     * issued.
     */
    private boolean isQuerying = false;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only rebuilds the grid from AuxiliaryConfig's current static flags. It
        // does not reload config or re-query the network or friends.
        refreshFunctionList();
    }

    @Override
    public void onContentRefresh() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before any view exists, so it outlives each view and is
        // reattached to the new grid in onCreateView.
        functionAdapter = new AuxiliaryAdapter(getActivity());
        // NotificationHelper setup runs on the serial executor, and the isInitialized check skips
        // it once done. getActivity() is read when the task runs, not when it is queued.
        TaskExecutor.getInstance().executeSerially(new Runnable() {
            @Override
            public void run() {
                if (!NotificationHelper.isInitialized()) {
                    NotificationHelper.init(getActivity());
                }
            }
        });

    }

    private Role getMainRole() {
        // The main role is looked up by the game id stored under key_current_selected_game_id. The
        // result is null when that game has no main role, and every caller checks for that.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        Role mainRole = RoleManager.getInstance().getMainRoleByGameId(gameId);
        return mainRole;
    }

    private void applyRoleOpenId() {
        Role mainRole = getMainRole();
        String openId = "";
        if (mainRole != null) {
            openId = mainRole.f_openId;
        }
        // Config is loaded even without a main role, using an empty openId in that case. This runs
        // in onCreateView before refreshFunctionList, which builds the grid from AuxiliaryConfig's
        // static flags.
        AuxiliaryConfig.loadConfig(MainApplication.getAppContext(), openId);
    }

    public static boolean isKitKatOrAbove() {
        // API level 19 is Android 4.4.
        return Build.VERSION.SDK_INT >= 19;
    }

    private void updateStatusBarHolder(View root) {
        // The status-bar placeholder is visible on API 19 and above. Below that it is GONE, so it
        // takes no layout space.
        root.findViewById(R.id.status_bar_holder).setVisibility(isKitKatOrAbove() ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auxiliary_v2, container, false);
        updateStatusBarHolder(rootView);
        emptyView = (ListEmptyView) rootView.findViewById(R.id.loading_layout);
        applyRoleOpenId();

        rootView.findViewById(R.id.start_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game package must be installed; otherwise the only effect is a toast.
                if (ProcessUtil.isSgameInstalled()) {
                    TLog.i("AuxiliaryFragment", "honorCap:" + AuxiliaryConfig.honorImageSave + ", manufacture:" + Build.MANUFACTURER);
                    // The helper service is started only when the game_player_info config flag is
                    // on; the flag defaults to false.
                    if (AuxiliaryConfig.getConfigFlag(getContext(), "game_player_info", false)) {
                        startHelperService("com.tencent.tmgp.sgame");
                    }
                    // The manufacturer match ignores case. With the honorImageSave flag on, an
                    // OPPO device registers IPCReceiver first and defers the launch and stat event
                    // by 500 ms on the UI handler. All other cases launch at once.
                    if ("oppo".equalsIgnoreCase(Build.MANUFACTURER) && AuxiliaryConfig.honorImageSave) {
                        IPCReceiver.register(getActivity());
                        UiHandler.get().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ProcessUtil.launchApp(getActivity(), "com.tencent.tmgp.sgame");
                                StatReporter.reportEvent("22500");
                            }
                        }, 500);
                    } else {
                        ProcessUtil.launchApp(getActivity(), "com.tencent.tmgp.sgame");
                        StatReporter.reportEvent("22500");
                    }
                } else {
                    TGTToast.showToast(getContext(), "还未安装游戏", Toast.LENGTH_SHORT);
                }
            }
        });

        functionGrid = (WrapContentGridView) rootView.findViewById(R.id.function_grid);
        functionGrid.setAdapter(functionAdapter);
        // State 0 is set before the list is filled. buildFunctionItems then sets state 1 and hides
        // this view.
        emptyView.setState(0);

        // The query started here is what begins the 5-second poll cycle, through statusObserver.
        refreshFunctionList();
        queryNetworkStatus();
        refreshOnlineFriends();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        // The click handler casts the host to MainActivity, so this fragment only works inside
        // MainActivity. The line before casts it to BaseActivity to hide the action bar.
        CircleImageView mSmallAvatar = (CircleImageView) view.findViewById(R.id.tgt_id_main_small_avatar);
        mSmallAvatar.setVisibility(View.VISIBLE);
        mSmallAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toggleDrawer();
                StatReporter.reportAvatarClick();
            }
        });
        // The avatar URL is read from the avatar key in AppPrefs.
        ImageLoader.getInstance().displayImage(AppPrefs.getInstance().getString("avatar"), mSmallAvatar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the observer stops callbacks into this fragment, and removing pollRunnable
        // cancels the pending poll. Clearing isQuerying lets a recreated view start a new query
        // even if the old one never answered.
        GSDKManager.SetObserver(null);
        AppInitializer.getInstance().getHandler().removeCallbacks(pollRunnable);
        isQuerying = false;
    }

    private void refreshFunctionList() {
        functionAdapter.setItems(buildFunctionItems());
    }

    /**
     * At most one query is in flight. The flag is cleared in OnQueryKartinNotify and when the view
     * is destroyed.
     */
    private void queryNetworkStatus() {
        if (!isQuerying) {
            Role mainRole = getMainRole();
            if (mainRole != null) {
                isQuerying = true;
                // The first argument is 2 when the role's f_accountType is 1, and 1 for any other
                // account type. The role's openId goes with it.
                GSDKManager.SetUserName(mainRole.f_accountType == 1 ? 2 : 1, mainRole.f_openId);
                //设置回调
                GSDKManager.SetObserver(statusObserver);
                //调用网络检测接口
                GSDKManager.QueryKartin("" + System.currentTimeMillis());
            }
        }
    }

    private void refreshOnlineFriends() {
        // Without a main role nothing is updated, so the row keeps its layout defaults or the last
        // result.
        Role mainRole = getMainRole();
        if (mainRole != null) {
            // The loop below fills at most five avatar slots, so any entries past index 4 are not
            // shown.
            final List<Contact> list = ContactManager.getInstance().get5OnlineFriendsByRole(mainRole);
            if (list != null && list.size() > 0) {
                TextView txt = (TextView) rootView.findViewById(R.id.onlinefriend);
                txt.setVisibility(View.VISIBLE);
                txt.setText("好友在线");
                rootView.findViewById(R.id.avatarlist).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.avatarlist).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AuxiliaryFriendActivity.class);
                        getActivity().startActivity(intent);
                        StatReporter.reportEvent("" + StatReporter.EVENT_ONLINE_FRIENDS);
                    }
                });

                ImageView friend1 = (ImageView) rootView.findViewById(R.id.friend1);
                ImageView friend2 = (ImageView) rootView.findViewById(R.id.friend2);
                ImageView friend3 = (ImageView) rootView.findViewById(R.id.friend3);
                ImageView friend4 = (ImageView) rootView.findViewById(R.id.friend4);
                ImageView friend5 = (ImageView) rootView.findViewById(R.id.friend5);

                // All five slots are hidden before the loop, so avatars left from an earlier
                // refresh with more friends don't linger. For example, with 3 friends, friend1 to
                // friend3 become visible and friend4 and friend5 stay GONE.
                friend1.setVisibility(View.GONE);
                friend2.setVisibility(View.GONE);
                friend3.setVisibility(View.GONE);
                friend4.setVisibility(View.GONE);
                friend5.setVisibility(View.GONE);
                for (int i = 0; i < list.size(); i++) {
                    Contact contact = list.get(i);
                    ImageView image = null;
                    if (i == 0) {
                        image = friend1;
                    }
                    if (i == 1) {
                        image = friend2;
                    }
                    if (i == 2) {
                        image = friend3;
                    }
                    if (i == 3) {
                        image = friend4;
                    }
                    if (i == 4) {
                        image = friend5;
                    }
                    if (image != null) {
                        image.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(contact.f_roleIcon, image, ImageOptions.AVATAR_OPTIONS);
                    }
                }
            } else {
                // A null or empty list shows the no-friends text. It makes the avatar row
                // INVISIBLE, which keeps its space but hides it. A click listener set by an
                // earlier refresh stays attached.
                TextView txt = (TextView) rootView.findViewById(R.id.onlinefriend);
                txt.setVisibility(View.VISIBLE);
                txt.setText("暂无好友在线");
                rootView.findViewById(R.id.avatarlist).setVisibility(View.INVISIBLE);
            }
        }
    }

    private GHObserver statusObserver = new GHObserver() {
        @Override
        public void OnQueryKartinNotify(KartinRet kartinRet) {
            // The flag is cleared first so the next poll can issue a new query.
            isQuerying = false;
            if (kartinRet != null) {
                // network_star picks the text: 1 or 2 give poor (较差), 3 gives fair (一般), and any
                // higher value gives good (良好). jump_direct is passed as the delay to show. A
                // value of 0 or less shows the error text with delay -1, which hides the time
                // frame.
                if (kartinRet.network_star > 0) {
                    showNetworkStatus(kartinRet.network_star, "当前网络状态" + (kartinRet.network_star == 1 || kartinRet.network_star == 2 ? "较差" : (kartinRet.network_star == 3 ? "一般" : "良好")), kartinRet.jump_direct);
                } else {
                    showNetworkStatus(0, "检测网络状态出错", -1);
                }
            }
            // The next poll is posted 5000 ms later only while the fragment still has both a view
            // and an activity. A null result still schedules it.
            if (getView() != null && getActivity() != null) {
                AppInitializer.getInstance().getHandler().postDelayed(pollRunnable, 5 * 1000);
            }
        }
    };

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // The poll is skipped once the view or activity is gone. Any queued copies are removed
            // before re-querying, so at most one poll stays pending.
            if (getActivity() != null && getView() != null) {
                AppInitializer.getInstance().getHandler().removeCallbacks(this);//删除所有回调，只执行一次
                AppInitializer.getInstance().getHandler().removeCallbacks(pollRunnable);
                // If a query is still in flight, this call does nothing and no new poll gets
                // posted. Polling then resumes only when that query answers.
                queryNetworkStatus();
                refreshOnlineFriends();
            }
        }
    };

    /**
     * type is the network_star value and sets the latency colour: 1 or 2 use a03, 3 uses a01, and
     * 4 or 5 use a02. Any other value keeps the current colour. delay is in milliseconds, and a
     * value of 0 or less hides the time frame.
     */
    private void showNetworkStatus(int type, String info, long delay) {
        ((TextView) rootView.findViewById(R.id.info)).setText("" + info);
        if (delay > 0) {
            rootView.findViewById(R.id.timeframe).setVisibility(View.VISIBLE);
            TextView txTime = (TextView) rootView.findViewById(R.id.time);
            TextView txUnit = (TextView) rootView.findViewById(R.id.unit);
            if (type == 1 || type == 2) {
                txTime.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.common_color_a03));
            } else if (type == 3) {
                txTime.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.common_color_a01));
            } else if (type == 4 || type == 5) {
                txTime.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.common_color_a02));
            }
            // Below 1000 ms, the number goes in the time view with the unit ms. Otherwise the time
            // view is emptied and the unit view shows seconds, rounded half-up to two places.
            // doubleValue drops trailing zeros, so 1234 gives "1.23s" and 1500 gives "1.5s".
            if (delay < 1000) {
                txTime.setText("" + delay);
                txUnit.setText("ms");
            } else {
                txTime.setText("");
                txUnit.setText("" + (new BigDecimal(((double) delay) / 1000).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue() + "s");
            }
        } else {
            rootView.findViewById(R.id.timeframe).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds five fixed items in this order, all with sortOrder 0, each taking its enabled value
     * from a static AuxiliaryConfig field. supported is set only for the last three items: the
     * notification item needs API 18, the honor screenshot item needs API 21, and the item titled
     * 对局先知 is always true. This method also hides emptyView, so it needs onCreateView to have
     * assigned emptyView first.
     */
    private List<AuxiliaryItem> buildFunctionItems() {
        List<AuxiliaryItem> items = new ArrayList<>();
        AuxiliaryItem item = new AuxiliaryItem();
        item.type = 2;
        item.sortOrder = 0;
        item.title = "屏蔽来电";
        item.enabled = AuxiliaryConfig.rejectPhone;
        items.add(item);

        item = new AuxiliaryItem();
        item.type = 4;
        item.sortOrder = 0;
        item.title = "屏蔽短信";
        item.enabled = AuxiliaryConfig.accessibilityService;
        items.add(item);

        item = new AuxiliaryItem();
        item.type = 3;
        item.sortOrder = 0;
        item.title = "屏蔽通知";
        item.enabled = AuxiliaryConfig.rejectNotify;
        item.supported = Build.VERSION.SDK_INT >= 18;
        items.add(item);

        item = new AuxiliaryItem();
        item.type = 5;
        item.sortOrder = 0;
        item.title = "对局先知";
        item.enabled = AuxiliaryConfig.gamePlayerInfo;
        item.supported = true;
        items.add(item);

        //大于5.0
        item = new AuxiliaryItem();
        item.type = 0;
        item.sortOrder = 0;
        item.title = "荣誉截图";
        item.enabled = AuxiliaryConfig.honorImageSave;
        item.supported = Build.VERSION.SDK_INT >= 21;
        items.add(item);
        emptyView.setState(1);
        emptyView.setVisibility(View.GONE);

        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.i("AuxiliaryFragment", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Each request code is matched to a check when its screen returns. 100 checks
        // ProcessUtil.isProjectMediaOpEnabled, 200 and 400 check the accessibility service, and
        // 300 checks notification access. For 100, a failed check after RESULT_OK and a
        // RESULT_CANCELED result show the same toast.
        if (100 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (ProcessUtil.isProjectMediaOpEnabled(getActivity())) {
                    TLog.i("AuxiliaryFragment", "onActivityResult setHonorPicStatus");
                    // Passing checks only redraw the grid so the adapter can show the new
                    // permission state.
                    functionAdapter.notifyDataSetChanged();
                } else {
                    TGTToast.showToast(getActivity(), "请按照提示给游戏截图授权", Toast.LENGTH_SHORT);
                }
            }else if(resultCode == Activity.RESULT_CANCELED){
                TGTToast.showToast(getActivity(), "请按照提示给游戏截图授权", Toast.LENGTH_SHORT);
            }
        } else if (200 == requestCode) {
            if (MyAccessibilityService.isAccessibilityEnabled(getActivity())) {
                functionAdapter.notifyDataSetChanged();
            } else {
                TGTToast.showToast(getActivity(), "请按照提示打开王者荣耀辅助权限", Toast.LENGTH_SHORT);
            }
        } else if (300 == requestCode) {
            // A failed notification check shows nothing.
            if (NotificationHelper.isNotificationEnabled(getActivity())) {
                functionAdapter.notifyDataSetChanged();
            }
        }else if(400 == requestCode){
            if(MyAccessibilityService.isAccessibilityEnabled(getActivity())){
                // For 400, a passing check starts shielding through enableAccessibilityService
                // instead of redrawing the grid.
                enableAccessibilityService();
            }else{
                TLog.w("AuxiliaryFragment", "accessibility not enable");
            }
        }
    }

    /**
     * Sets shield type 3 on the service and starts ShieldNotifier with 3. When the callback
     * reports any state, success or not, both are reset (type -1, notifier started with -1 and
     * null), so the setup runs a single round.
     */
    public static void enableAccessibilityService() {
        MyAccessibilityService.setShieldType(3);
        //开启监听
        ShieldNotifier.getInstance().start(3, new StateCallback() {
            @Override
            public void onStateChanged(boolean success) {
                TLog.i("AuxiliaryFragment", "all setting down, success:"+success);
                ShieldNotifier.getInstance().start(-1, null);
                MyAccessibilityService.setShieldType(-1);
            }
        });
    }

    /**
     * 启动服务
     */
    private void startHelperService(String gamePackName) {
        // Collects f_roleId for every role of game id 20001 into the rolesId extra. With no roles,
        // the extra is a null long[].
        List<Role> roleList = RoleManager.getInstance().getRolesByGameId(20001);
        long[] roleIds = null;
        if (roleList != null && roleList.size() > 0) {
            roleIds = new long[roleList.size()];
            for (int i = 0; i < roleList.size(); i++) {
                roleIds[i] = roleList.get(i).f_roleId;
            }
        }
        Intent intent = new Intent(getContext(), HelperService.class);
        intent.putExtra("gamePackageName", gamePackName);
        intent.putExtra("rolesId", roleIds);
        getContext().startService(intent);
    }
}
