/*
 * Hosts the app's chat screens in one activity. The static launchers read a relationship's f_type,
 * choose a scene string plus role and contact keys, and start this activity; a few types are sent
 * to other launchers instead. On creation the activity checks a stored per-account login-failure
 * flag, checks the scene, and adds the matching ChatFragment subclass to content_frame. Key events
 * and back presses go to that fragment first. The activity also listens for
 * ON_OPENBLACK_WINDOW_CHANGE and uses each event to show, refresh or dismiss a floating
 * OpenBlackWindow, which is created the first time the window gains focus.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.window.BattleWindowManager2;
import com.tencent.gamehelper.ui.window.OpenBlackWindow;

import java.util.List;

/**
 * chatFragment is assigned only in initChatFragment, so it stays null when onCreate finishes early
 * for a failed login or an unaccepted scene; the key, restart and back handlers all null-check it
 * for that reason.
 */
public class ChatActivity extends BaseActivity implements EventListener {
    private ChatFragment chatFragment;
    private EventCenter2 eventManager;
    private OpenBlackWindow openBlackWindow;
    private String chatScenes;

    /**
     * 是否未登录
     */
    private boolean isLoginStateFailure() {
        String userName = AppPrefs.getInstance().getString("account_name");
        // The failure flag is stored per account, under LOGIN_STATE_FAILURE_ followed by the saved
        // account name, and reads as false when it was never written.
        return AppPrefs.getInstance().getBoolean("LOGIN_STATE_FAILURE_" + userName, false);
    }

