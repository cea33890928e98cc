/*
 * Settings screen that shows the signed-in account and app version, routes each row tap through
 * one shared click listener, and handles update checks and logout. onCreate builds the views and
 * then queues an about request. That request's callback fills the update fields, which the update
 * row reads later, so a tap before the reply arrives reports the app as current. An update flows
 * from showUpdateDialog either to installing a cached APK or, depending on network type, on to
 * showDownloadDialog, which owns one ApkDownloader per dialog. Logout clears login data and local
 * storage, unregisters push services, broadcasts a logout action and opens WelcomeActivity.
 */
package com.tencent.gamehelper.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.android.tpush.TCloudPushMgr;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.about.AboutActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.config.NetworkMonitor;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.feedback.FeedbackActivity;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.GetAboutScene;
import com.tencent.gamehelper.netscene.GameClockScene;
import com.tencent.gamehelper.netscene.LogoutScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.update.ApkDownloadManager;
import com.tencent.gamehelper.update.ApkDownloader;
import com.tencent.gamehelper.update.DownloadDialog;
import com.tencent.gamehelper.update.UpdatedDialog;
import com.tencent.gamehelper.utils.AlarmUtil;
import com.tencent.gamehelper.utils.LoginCache;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.utils.WebJumpUtil;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetActivity extends BaseActivity {
    /**
     * Update fields are written only inside the checkUpdate callback on the UI thread and read by
     * the update row click; they keep their Java defaults of null and false until a successful
     * reply arrives.
     */
    private String apkUrl;
    private boolean forceUpdate;

    private boolean hasUpdate;
    private String accountName;

    private CheckBox autoLoadImgBox;
    private String updateContent;
    private TextView updateVersionView;
    private TextView loginTypeView;

    /**
     * Every row registered in initViews shares this listener, which dispatches on view id; an id
     * with no matching case reaches default and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.feed_back_item: {
                    Intent intent = new Intent(SetActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.two_dimensioncode_item: {
                    Intent intent = new Intent(SetActivity.this, TwoDimensionCodeActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.rl_msg_folder:
                    startActivity(new Intent(SetActivity.this, MsgFolderSetActivity.class));
                    break;
                // The checkbox has already toggled by the time the click fires, so isChecked() is
                // the new state, saved under the same key that initViews reads back.
                case R.id.cb_auto_load_img:
                    AppPrefs.getInstance().putBoolean("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI", autoLoadImgBox.isChecked());
                    break;
                case R.id.tgt_setting_about: {
                    Intent intent = new Intent(SetActivity.this, AboutActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.tgt_setting_update:
                    // hasUpdate is false both when the server reports no update and when the reply
                    // has not arrived or failed, so all of these show the up-to-date toast; the
                    // click is reported in every case.
                    if (hasUpdate) {
                        showUpdateDialog(updateContent, apkUrl, forceUpdate);
                    } else {
                        showToast("已是最新版本");
                    }
                    StatReporter.reportUpdateClick();
                    break;
                // Logout runs only from the confirm button of this dialog, which is dismissed
                // first so the dialog is gone before logout starts the welcome screen.
                case R.id.tgt_btn_logout: {
                    final CustomDialogFragment dialog = new CustomDialogFragment();
                    dialog.setTitleText("提示");
                    dialog.setMessageText("使用大小号管理功能，能更快速的使用其他游戏帐号进行操作。您确定要进行注销操作吗？");
                    dialog.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            logout();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "tgt_logout_dialog");
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_set);
        StatReporter.onPageCreate();
        StatReporter.onPageShow();
        // initViews must run before checkUpdate because the update callback writes to
        // updateVersionView, which initViews assigns.
        initViews();
        checkUpdate();
    }

    private void initViews() {
        setTitle("设置");
        findViewById(R.id.tgt_btn_logout).setOnClickListener(clickListener);

        boolean isChecked;

        AccountMgr accountMgr = AccountMgr.getInstance();

        accountName = AppPrefs.getInstance().getString("account_name");

        loginTypeView = (TextView) findViewById(R.id.tv_login_type);
        TextView gamehelperAcc = (TextView) findViewById(R.id.gamehelper_account);
        findViewById(R.id.login_account_item).setOnClickListener(clickListener);
        TextView platformAcc = (TextView) findViewById(R.id.platform_account);
        AccountMgr.PlatformAccountInfo platformAccountInfo = accountMgr.getPlatformAccountInfo();

        String userId = AppPrefs.getInstance().getString("user_id");

        gamehelperAcc.setText(userId);
        // Only login types 1 and 2 fill the platform account (uin for 1, nickname for 2) and the
        // login label; any other type leaves both views at their layout text.
        if (platformAccountInfo.loginType == 1) {
            platformAcc.setText(platformAccountInfo.uin);
            loginTypeView.setText(getString(R.string.setting_login_account, "QQ号"));
        } else if (platformAccountInfo.loginType == 2) {
            platformAcc.setText(platformAccountInfo.nickName);
            loginTypeView.setText(getString(R.string.setting_login_account, "微信号"));
        }

        TextView updateView = (TextView) findViewById(R.id.version_update);
        updateView.setText(getString(R.string.setting_current_version,
                DeviceInfo.getInstance().getAppVersionName()));
        updateVersionView = (TextView) findViewById(R.id.tgt_setting_update_version);

        findViewById(R.id.feed_back_item).setOnClickListener(clickListener);
        findViewById(R.id.two_dimensioncode_item).setOnClickListener(clickListener);

        //消息通知设置，默认开启通知和声音
        AppPrefs.getInstance().getBoolean("global_message_notification_sound" + accountName, true);
        AppPrefs.getInstance().getBoolean("global_message_notification" + accountName, true);

        findViewById(R.id.tgt_setting_update).setOnClickListener(clickListener);
        findViewById(R.id.tgt_setting_about).setOnClickListener(clickListener);

        // Kept as a field because the click handler reads its checked state when persisting the
        // preference.
        autoLoadImgBox = (CheckBox) findViewById(R.id.cb_auto_load_img);
        autoLoadImgBox.setOnClickListener(clickListener);

        isChecked = AppPrefs.getInstance().getBoolean("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI");
        autoLoadImgBox.setChecked(isChecked);

        findViewById(R.id.rl_msg_folder).setOnClickListener(clickListener);
        TextView tvFolder = (TextView) findViewById(R.id.tv_folder);
        // The stranger-folder label replaces the layout text only when the list exists and holds
        // fewer than two entries, for example zero or one; a null list or a missing tv_folder view
        // leaves the text as it is.
        List<Integer> msgFolderSetting = MsgFolderSetActivity.getMsgFolderSetting();
        if (null != msgFolderSetting && msgFolderSetting.size() < 2 && tvFolder != null) {
            tvFolder.setText(getString(R.string.setting_stranger_folder));
        }
    }

    /**
     * 用户注销操作，将发起logout请求.
     */
    private void logout() {
        // res ends up holding the result of the last ClearUserLoginData call in the loop, so with
        // several stored accounts the final one decides; it stays false when no login info is
        // stored.
        boolean res = false;
        AccountMgr accountMgr = AccountMgr.getInstance();
        AccountMgr.PlatformAccountInfo platformAccountInfo = accountMgr.getPlatformAccountInfo();
        // A missing account info object stops here with a failure toast, before any preference or
        // storage is touched.
        if (null == platformAccountInfo) {
            showToast("登出失败");
            return;
        }

        // The alarm sync is queued before anything is cleared; its callback schedules clocks
        // against this activity once the reply arrives.
        syncClocks(Long.valueOf(platformAccountInfo.userId));

        // firstLogin is set before the outcome is known, so it stays true even when the cleanup
        // below is skipped.
        AppPrefs.getInstance().putBoolean("firstLogin", true);
        final WtloginHelper wt = new WtloginHelper(getApplicationContext());
        List<WloginLoginInfo> info = wt.GetAllLoginInfo();
        if (info != null && !info.isEmpty()) {
            for (WloginLoginInfo i : info) {
                res = wt.ClearUserLoginData(i.mAccount, 1600000018L);
                if (res) {
                    StatReporter.reportAccountRemoved(i.mAccount + "");
                    System.out.println("注销:" + i.mAccount);
                }
            }
        }

        /* 微信登录时视为注销成功 */
        if (platformAccountInfo.loginType == 2) {
            res = true;
        }

        // Every cleanup step depends on res; when it is false nothing further is cleared and no
        // toast is shown, leaving the user on this screen.
        if (res) {
            LogoutScene logoutScene = new LogoutScene();
            NetSceneQueue.getInstance().enqueue(logoutScene);
            WebJumpUtil.clearCookies();
            RoleStorage.getInstance().delAll();
            GameStorage.getInstance().delAll();

            ClientLongConnectionService.startCloseConnection(AppInitializer.getInstance().getContext());

            //注销小米推送
            MiPushClient.unregisterPush(getApplicationContext());
            //注销信鸽推送
            XGPushManager.unregisterPush(getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {

                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                }
            });

            AppPrefs.getInstance().remove("g_last_login_account_type");

            //注销腾讯云推送
            TCloudPushMgr.getInstance().unRegTCloudPush();

            StatReporter.reportLogout();
            showToast("注销成功");

            /* 发送注销广播 */
            Intent intent = new Intent("action_tencent_game_tool_logout").setPackage(getPackageName());
            sendBroadcast(intent);

            Intent intent1 = new Intent(this, WelcomeActivity.class);
            // The welcome screen is started in a new task; this activity does not call finish
            // here.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);

            LoginCache.reportAndClear();
        }
    }

    /**
     * 拉取用户的闹钟数据并逐条交给 AlarmUtil 处理
     */
    private void syncClocks(long userId) {
        // The reply is used only when errCode and errno are both 0; non-object entries in the data
        // array are skipped, and fields missing from an entry reach AlarmUtil.scheduleClock as 0
        // through optLong and optInt.
        GameClockScene scene = new GameClockScene(userId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int errno, String errMsg, JSONObject result, Object param) {
                if (errCode == 0 && errno == 0) {
                    JSONArray array = result.optJSONArray("data");
                    if (null != array) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (null != obj) {
                                long id = obj.optLong("clockId");
                                long startTime = obj.optLong("time");
                                long endTime = obj.optLong("deadline");
                                int type = obj.optInt("type");
                                AlarmUtil.scheduleClock(SetActivity.this, id, startTime, endTime, type, false);
                            }
                        }
                    }
                }
            }
        });
        NetSceneQueue.getInstance().enqueue(scene);
    }

    /**
     * 检查版本信息.
     */
    private void checkUpdate() {
        GetAboutScene getAboutScene = new GetAboutScene("about");
        getAboutScene.setListener(new OnNetEndListener() {

            @Override
            public void onNetEnd(final int errType, final int errorCode, final String errorMsg, final JSONObject result, Object userParam) {

                // The handling is posted to the UI thread because it touches views and the fields
                // that click handlers read.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The progress indicator is hidden for every reply, including failed ones.
                        hideProgress();

                        if (errType == 0 && errorCode == 0) {

                            JSONObject data = result.optJSONObject("data");

                            // A reply without data, or with update false, clears hasUpdate; a
                            // failed request leaves all update fields as they were.
                            if (data != null && data.optBoolean("update")) {
                                hasUpdate = true;
                                forceUpdate = !data.optBoolean("force");
                                updateContent = data.optString("content");
                                apkUrl = data.optString("apkURL");
                                // The update marker is only ever made visible here, never hidden
                                // again.
                                updateVersionView.setVisibility(View.VISIBLE);
                            } else {
                                hasUpdate = false;
                            }
                        }
                    }
                });

            }

        });
        NetSceneQueue.getInstance().enqueue(getAboutScene);
    }

    private void showUpdateDialog(final String content, final String url, boolean force) {
        // Both the download manager and the downloader must report the URL as cached; only then
        // does the positive button read as install and confirm skip the download.
        final boolean canInstall = ApkDownloadManager.getInstance().isCached(url) && ApkDownloader.isApkCached(url);
        final UpdatedDialog dialog = new UpdatedDialog(this);
        dialog.setCancelable(force);
        dialog.setContent(content);
        ((TextView) dialog.findViewById(R.id.btnNegative)).setText("返回");
        if (canInstall) {
            ((TextView) dialog.findViewById(R.id.btnPositive)).setText("安装");
        }

        dialog.setListener(new UpdatedDialog.UpdateDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                if (canInstall) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + ApkDownloader.buildApkPath(url)), "application/vnd.android.package-archive");
                    startActivity(intent);
                    StatReporter.reportInstallApk();
                } else {
                    // Network type 0 stops with a toast, type 2 goes through an extra confirmation
                    // dialog first, and any other value starts the download straight away.
                    int networkType = NetworkMonitor.getInstance().getNetworkType();
                    if (networkType == 0) {
                        showToast("网络不可用，请重试");
                    } else if (networkType == 2) {
                        showMobileDownloadDialog(content, url);
                    } else {
                        showDownloadDialog(content, url);
                    }
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showMobileDownloadDialog(final String content, final String url) {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleText(getString(R.string.tips));
        dialog.setMessageText("当前为2G网络，是否继续下载？");
        // Only the confirm button is wired, and it opens the download dialog; no cancel handler is
        // set here.
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog(content, url);
            }
        });
        dialog.show(getSupportFragmentManager(), "show_download_choose");
    }

    private void showDownloadDialog(final String content, final String url) {
        // Each call creates a fresh downloader tied to this dialog; the dismiss listener below
        // releases it, so any dismissal of the dialog also frees the downloader.
        final ApkDownloader downloader = new ApkDownloader(this, 2, url);
        final DownloadDialog dialog = new DownloadDialog(this);
        // The dialog starts non-cancelable while the download runs; the downloader's onError makes
        // it cancelable so the user can leave after a failure.
        dialog.setCancelable(false);
        dialog.setContent(content);
        ((TextView) dialog.findViewById(R.id.btnNegative)).setText("返回");
        dialog.setListener(new DownloadDialog.DownloadDialogListener() {
            @Override
            public void onConfirm() {
                // A NullPointerException from installApk is caught, printed, reported as an
                // install error and shown as a toast, so the dialog stays open.
                try {
                    downloader.installApk();
                    StatReporter.reportInstallStart();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    StatReporter.reportInstallError();
                    showToast("安装出错!");
                }
            }

            @Override
            public void onCancel() {
                // Threads are stopped before dismissing; the dismissal then triggers release
                // through the dismiss listener.
                downloader.stopThreads();
                dialog.dismiss();
            }
        });

        dialog.setProgressListener(new DownloadDialog.DownloadProgressListener() {
            @Override
            public void onError(int errCode) {
                // A retry from the dialog shows the error only when no network is available;
                // otherwise it silently restarts the download.
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    dialog.showError(errCode);
                    showToast(getString(R.string.network_unavaliable));
                } else {
                    downloader.restartDownload();
                }
            }

            @Override
            public void onOpenUrl() {
                downloader.openUrl();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                downloader.release();
            }
        });

        // The dialog is shown before the downloader listener is attached and the download started,
        // so progress callbacks update a dialog that is already visible.
        dialog.show();
        downloader.setListener(new ApkDownloader.DownloadListener2() {
            @Override
            public void onProgress(double received, double total) {
                dialog.setProgress(received, total);
            }

            @Override
            public void onError(int errCode) {
                // Error code 2 gets the network-unavailable toast and every other code the generic
                // download error; both paths then show the code in the dialog.
                switch (errCode) {
                    case 2:
                        showToast(getString(R.string.network_unavaliable));
                        break;
                    default:
                        showToast(getString(R.string.download_err));
                        break;
                }
                dialog.showError(errCode);
                dialog.setCancelable(true);
            }

            @Override
            public void onComplete() {
                dialog.setCompleted();
                // The finished task is removed from the manager and its state for this URL set to
                // 1; showUpdateDialog later asks the same manager whether the URL is cached.
                ApkDownloadManager.getInstance().removeTask(url);
                ApkDownloadManager.getInstance().setState(url, 1);
                StatReporter.reportDownloadSuccess();
            }
        });
        StatReporter.reportDownloadStart();
        downloader.startDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatReporter.onPageDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish call plays the slide-out animation instead of the default transition.
        overridePendingTransition(R.anim.empty, R.anim.slide_out_left_to_right);
    }
}
