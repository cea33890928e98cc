/*
 * Shows a horizontally scrolling popup of the current game's roles under an anchor view, and
 * switches the account's current role when one is picked. The popup and its RoleAdapter are built
 * once in the constructor from a weakly held activity. refreshRoles rebuilds the list (for the
 * title set in initView, only roles with f_receive equal to 1, current role first) and records the
 * selected index. registerEvents must run before role and account events can trigger that refresh,
 * which is posted to the main thread. The setting text, or a position with no role, opens account
 * management.
 */
package com.tencent.gamehelper.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.signin.adapter.RoleAdapter;
import com.tencent.gamehelper.ui.window.BattleWindowManager2;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RoleSwitchPopup implements EventListener {
    /**
     * Reassigned from getActivity() at the start of each callback; null when the activity is gone
     * or finishing.
     */
    private Activity activity;
    /**
     * The activity is held weakly and read through getActivity().
     */
    private WeakReference<Activity> activityRef;
    private RoleAdapter roleAdapter;
    private TextView settingText;
    private PopupWindow popupWindow;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private HorizontalListView listView;

    private Handler handler;
    private EventCenter2 eventBus;

    /**
     * Working copy of the listed roles; initView replaces it with roleAdapter.getRoles(), and
     * refreshRoles may swap in a new list.
     */
    private List<Role> roles;
    /**
     * Position of the current role in the list, or -1 when refreshRoles did not find it; starts at
     * 0.
     */
    private int selectedIndex;

    /**
     * Opens account management and closes the popup, but only while the activity is alive and not
     * finishing.
     */
    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity = getActivity();
            if (activity != null) {
                StatReporter.reportClick(21422, 501);
                Intent intent = new Intent();
                intent.setClass(activity, AccountManageActivity2.class);
                activity.startActivity(intent);
                dismissPopup();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            activity = getActivity();
            if (activity != null) {
                // Tapping the already-selected position just closes the popup, except for position
                // 0, which always goes through the switch path again.
                if (position != selectedIndex || position == 0) {
                    roles.clear();
                    roles.addAll(roleAdapter.getRoles());
                    // A position with no role behind it opens account management instead of
                    // switching.
                    if (position < roles.size()) {
                        GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                        final Role role = roles.get(position);
                        BattleWindowManager2.BattleWindowState battleWindowState = BattleWindowManager2.getInstance().getCurrentState();
                        // A confirmation dialog appears only when the battle window state belongs
                        // to the current game, is for a different role and has a status other than
                        // 3; otherwise the role switches at once.
                        if ((battleWindowState != null) && (battleWindowState.gameId == currentGameInfo.f_gameId) && (battleWindowState.roleId != role.f_roleId) && battleWindowState.status != 3) {
                            final CustomDialogFragment dialog = new CustomDialogFragment();
                            dialog.setTitleLayoutVisibility(8);
                            dialog.setMessageText("切换角色将残忍的抛弃当前开黑房间的队友哟~T-T");
                            dialog.setLeftText("取消");
                            SpannableString spannableString = new SpannableString("残忍切换");
                            ForegroundColorSpan span = new ForegroundColorSpan(0xFFF95A08);
                            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            dialog.setRightText(spannableString);
                            // The confirm button applies the same switch, index update and adapter
                            // refresh as the direct path below.
                            dialog.setRightClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    AccountMgr.getInstance().setCurrentRole(role);
                                    selectedIndex = position;
                                    dismissPopup();
                                    roleAdapter.setSelectedPosition(selectedIndex);
                                    roleAdapter.notifyDataSetChanged();
                                }
                            });

                            // The host activity must be a BaseActivity, since it is cast to reach
                            // the support fragment manager.
                            dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "dialog");
                        } else {
                            AccountMgr.getInstance().setCurrentRole(role);
                            selectedIndex = position;
                            dismissPopup();
                            roleAdapter.setSelectedPosition(selectedIndex);
                            roleAdapter.notifyDataSetChanged();
                        }
                    } else {
                        dismissPopup();
                        Intent intent = new Intent();
                        intent.setClass(activity, AccountManageActivity2.class);
                        activity.startActivity(intent);
                    }

                } else {
                    // 选的是当前角色
                    dismissPopup();
                }
            }
        }
    };

    /**
     * A finishing activity is treated like a collected one, so callbacks stop doing work once the
     * activity is closing.
     */
    private Activity getActivity() {
        Activity a = activityRef.get();
        if (a == null || a.isFinishing()) {
            a = null;
        }

        return a;
    }

    /**
     * Views are built at once. If the activity is already gone, popupWindow and roleAdapter stay
     * null, and showPopup and refreshRoles then do nothing.
     */
    public RoleSwitchPopup(Activity activity) {
        selectedIndex = 0;
        this.roles = new ArrayList<Role>();
        activityRef = new WeakReference<Activity>(activity);
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        activity = getActivity();
        if (activity != null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_windows, null);
            leftArrow = (ImageView) contentView.findViewById(R.id.imgLeft);
            rightArrow = (ImageView) contentView.findViewById(R.id.imgRight);

            settingText = (TextView) contentView.findViewById(R.id.setting_text);
            settingText.setOnClickListener(settingClickListener);

            listView = (HorizontalListView) contentView.findViewById(R.id.horizontal_listview);
            roleAdapter = new RoleAdapter(activity, 3);
            // refreshRoles checks for this exact title to choose the filtered, current-first list.
            roleAdapter.setTitle("聊天角色管理");
            roleAdapter.refresh();
            listView.setAdapter(roleAdapter);
            listView.setOnItemClickListener(itemClickListener);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Besides the arrows, this widens the popup to match its parent and installs the
            // scroll listener that keeps the arrows updated.
            updateArrows();
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            // 设置popupWindow背景为透明
            ColorDrawable cd = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(cd);

            roles = roleAdapter.getRoles();
        }
    }

    /**
     * Rebuilds the list for the current game. Example: roles A (receive 1), B (receive 0) and C
     * (receive 1) with current role C give [C, A] and selectedIndex 0; with current role B the
     * list is [A, C] and selectedIndex stays -1.
     */
    public void refreshRoles() {
        if (roleAdapter == null) {
            return;
        }
        roles.clear();
        GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        if (currentGameInfo != null) {
            List<Role> allRole = RoleManager.getInstance().getRolesByGameId(currentGameInfo.f_gameId);
            if (roleAdapter.getTitle().equals("聊天角色管理")) {
                List<Role> renew = new ArrayList<Role>();
                // When the game has no roles, roles keeps its cleared list instead of being
                // replaced.
                if (allRole.size() != 0) {
                    for (Role role : allRole) {
                        if (role.f_receive==1) {
                            renew.add(role);
                        }
                    }
                    roles = renew;
                }

                // 排序，当前登录角色放在第一个位置
                Role curRole = AccountMgr.getInstance().getCurrentRole();
                if (curRole != null) {
                    List<Role> temp = new ArrayList<Role>();
                    // Inserting at index 0 moves the current role to the front, while the other
                    // roles keep their order.
                    for (Role role : roles) {
                        if (role.f_roleId == curRole.f_roleId) {
                            temp.add(0, role);
                        } else {
                            temp.add(role);
                        }
                    }

                    roles.clear();
                    roles.addAll(temp);
                }
            } else {
                // Any other title lists every role, unfiltered and in storage order.
                roles = allRole;
            }

            roleAdapter.setRoles(roles, 3);
            // Selection is cleared first. If the current role is not listed, both stay -1.
            roleAdapter.setSelectedPosition(-1);
            selectedIndex = -1;

            Role curRole = AccountMgr.getInstance().getCurrentRole();
            if (curRole != null) {
                int size = roles.size();
                for (int i = 0; i < size; i++) {
                    if (curRole.f_roleId == roles.get(i).f_roleId) {
                        roleAdapter.setSelectedPosition(i);
                        selectedIndex = i;
                        break;
                    }
                }
            }
            roleAdapter.refresh();
            roleAdapter.notifyDataSetChanged();
            updateArrows();
            if (popupWindow != null) {
                updateArrows();
            }
        }
    }

    /**
     * Creates the bus and the main-thread handler together; eventProc needs the handler, so events
     * only arrive after this call.
     */
    public void registerEvents() {
        eventBus = new EventCenter2();
        eventBus.register(EventId.ON_STG_ROLE_ADD, this);
        eventBus.register(EventId.ON_STG_ROLE_MOD, this);
        eventBus.register(EventId.ON_STG_ROLE_DEL, this);
        eventBus.register(EventId.ON_ACCOUNT_SWITCH, this);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Requires a prior registerEvents call, which creates eventBus.
     */
    public void unregisterEvents() {
        eventBus.unregisterAll();
    }

    @Override
    public void eventProc(EventId eventId, Object param) {
        switch (eventId) {
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL:
            case ON_ACCOUNT_SWITCH:
                // Posting to the main looper runs refreshRoles on the UI thread, whatever thread
                // delivered the event.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshRoles();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Arrows are recomputed only when scrolling goes idle. Content is treated as 90 dp per item,
     * so 4 items make 360 dp; on a 320 dp wide screen that overflows and arrows appear, while 3
     * items (270 dp) hide both.
     */
    private void updateArrows() {
        // 滚动停止时根据位置显示左右箭头
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setScrollContainer(true);
        listView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
                activity = getActivity();
                if (activity != null) {
                    if (HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE == scrollState) {
                        int heroItemWidth = ImageOptions.dpToPx(activity, 90);
                        int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
                        int scrollRange = heroItemWidth * roleAdapter.getCount();
                        if (scrollRange <= widthPixels) {
                            leftArrow.setVisibility(View.GONE);
                            rightArrow.setVisibility(View.GONE);
                        } else {
                            rightArrow.setVisibility(View.VISIBLE);
                            int visibleFirst = listView.getFirstVisiblePosition();
                            int visibleLast = listView.getLastVisiblePosition();
                            int totalNum = roleAdapter.getCount();
                            // At the end but not the start only the left arrow shows, at the start
                            // only the right one, and in between both.
                            if ((visibleLast == totalNum - 1) && (visibleFirst != 0)) {
                                leftArrow.setVisibility(View.VISIBLE);
                                rightArrow.setVisibility(View.INVISIBLE);
                            } else if ((visibleLast != totalNum - 1) && (visibleFirst == 0)) {
                                leftArrow.setVisibility(View.INVISIBLE);
                                rightArrow.setVisibility(View.VISIBLE);
                            } else if ((visibleLast != totalNum - 1) && (visibleFirst != 0)) {
                                leftArrow.setVisibility(View.VISIBLE);
                                rightArrow.setVisibility(View.VISIBLE);
                            } else if ((visibleLast == totalNum - 1) && (visibleFirst == 0)) {
                                // When the first and last items are both visible yet the content
                                // is wider than the screen, the scroll offset decides which side's
                                // arrow is shown.
                                if (listView.getCurrentX() > 0) {
                                    leftArrow.setVisibility(View.VISIBLE);
                                    rightArrow.setVisibility(View.INVISIBLE);
                                } else {
                                    leftArrow.setVisibility(View.INVISIBLE);
                                    rightArrow.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    // 显示在某个View下
    public void showPopup(View anchorView) {
        // Refreshes the roles before showing, and never shows the popup while the adapter has no
        // roles.
        if (popupWindow != null) {
            if (roleAdapter != null) {
                refreshRoles();
            }

            roles.clear();
            if (roleAdapter != null) {
                roles.addAll(roleAdapter.getRoles());
            }

            if (roles.size() > 0) {
                popupWindow.showAsDropDown(anchorView);
            }
        }
    }

    /**
     * Does nothing when the popup was never built.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