    /**
     * 是否为聊天页
     */
    private boolean isChatScenes (String scenes) {
        // These are the same eight scenes that initChatFragment handles, so chatFragment is always
        // set once this check passes. TextUtils.equals is null-safe, so a missing extra gives
        // false and onCreate finishes the activity.
        return TextUtils.equals(scenes, "APP_CHAT_SCENES")
                || TextUtils.equals(scenes, "GAME_CHAT_SCENES")
                || TextUtils.equals(scenes, "LIVE_TEXT_CHAT_SCENES")
                || TextUtils.equals(scenes, "LIVE_VIDEO_CHAT_SCENES")
                || TextUtils.equals(scenes, "HALL_CHAT_SCENES")
                || TextUtils.equals(scenes, "OPENBLACK_CHAT_SCENES")
                || TextUtils.equals(scenes, "OFFICAL_CHAT_SCENES")
                || TextUtils.equals(scenes, "LIVEROOM_CHAT_SCENES");
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // 检测聊天场景
        chatScenes = getIntent().getStringExtra("KEY_CHAT_SCENES");
        // For the live-room scene the screen is turned on and kept on, the keyboard does not
        // resize the layout, and a separate theme is used. All of this runs before super.onCreate
        // so the window is built with these settings.
        if (TextUtils.equals(chatScenes, "LIVEROOM_CHAT_SCENES")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            setTheme(R.style.liveroomTheme);
        }
        super.onCreate(savedInstanceState);
        // The listener is registered before the login check, so it exists even when the activity
        // finishes at once; onDestroy clears it in every case.
        eventManager = new EventCenter2();
        eventManager.addEventListener(EventId.ON_OPENBLACK_WINDOW_CHANGE,this);
        //判断登陆状态
        if (isLoginStateFailure()) {
            Intent it = new Intent(this, WelcomeActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            finish();
        } else {
            setContentView(R.layout.chat_layout_frame);
            //判断是否需要进入聊天场景
            if(!isChatScenes(chatScenes)){
                finish();
            } else {
                initChatFragment(savedInstanceState);
            }
        }
    }

    /**
     * 初始化chatFragment
     */
    private void initChatFragment(Bundle savedInstanceState) {
        //进入各个聊天室
        if(TextUtils.equals(chatScenes, "APP_CHAT_SCENES")){
            chatFragment = new AppChatFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, (AppChatFragment) chatFragment).commitAllowingStateLoss();
        }else if(TextUtils.equals(chatScenes, "GAME_CHAT_SCENES")) {
            // A missing key defaults to -1 and is passed to the lookup unchanged; if the lookup
            // returns null, the final else adds GameChatFragment.
            long contactPrimaryKey = getIntent().getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1L);
            long rolePrimaryKey = getIntent().getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1L);
            RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(rolePrimaryKey, contactPrimaryKey);
            // In the game scene the relationship's f_type can choose another fragment: 6 gives
            // LiveChatFragment, 9 or 10 LiveTextChatFragment, 11 HallChatFragment, 15
            // LiveRoomChatFragment, and any other value or no relationship gives GameChatFragment.
            if(ship != null && ship.f_type == 6) {
                chatFragment = new LiveChatFragment();
                // commitAllowingStateLoss lets the add go ahead even after the activity has saved
                // its state, at the cost of that transaction not being kept in the saved state.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, (LiveChatFragment) chatFragment).commitAllowingStateLoss();
            } else if (ship != null && (ship.f_type == 9 || ship.f_type == 10)) {
                chatFragment = new LiveTextChatFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, (LiveTextChatFragment) chatFragment).commitAllowingStateLoss();
            } else if (ship != null && ship.f_type == 11) {
                chatFragment = new HallChatFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, (HallChatFragment) chatFragment).commitAllowingStateLoss();
            } else if (ship != null && ship.f_type == 15) {
                chatFragment = new LiveRoomChatFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, (LiveRoomChatFragment) chatFragment).commitAllowingStateLoss();
            } else {
                chatFragment = new GameChatFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, (GameChatFragment) chatFragment).commitAllowingStateLoss();
            }
        } else if(TextUtils.equals(chatScenes, "LIVE_TEXT_CHAT_SCENES")) {
            chatFragment = new LiveTextChatFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, (LiveTextChatFragment) chatFragment).commitAllowingStateLoss();
        } else if (TextUtils.equals(chatScenes, "LIVE_VIDEO_CHAT_SCENES")) {
            chatFragment = new LiveChatFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, (LiveChatFragment) chatFragment).commitAllowingStateLoss();
        } else if (TextUtils.equals(chatScenes, "HALL_CHAT_SCENES")) {
            chatFragment = new HallChatFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, (HallChatFragment) chatFragment).commitAllowingStateLoss();
        } else if (TextUtils.equals(chatScenes, "OPENBLACK_CHAT_SCENES")) {
            chatFragment = new OpenBlackChatFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, (OpenBlackChatFragment) chatFragment).commitAllowingStateLoss();
        } else if (TextUtils.equals(chatScenes, "OFFICAL_CHAT_SCENES")) {
            chatFragment = new OfficialChatFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, (OfficialChatFragment) chatFragment).commitAllowingStateLoss();
        } else if (TextUtils.equals(chatScenes, "LIVEROOM_CHAT_SCENES")) {
            chatFragment = new LiveRoomChatFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, (LiveRoomChatFragment) chatFragment).commitAllowingStateLoss();
        }
        //判断聊天fragment是否恢复
        if (savedInstanceState != null) {
            chatFragment.setResumedState(true);
        } else {
            chatFragment.setResumedState(false);
        }
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The fragment sees every key event, not only back. A true result from onBackKeyPressed
		// consumes the event, and the activity's normal handling is skipped.
		if (chatFragment != null &&
                chatFragment.onBackKeyPressed(event)) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
        // Coming back from the stopped state hides the fragment's extra panel.
        if (chatFragment != null) {
		    chatFragment.onExtraPanelHide();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Removes the listener added in onCreate, so later window-change events no longer reach
        // this destroyed activity.
        eventManager.clear();
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Up to 30 running tasks are checked. If none has MainActivity as its base, closing the
        // chat would leave no main screen behind, so one is started below.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(30);
        boolean isExistMainActivity = false;
        
        for(ActivityManager.RunningTaskInfo taskInfo : taskInfoList){
	        if(taskInfo.baseActivity.getClassName().equals("com.tencent.gamehelper.ui.main.MainActivity")){
	        	isExistMainActivity = true;
	        	break;
	        }
        }

        //首页不在任务中且登录有效时重新打开首页
        if (!isExistMainActivity && !isLoginStateFailure()) {
            Intent it = new Intent(this, MainActivity.class);
            it.putExtra("from", "ChatActivity2");
            startActivity(it);
        }
        // openBlackWindow exists only if the window gained focus outside the open-black scene.
        if (openBlackWindow != null)
            openBlackWindow.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		// A true result from handleBackPress means the fragment used the press. Otherwise, or when
		// there is no fragment, the default handling finishes the activity.
		if (chatFragment == null || !chatFragment.handleBackPress()) {
			super.onBackPressed();
		}
	}

    /**
     * 启动聊天页
     * @param bundle 分享内容
     */
    public static void startChat(Activity from, long rolePrimaryKey, long contactPrimaryKey, String roomId, RoleFriendShip ship, Bundle bundle) {
        // Same as startChatWithId with channel id 0.
        startChatWithId(from, rolePrimaryKey, contactPrimaryKey, 0L ,roomId, ship, bundle);
    }

    /**
     * 启动聊天页
     * @param bundle 分享内容
     */
    public static void startChatWithId(Activity from, long rolePrimaryKey, long contactPrimaryKey, long channelId, String roomId, RoleFriendShip ship, Bundle bundle) {
        // Without a source activity or a relationship nothing is started, and the caller gets no
        // sign of it.
        if (from == null || ship == null) {
            return;
        }
        //传递数据
        if(ship.f_type == 2
                || ship.f_type == 3
                || ship.f_type == 6
                || ship.f_type == 9
                || ship.f_type == 10
                || ship.f_type == 11
                || ship.f_type == 13
                || ship.f_type == 15) {
            // Within this group, 6 goes to LiveChatFragment.startLiveVideoChat and 13 to
            // OpenBlackChatFragment.launch. The rest start this activity with chat type 1: 9 or 10
            // as live text, 11 as hall, 15 as live room, and 2 or 3 as the game scene.
            if (ship.f_type == 6) {
                Intent intent = new Intent();
                // Shared content is passed as a true flag plus the bundle. The same two extras are
                // added in each branch that builds an intent, and only when a bundle is given.
                if (bundle != null) {
                    intent.putExtra("KEY_INFORMATION_SHARE", true);
                    intent.putExtra("KEY_SHARE_BUNDLE", bundle);
                }
                LiveChatFragment.startLiveVideoChat(from, intent, contactPrimaryKey, channelId, rolePrimaryKey, roomId);
            } else if (ship.f_type == 13) {
                OpenBlackChatFragment.launch(from, rolePrimaryKey, contactPrimaryKey, bundle, null, 0, 0L);
            } else {
                Intent it = new Intent(from, ChatActivity.class);
                if (ship.f_type == 9
                        || ship.f_type == 10) {
                    it.putExtra("KEY_CHAT_SCENES", "LIVE_TEXT_CHAT_SCENES");
                } else if (ship.f_type == 11){
                    it.putExtra("KEY_CHAT_SCENES", "HALL_CHAT_SCENES");
                } else if (ship.f_type == 15){
                    it.putExtra("KEY_CHAT_SCENES", "LIVEROOM_CHAT_SCENES");
                } else {
                    it.putExtra("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");
                }
                it.putExtra("key_chat_type", 1);
                it.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", contactPrimaryKey);
                it.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", rolePrimaryKey);
                if (bundle != null) {
                    it.putExtra("KEY_INFORMATION_SHARE", true);
                    it.putExtra("KEY_SHARE_BUNDLE", bundle);
                }
                try {
                    from.startActivity(it);
                } catch (Exception e) {
                }
            }
        } else {
            // Every f_type outside the list above opens the game scene. Chat type is 0 for f_type
            // 0 or 4 and 1 for 1, 7 or 8; for any other value the extra is not set.
            Intent it = new Intent();
            it.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", contactPrimaryKey);
            it.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", rolePrimaryKey);
            if (ship.f_type == 0
                    || ship.f_type == 4
                    ) {
                it.putExtra("key_chat_type", 0);
            } else if(ship.f_type == 1
                    || ship.f_type == 7
                    || ship.f_type == 8
                    ) {
                it.putExtra("key_chat_type", 1);
            }
            if (bundle != null) {
                it.putExtra("KEY_INFORMATION_SHARE", true);
                it.putExtra("KEY_SHARE_BUNDLE", bundle);
            }
            it.setClass(from, ChatActivity.class);
            it.putExtra("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");
            from.startActivity(it);
        }
    }

    @Override
    public void eventProc(EventId eventId, Object data) {
        switch (eventId) {
            case ON_OPENBLACK_WINDOW_CHANGE:
                // The update is posted with runOnUiThread because it changes views; when the event
                // already arrives on the UI thread, it runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null payload sets clear, so updateOpenBlackWindow dismisses the window
                        // without reading the state.
                        boolean clear = (data == null || !(data instanceof BattleWindowManager2.BattleWindowState));
                        updateOpenBlackWindow((BattleWindowManager2.BattleWindowState)data, clear);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
        // On each focus gain outside the open-black scene, the floating window is created once and
        // then reused, and the manager is asked to refresh its windows.
        if (isFocus && !TextUtils.equals(chatScenes, "OPENBLACK_CHAT_SCENES")) {
            if (openBlackWindow == null) { // 开黑图标
                openBlackWindow = new OpenBlackWindow(this);
            }
            BattleWindowManager2.getInstance().refreshWindows();
        }
    }

    /**
     * Does nothing until the content frame exists and onWindowFocusChanged has created the window,
     * so events that arrive before the first focus are dropped. When clear is false, state type 1
     * binds and shows the window in the frame, 2 binds and refreshes it in place, 3 dismisses it,
     * and any other type changes nothing.
     */
    private void updateOpenBlackWindow(BattleWindowManager2.BattleWindowState state, boolean clear){
        View parent = findViewById(R.id.content_frame);
        if (parent != null && openBlackWindow != null) {
            if (clear)
                openBlackWindow.dismiss();
            else if (state.type == 1)
                openBlackWindow.bind(state.data, state.extra).showIn(parent);
            else if (state.type == 2)
                openBlackWindow.bind(state.data, state.extra).refresh();
            else if (state.type == 3)
                openBlackWindow.dismiss();
        }
    }
}
