/*
 * Base screen for the app's activities that wraps each subclass layout in a shared frame with a
 * custom toolbar. It also rebuilds the logged-in session from saved preferences when an activity
 * starts before the welcome screen has run, and restarts the whole process when that rebuild
 * fails. onCreate fixes the order: session check, then initContent (frame and toolbar), then the
 * logout receiver; the setContentView overrides depend on that frame already existing. It also
 * offers progress-dialog and toast helpers, a destroyed check used by BaseFragment, and a
 * once-per-day start report made from onResume.
 */
package com.tencent.gamehelper;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qqx5.supportjar.proxy.PX5GameActivity;
import com.qqx52.supportjar.proxy.PX52GameActivity;
import com.tencent.android.tpush.TCloudPushMgr;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.LoginRequest;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.AccountUtil;
import com.tencent.gamehelper.utils.AlarmUtil;
import com.tencent.gamehelper.view.TGTProgressDialog;
import com.tencent.gamehelper.view.TGTToast;

import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static and shared by all instances: set when a PX5GameActivity finishes setup and cleared
     * when any PX5GameActivity is destroyed, so with two live instances the first destroy already
     * clears it. PX52GameActivity never touches it.
     */
    public static boolean sPX5GameActivityLaunch = false;
    private TGTProgressDialog mProgressDialog;
    private BroadcastReceiver mReceiver;
    public static final String ACTION_LOGOUT = "action_tencent_game_tool_logout";
    public static final String ACTION_30003 = "ACTION_30003";
    /**
     * Volatile so isDestroyed_ sees the value written in onDestroy when it is called from another
     * thread.
     */
    private volatile boolean destroyed;
    private TextView mTitle;
    private TextView mFunction;
    /**
     * Set by reportDateFirstLogin when this instance saw the first start of a new day, so only
     * that instance sends the matching destroy report in onDestroy.
     */
    private boolean mDayFirstStart;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // A non-welcome activity created while isAppLaunched is false, for example when the system
        // recreates it in a fresh process, must rebuild the session itself; on success the flag is
        // set so later activities skip this.
        if (!(this instanceof WelcomeActivity) && !WelcomeActivity.isAppLaunched) {
            boolean isDataInited = manualInitData(null, true);
            if (!isDataInited) {
                // initContent runs before the restart so that super.onCreate has been called, as
                // Activity requires of every onCreate.
                initContent(savedInstanceState);
                restartApp();
                return;
            }
            WelcomeActivity.isAppLaunched = true;
        }
        if (this instanceof PX5GameActivity || this instanceof PX52GameActivity) {
            // For the two game proxy activities a RuntimeException during setup gets one more
            // initContent and then a process restart; the launch flag is only set when the first
            // attempt succeeds.
            try {
                initContent(savedInstanceState);
            } catch (RuntimeException e) {
                e.printStackTrace();
                initContent(savedInstanceState);
                restartApp();
                return;
            }
            if (this instanceof PX5GameActivity) {
                sPX5GameActivityLaunch = true;
            }
        } else {
            initContent(savedInstanceState);
        }
        registerReceiver();

        View viewBottom = findViewById(R.id.view_bottom);
        if (viewBottom != null) viewBottom.setVisibility(View.GONE);
        View viewTop = findViewById(R.id.view_top);
        if (viewTop != null) viewTop.setVisibility(View.GONE);
    }

    /**
     * Calls the superclass onCreate and setContentView directly, so activity_base becomes the
     * window content while this class's own setContentView overrides stay free for subclasses.
     */
    private void initContent(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base);
        if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Without a toolbar in the layout, the action bar from the theme, if any, is configured
        // instead; with neither, mTitle and mFunction stay null and setTitle does nothing.
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);

            View customView = LayoutInflater.from(this).inflate(R.layout.title_bar_custom_view, null);
            ab.setCustomView(customView);
            // setDisplayOptions with a single flag replaces the whole option set, so home-as-up
            // and the default title are switched off and only the custom view shows; going back is
            // done through its back button.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            mTitle = (TextView) customView.findViewById(R.id.title);
            mFunction = (TextView) customView.findViewById(R.id.funcation);
            customView.findViewById(R.id.back).setOnClickListener(mOnClickListener);
            SkinManager.getInstance().applyDrawable(customView.findViewById(R.id.tgt_custom_title_view), "base_title_bar_drawable_bg");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclass layouts are inflated into the container inside the base frame instead of
        // replacing the window content, which keeps the toolbar; initContent must have run first,
        // otherwise the container lookup is null.
        FrameLayout container = ((FrameLayout) findViewById(R.id.base_activity_container_view));
        getLayoutInflater().inflate(layoutResID, container);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        FrameLayout container = ((FrameLayout) findViewById(R.id.base_activity_container_view));
        // A view given without parameters fills the container in both directions.
        if (params == null) container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        else container.addView(view, params);
    }

    /**
     * Returns true only when token, user id and account name are non-empty, the account is not
     * flagged as failed, the last login type is 1 with a stored local ticket or 2 with a stored
     * auth code, and a selected game is found. Other login types return false. Once the
     * credentials pass, the login request is sent and storage opened even if the result is false.
     */
    protected boolean manualInitData(OnNetEndListener listener, boolean initPush) {
        String token = AppPrefs.getInstance().getString("token");
        String userId = AppPrefs.getInstance().getString("user_id");
        String accountName = AppPrefs.getInstance().getString("account_name");

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accountName)) {
            // The failure flag is keyed per account, e.g. account name "abc" reads
            // LOGIN_STATE_FAILURE_abc.
            if (AppPrefs.getInstance().getBoolean("LOGIN_STATE_FAILURE_" + AppPrefs.getInstance().getString("account_name"), false)) return false;

            int currentLoginType = AppPrefs.getInstance().getInt("g_last_login_account_type");
            if (currentLoginType == 2) {
                if (!AppPrefs.getInstance().contains("WX_AUTH_CODE")) return false;
            } else if (currentLoginType == 1) {
                if (AppPrefs.getInstance().getLocalTicket(accountName, 64) == null) return false;
            } else {
                return false;
            }

            AccountMgr.PlatformAccountInfo platformAccountInfo = new AccountMgr.PlatformAccountInfo();
            platformAccountInfo.isLogin = true;
            platformAccountInfo.token = token;
            platformAccountInfo.uin = accountName;
            platformAccountInfo.userId = userId;
            platformAccountInfo.nickName = AppPrefs.getInstance().getString("nickname");
            platformAccountInfo.loginType = currentLoginType;
            AccountMgr.getInstance().setPlatformAccountInfo(platformAccountInfo);

            LoginRequest request;
            if (currentLoginType == 2) {
                String code = AppPrefs.getInstance().getString("WX_AUTH_CODE");
                request = new LoginRequest(code, false);
            } else {
                request = new LoginRequest(false);
            }
            // Only a response with flag 0 and errCode 0 opens the long connection and reaches the
            // listener; failed logins are not forwarded. The value this method returns does not
            // depend on the response.
            request.setCallback(new OnNetEndListener() {
                @Override
                public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object extras) {
                    if (flag == 0 && errCode == 0) {
                        Context ctx = AppInitializer.getInstance().getContext();
                        ClientLongConnectionService.startOpenConnection(ctx);
                        if (listener != null) {
                            listener.onNetEnd(flag, errCode, errMsg, responseJson, extras);
                        }
                    }
                }
            });
            NetSceneQueue.getInstance().send(request);

            // Storage is opened for this user before the game and role lookups below read from it.
            StorageManager.getInstance().initManual(userId);
            boolean autoSyncData = false;
            int currentGameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
            GameItem gameItem = GameStorage.getInstance().getItemByGameId(currentGameId);
            // When the saved game id has no stored item, the first game of the ordered selected
            // list is used; either choice still needs f_isSelected for the rebuild to count as
            // done.
            if (gameItem == null) {
                List<GameItem> gameList = GameManager.getInstance().getSelectedGameListByOrder();
                if (gameList != null && gameList.size() > 0) gameItem = gameList.get(0);
            }
            if (gameItem != null && gameItem.f_isSelected) {
                autoSyncData = true;
                AccountMgr.getInstance().setCurrentGame(gameItem.f_gameId, false);
                Role role = null;
                if(gameItem.f_chat){
                    long roleId = UserConfigManager.getInstance().getLong("key_current_selected_roleid_" + gameItem.f_gameId);
                    List<Role> roleList = RoleManager.getInstance().getRolesByGameId(gameItem.f_gameId);
                    if (roleList != null && roleList.size() > 0) {
                        // No break, so if several roles match the saved id the last one wins; a
                        // role whose f_receive is not 1 is never chosen.
                        for (Role item : roleList) {
                            if (item.f_roleId == roleId && item.f_receive == 1) {
                                role = item;
                            }
                        }
                        if (role == null) {
                            // Fall back to the first receiving role, then prefer a receiving main role
                            for (Role item : roleList) {
                                if (item.f_receive == 1) {
                                    role = item;
                                    break;
                                }
                            }
                            // This pass overrides the first fallback: with roles A (receiving) and
                            // B (receiving main role) and no saved match, the first pass picks A
                            // and this one replaces it with B.
                            for (Role item : roleList) {
                                if (item.f_isMainRole && item.f_receive == 1) {
                                    role = item;
                                }
                            }
                        }
                    }
                }

                // role stays null when the game has no chat or no role qualifies, and is set as
                // current anyway.
                AccountMgr.getInstance().setCurrentRole(role, false);
                // Per-user and push setup run only when requested and only after a current game is
                // set; onCreate always requests it.
                if (initPush) {
                    AppInitializer.getInstance().initForUser(getApplication(), AccountMgr.getInstance().getPlatformAccountInfo().userId);
                    AppInitializer.getInstance().initAfterLogin();
                    TCloudPushMgr.getInstance().regAndLoginTCloudPush();
                }
            }
            return autoSyncData;
        }
        return false;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    private void restartApp() {
        finish();
        try {
            finishAffinity();
        } catch (Throwable t) {}
        // The restart intent is built on the application context because this activity is
        // finishing; FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same target
        // and request code 0.
        Context context = getApplicationContext();
        Intent intent = new Intent(context, WelcomeActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Following code will restart your application after 500ms;
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent);
        // Your application will be closed
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles go only to the custom title view; while mTitle is null the call is ignored and
        // the superclass title is never set.
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (mTitle != null) {
            mTitle.setText(titleId);
        }
    }

    public TextView getFunctionView() {
        return mFunction;
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a screen left open past midnight reports the new day when it
        // next resumes.
        reportDateFirstLogin();
        if (mProgressDialog != null) {
            // A dialog created earlier is made cancelable again each time the screen returns to
            // the foreground.
            mProgressDialog.setCancelable(true);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The superclass is not called, so no view or fragment state is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    public interface LifecycleCallback {
        void onAction();
        void onCancel();
    }

    public void showProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is only created when none is showing, so a second call while one is
                // visible keeps the first message; since this runs on the UI thread, the nested
                // hideProgress runs at once.
                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    try {
                        hideProgress();
                        mProgressDialog = TGTProgressDialog.show(BaseActivity.this, message);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setOnProgressDismissListener(final DialogInterface.OnDismissListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no dialog exists yet, the listener is dropped.
                if (mProgressDialog != null) {
                    mProgressDialog.setOnDismissListener(listener);
                }
            }
        });
    }

    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    protected void showToast(String message) {
        try {
            // Uses the application context and swallows any Throwable, so it can be called after
            // this activity has finished.
            Context context = AppInitializer.getInstance().getContext();
            TGTToast.showToast(context, message, Toast.LENGTH_SHORT);
        } catch (Throwable t) {

        }
    }

    protected void showToastCenter(String message) {
        try {
            Context context = AppInitializer.getInstance().getContext();
            TGTToast.showToastCenter(context, message, Toast.LENGTH_LONG);
        } catch (Throwable t) {

        }
    }

    private void registerReceiver() {
        // The null check keeps registration to once per instance; either action finishes only this
        // activity.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ACTION_LOGOUT)) {
                        finish();
                    } else if (intent.getAction().equals(ACTION_30003)) {
                        finish();
                    }
                }
            };
            // The same receiver is registered under two filters, and the single unregisterReceiver
            // in onDestroy removes both.
            registerReceiver(mReceiver, new IntentFilter(ACTION_LOGOUT));
            registerReceiver(mReceiver, new IntentFilter(ACTION_30003));
        }
    }

    /**
     * True once onDestroy has started or finish has been called.
     */
    public boolean isDestroyed_(){
        return destroyed || isFinishing();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // mReceiver is still null when onCreate returned early for a restart, so nothing is
        // unregistered then.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mDayFirstStart) {
            StatReporter.reportDayFirstStartDestroy();
        }
        AccountUtil.onActivityDestroyed(this);
        super.onDestroy();
        if (this instanceof PX5GameActivity) {
            sPX5GameActivityLaunch = false;
        }
    }

    private void reportDateFirstLogin() {
        String date = AppPrefs.getInstance().getString("STARTAPP_TIME");
        // If the stored date differs from today, for instance it was written yesterday, this is
        // the first resume of the day across all screens; today is stored on every resume, so the
        // report fires once per day.
        boolean firstToday = !AlarmUtil.getTodayDate().equals(date);
        if (firstToday) {
            mDayFirstStart = true;
        }
        AppPrefs.getInstance().putString("STARTAPP_TIME", AlarmUtil.getTodayDate());
        if (firstToday) {
            StatReporter.reportDayFirstStart();
        }
    }

    protected boolean isShowingProgress() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * Null when no action bar was set up.
     */
    public ActionBar getInternalActionBar() {
        return getSupportActionBar();
    }

    public void hideInternalActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
