/*
 * Binds a list of feature switches to grid cells and sends every toggle through permission checks
 * before saving it. bindView picks the icon and installs a checked-change listener and a tap
 * handler. It then loads the item's saved state and draws the switch through refreshSwitch. A
 * toggle whose permission is missing sends the user to a settings screen or consent dialog. Any
 * other toggle reports the change, sets item.enabled and calls dispatchSwitchSave, which writes
 * the AuxiliaryConfig static, a multi-process preference and an open-state record. Turning player
 * info on is saved only through the buttons of two overlays, which are built once and reused.
 */
package com.tencent.honor_img;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.base.dialog.DialogHelper;
import com.tencent.base.ui.BaseListAdapter;
import com.tencent.common.log.TLog;
import com.tencent.common.util.MtaHelper;
import com.tencent.common.util.ReflectUtil;
import com.tencent.common.util.UiHandler;
import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.accessibility.MyAccessibilityService;
import com.tencent.game.pluginmanager.guide.GuideOverlay;
import com.tencent.game.pluginmanager.notification.NotificationListenerHelper;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AuxiliaryReportScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryFragment;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryGridViewHolder;
import com.tencent.gamehelper.ui.auxiliary.HonorPicActivity;
import com.tencent.gamehelper.ui.auxiliary.OpenStateHelper;
import com.tencent.gamehelper.ui.window.BattleWindowManager;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.notification.RejectRecodActivity;

import java.lang.reflect.Field;
import java.util.List;

public class AuxiliaryAdapter extends BaseListAdapter<AuxiliaryGridViewHolder, AuxiliaryItem> {

    /**
     * Overlay-permission prompt view, inflated on the first showOverlayPermissionDialog call and
     * reused later; its button listeners keep the item and holder passed on that first call.
     */
    private View failTipView = null;
    /**
     * Non-cancelable dialog hosting failTipView, created once; the float-window confirm button
     * also dismisses it when it is showing.
     */
    private Dialog permissionDialog = null;
    /**
     * Warning window for player info, built lazily on first use and kept for the adapter's life,
     * so its confirm button also keeps the item and holder from the first call.
     */
    private BattleWindowManager floatWindow = null;
    
    /**
     * The listeners below cast this context to Activity for startActivityForResult, so the adapter
     * must be built with an Activity.
     */
    public AuxiliaryAdapter(Activity activity) {
        this.context = activity;
    }

    /** Shows these feature items, in their order. */
    public void setItems(List<AuxiliaryItem> items) {
        // Hands the list to the base adapter, then asks the grid to rebind its cells so each one
        // runs bindView again.
        setData(items);
        notifyDataSetChanged();
    }

    /**
     * Returns false on every SDK level, so callers take their notification-listener branches:
     * handleAccessibilitySwitch, isPermissionMissing and the toggle listener.
     */
    public static boolean isSdkSupported() {

        if (Build.VERSION.SDK_INT >= 22) {
        }

        return false;
    }

    @Override
    public void bindView(final AuxiliaryGridViewHolder holder, final AuxiliaryItem item, int position) {

        holder.funcDesc.setText(item.title);

        // An unknown type leaves 0, and setBackgroundResource(0) clears the icon background.
        int logoID = 0;
        if (item.type == AuxiliaryItem.FUNCTION_HONOR_IMAGE) {
            logoID = R.drawable.ic_honor_cap;
        } else if (item.type == AuxiliaryItem.FUNCTION_SMS_REJECT) {
            logoID = R.drawable.ic_shield_msg;
        } else if (item.type == AuxiliaryItem.FUNCTION_PLAYER_INFO) {
            logoID = R.drawable.ic_player_info;
        } else if (item.type == AuxiliaryItem.FUNCTION_NOTIFY_REJECT) {
            logoID = R.drawable.ic_shield_notice;
        } else if (item.type == AuxiliaryItem.FUNCTION_PHONE_REJECT) {
            logoID = R.drawable.ic_shield_call;
        }

        holder.funcIcon.setBackgroundResource(logoID);

        //
        // 设置监听
        //
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            // Runs on user toggles and also on the setChecked(false) calls made inside it, because
            // this listener is still attached to the box while they run.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                //
                // 功能所需的权限未开启
                //
                if (item.isPermissionMissing(context)) {

                    //
                    // 开关状态切换
                    //
                    holder.funcSwitch.setChecked(false);
                    
                    // SMS blocking depends on the accessibility service, so its settings screen is
                    // opened with the guide overlay on top.
                    if (item.type == AuxiliaryItem.FUNCTION_SMS_REJECT) {
                        openAccessibilitySettings(item, (Activity) context);
                    }

                    if (item.type == AuxiliaryItem.FUNCTION_HONOR_IMAGE) {

                        // Screen capture needs the user's consent; the dialog starts the capture
                        // request.
                        showScreenCapturePermission((Activity) context, isChecked);
                    }
                    
                    if (item.type == AuxiliaryItem.FUNCTION_NOTIFY_REJECT) {
                        
                        if (AuxiliaryAdapter.isSdkSupported()) {
                            
                            handleAccessibilitySwitch(item, true);
                        } else {
                            
                            // Request code 300 marks a return from notification-listener settings;
                            // 200 and 400 are used for the accessibility screen.
                            NotificationListenerHelper.openNotificationListenerSettings((Activity) context, 300);
                        }
                    }

                    // 上报开关状态
                    applyPreference(item.type, false);

                } else { // 用户有权限,直接操作即可,不需要进行弹框提示.

                    // 上报开关状态
                    applyPreference(item.type, isChecked);

                    if (item.type == AuxiliaryItem.FUNCTION_HONOR_IMAGE) {

                        // Turning on a feature that was off still needs the media-projection
                        // grant. The setChecked(false) below re-enters this listener with
                        // isChecked false. That pass finds no missing permission because enabled
                        // is false, so it saves the feature as off before the consent dialog
                        // opens.
                        if (!item.enabled && isChecked && !ProcessUtil.isProjectMediaOpEnabled(context)) {
                            
                            holder.funcSwitch.setChecked(false);
                            showScreenCapturePermission((Activity) context, isChecked);
                            return;
                        }
                        
                        // 重新刷新开关状态
                        notifyDataSetChanged();
                    }

                    // With access present, clickEDsms false means the listener is not rebound;
                    // settings open only if listener access is off.
                    if (item.type == AuxiliaryItem.FUNCTION_NOTIFY_REJECT) {

                        handleAccessibilitySwitch(item, false);
                    }
                    
                    //
                    // 判断是否是 拒绝短信开关
                    //
                    if (item.type == AuxiliaryItem.FUNCTION_SMS_REJECT && !MyAccessibilityService.isAccessibilityEnabled(context)) {
                        // The condition ignores isChecked, so accessibility settings open on
                        // either direction of the toggle while the service is off, and the state
                        // below is still saved.
                        openAccessibilitySettings(item, (Activity) context);
                    }

                    if (item.type == AuxiliaryItem.FUNCTION_PLAYER_INFO) {

                        // Switching player info on defers saving. The warning window's confirm
                        // button saves it as on, while the overlay-permission dialog's cancel and
                        // settings buttons save it as off.
                        if (isChecked) {
                            // 弹出 对局先知的提示浮窗
                            showFloatWindowTip(item, holder);
                            // 显示浮窗设置 对话框
                            showOverlayPermissionDialog(item, holder);

                            // Returning here leaves item.enabled and the stored flag unchanged
                            // until one of those buttons is pressed.
                            return;

                        } else {

                            // 发送 opt = 1
                            sendAuxiliaryReport(1);
                        }
                    }

                    //
                    // 更新状态信息
                    //
                    item.enabled = isChecked;
                    // refreshSwitch redraws from item.enabled and the permission state;
                    // dispatchSwitchSave then persists enabled, so it must be set before both.
                    refreshSwitch(item, holder);
                    dispatchSwitchSave(item);
                }
            }
        };

        //
        // 设置监听
        //
        holder.funcSwitch.setOnCheckedChangeListener(listener);

        //
        // 更新开关状态信息
        //
        item.loadEnabledState();
        // loadEnabledState copies the flag from AuxiliaryConfig's statics. refreshSwitch detaches
        // the listener just installed around its setChecked call, so binding a cell never runs the
        // toggle logic.
        refreshSwitch(item, holder);

        //
        // 设置点击事件
        //
        holder.funcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the cell body opens a detail screen for capture images, SMS records or
                // call records; player info and notification blocking have no target.
                if (item.type == AuxiliaryItem.FUNCTION_HONOR_IMAGE) {

                    HonorPicActivity.launch(context);
                    MtaHelper.traceEvent("HONOR_IMAGE_SHOW_CLICK", true);
                } else if (item.isSmsReject()) { // 短信拦截二级界面

                    RejectRecodActivity.launchSmsRecord(context);
                } else if (item.type == AuxiliaryItem.FUNCTION_PHONE_REJECT) {// 通话拦截二级界面

                    RejectRecodActivity.launchCallRecord(context);
                }
            }
        });
    }

    /**
     * 上报开关状态
     */
    private void applyPreference(int function, boolean enabled) {

        // Picks the open or close stat code for the function and reports it; unknown types report
        // nothing. The missing-permission branch of the listener always passes false, so it
        // reports a close.
        switch (function) {

        case AuxiliaryItem.FUNCTION_HONOR_IMAGE:

            StatReporter.report(enabled ? ("" + StatReporter.HONOR_IMAGE_OPEN) : ("" + StatReporter.HONOR_IMAGE_CLOSE));
            break;

        case AuxiliaryItem.FUNCTION_SMS_REJECT:

            StatReporter.report(enabled ? ("" + StatReporter.SMS_REJECT_OPEN) : ("" + StatReporter.SMS_REJECT_CLOSE));
            break;

        case AuxiliaryItem.FUNCTION_PLAYER_INFO:

            StatReporter.report(enabled ? ("" + StatReporter.PLAYER_INFO_OPEN) : ("" + StatReporter.PLAYER_INFO_CLOSE));
            break;

        case AuxiliaryItem.FUNCTION_NOTIFY_REJECT:

            StatReporter.report(enabled ? ("" + StatReporter.NOTIFY_REJECT_OPEN) : ("" + StatReporter.NOTIFY_REJECT_CLOSE));
            break;

        case AuxiliaryItem.FUNCTION_PHONE_REJECT:

            StatReporter.report(enabled ? ("" + StatReporter.PHONE_REJECT_OPEN) : ("" + StatReporter.PHONE_REJECT_CLOSE));
            break;

        default:
            break;
        }
    }
    
    /**
     * Makes sure the service that notification blocking relies on is running. On the accessibility
     * path it starts the service when accessibility is on, or opens settings with request code 400
     * when it is off. On the notification-listener path it opens listener settings (request 300)
     * when access is off. It also asks for a rebind when clickEDsms is true and the item is still
     * off.
     */
    private void handleAccessibilitySwitch(final AuxiliaryItem item, boolean clickEDsms) {
        
        if (AuxiliaryAdapter.isSdkSupported()) {
            
            // 是否开启监听
            if (MyAccessibilityService.isAccessibilityEnabled(context)) {
                
                AuxiliaryFragment.enableAccessibilityService();
            } else {
                
                openAccessibilitySettingsForResult(item, (Activity) context, 400);
            }
        } else { // 通知监听服务
            
            // 是否开启监听
            if (!NotificationListenerHelper.isNotificationListenerEnabled(context)) {
                
                NotificationListenerHelper.openNotificationListenerSettings((Activity) context, 300);
            }
            
            if (!item.enabled && clickEDsms) {
                
                NotificationListenerHelper.rebindNotificationListener(context);
            }
        }
    }
    
    /**
     * 引导用户开启辅助服务监听短信
     *
     * @param activity
     */
    private void openAccessibilitySettings(final AuxiliaryItem item, final Activity activity) {

        // Request code 200 tags the accessibility-settings launch made for SMS blocking.
        openAccessibilitySettingsForResult(item, activity, 200);
    }
    
    /**
     * onActivityForResult 到引导辅助功能
     *
     * @param item
     * @param activity
     * @param requestCode
     */
    private void openAccessibilitySettingsForResult(final AuxiliaryItem item, final Activity activity, int requestCode) {

        // Opens the system accessibility screen, then posts the guide overlay 200 ms later on the
        // UI handler so the settings launch is issued first.
        try {

            // 跳转辅助功能界面
            activity.startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), requestCode);

            UiHandler.getInstance().postDelayed(new Runnable() {

                @Override
                public void run() {

                    GuideOverlay.create(activity).show();
                }
            }, 200L);

        } catch (Throwable e) {

            // A failure such as no activity handling the action is only logged; the open state
            // below is still saved with item.enabled either way.
            TLog.e("AuxiliaryAdapter", "", e);
        }

        // 保存状态信息
        OpenStateHelper.saveOpenState("PHONE_MSG_REJECT_OPEN", item.enabled);
    }

    /**
     * Media projection exists only from API 21, so older devices get a toast and no dialog.
     * Otherwise a dialog with a demo layout asks for consent. Its positive button asks ProcessUtil
     * to start the capture request with request code 100 and shows a toast when that reports no
     * support. Either button dismisses the dialog.
     */
    private void showScreenCapturePermission(final Activity activity, boolean isChecked) {

        TLog.i("AuxiliaryAdapter", "HonorPicSet onCheckedChanged isChecked=" + isChecked + ", sdkint:" + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            TGTToast.showToast(context, "您的手机系统低于android5.0,暂不支持该功能", 0);
            return;
        }

        //
        // 获取资源 ID
        //
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_cap_demo, null);

        //
        // 自定义对话框
        //
        DialogHelper.showCustomViewDialog(activity, contentView, "游戏截图须授权", "取消", "授权", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                TLog.i("AuxiliaryAdapter", "HonorPicSet showCustomViewDialog which=" + which);

                // Only the positive button starts the request; cancel just closes the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    boolean supportCapScreen = ProcessUtil.requestScreenCapture(activity, 100);
                    if (!supportCapScreen) {

                        TGTToast.showToast(activity, "您当前系统不支持截图", 0);
                    }
                }

                // 关闭对话框
                dialog.dismiss();
            }

        }).setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
    }

    /**
     * Draws the switch in one of four looks, tested in order. Permission missing: colour c9, not
     * activated, warning icon. Enabled: c3. Unsupported: c5, disabled, text in place of the switch
     * drawable. Plain off: activated, c3. The same colour goes to the feature title.
     */
    private void refreshSwitch(AuxiliaryItem item, AuxiliaryGridViewHolder holder) {

        boolean noAccess = item.isPermissionMissing(context);

        CheckBox checkBox = holder.funcSwitch;

        //
        // save listener
        //
        CompoundButton.OnCheckedChangeListener listener = getOnCheckedChangeListener(checkBox);
        if (listener != null) {

            checkBox.setOnCheckedChangeListener(null);
        }

        //
        // 默认支持
        //
        checkBox.setEnabled(true);

        int textColor = 0;
        String checkText = "";
        // Default switch drawable; unsupported items set 0 below, which removes the button
        // drawable and leaves only the text.
        int checkBackround = R.drawable.cbx_switch;

        //
        // 获取颜色值
        //
        Resources resources = context.getResources();

        if (noAccess) {

            textColor = resources.getColor(R.color.c9);
            checkBox.setActivated(false);

        } else if (item.enabled) { // 功能是否启用

            //
            // 设置选中状态
            //
            textColor = resources.getColor(R.color.c3);

        } else if (!item.supported) { // 功能是否支持,默认支持的

            // 字体颜色
            textColor = resources.getColor(R.color.c5);
            // supported is false on this branch, so this disables the box.
            checkBox.setEnabled(item.supported);

            checkText = "不支持";
            checkBackround = 0;

        } else {

            checkBox.setActivated(true);
            textColor = resources.getColor(R.color.c3);
        }

        boolean checked = false;
        // Checked only when the feature is on and nothing is missing: for example, enabled true
        // with the capture grant revoked gives noAccess true, so the box shows unchecked.
        if (item.enabled && !noAccess) {

            checked = true;
        }
        //
        // 恢复状态
        //
        checkBox.setChecked(checked);
        checkBox.setText(checkText);

        //
        // 设置字体大小
        //
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.text_size_7));
        checkBox.setTextColor(textColor);
        checkBox.setButtonDrawable(checkBackround);

        //
        // reset listener
        //
        if (listener != null) {

            checkBox.setOnCheckedChangeListener(listener);
        }

        holder.funcDesc.setTextColor(textColor);

        // The warning icon tracks noAccess, so it shows exactly when the box is greyed by a
        // missing permission.
        holder.exceptionIcon.setVisibility(noAccess ? View.VISIBLE : View.GONE);
    }

    /**
     * CompoundButton has no public getter for its checked-change listener, so the private
     * mOnCheckedChangeListener field is read by reflection through ReflectUtil. An
     * IllegalAccessException is printed and yields null, and refreshSwitch then leaves the
     * listener as it is.
     */
    private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener(CheckBox checkBox) {

        CompoundButton.OnCheckedChangeListener listener = null;
        try {
            Field field =
                    ReflectUtil.getDeclaredFieldInHierarchy(CheckBox.class, "mOnCheckedChangeListener");
            field.setAccessible(true);
            listener = (CompoundButton.OnCheckedChangeListener) field.get(checkBox);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return listener;
    }

    /**
     * 保存荣耀截屏开关的选项
     */
    private void saveHonorImageSwitch(boolean isChecked) {

        TLog.i("AuxiliaryAdapter", "saveHonorPicStatus isChecked=" + isChecked);

        // Every saver follows the same order. It sets the AuxiliaryConfig static, writes all
        // statics to the preferences file, publishes the flag under a multi-process key, then
        // records the open state.
        AuxiliaryConfig.honorImageSave = isChecked;
        // saveConfig writes every static, not just this one, and uses the open id only in its log
        // lines.
        AuxiliaryConfig.saveConfig(context, getCurrentOpenId());
        MultiProcessPref.putValue("cap_game_event", isChecked);
        OpenStateHelper.saveOpenState("HONOR_IMAGE_SAVE_OPEN", isChecked);
    }

    /**
     * 保存拦截通话开关
     *
     * @param isChecked
     */
    private void savePhoneRejectSwitch(boolean isChecked) {

        AuxiliaryConfig.rejectPhone = isChecked;
        AuxiliaryConfig.saveConfig(context, getCurrentOpenId());
        MultiProcessPref.putValue("shield_phone", isChecked);
        OpenStateHelper.saveOpenState("PHONE_REJECT_OPEN", isChecked);
    }

    /**
     * 保存拦截短信开关
     *
     * @param isChecked
     */
    private void saveSmsRejectSwitch(boolean isChecked) {

        AuxiliaryConfig.accessibilityService = isChecked;
        AuxiliaryConfig.saveConfig(context, getCurrentOpenId());
        MultiProcessPref.putValue("shield_sms", isChecked);
        // Uses the same open-state key that openAccessibilitySettingsForResult writes when it
        // opens the accessibility screen.
        OpenStateHelper.saveOpenState("PHONE_MSG_REJECT_OPEN", isChecked);
    }

    /**
     * 保存拦截通知开关
     *
     * @param isChecked
     */
    private void saveNotifySwitch(boolean isChecked) {

        AuxiliaryConfig.rejectNotify = isChecked;
        AuxiliaryConfig.saveConfig(context, getCurrentOpenId());
        MultiProcessPref.putValue("shield_notification", AuxiliaryConfig.rejectNotify);
        OpenStateHelper.saveOpenState("NOTIFY_REJECT_OPEN", isChecked);
    }

    /**
     * 分发功能开关状态的更新
     *
     * @param item
     */
    private void dispatchSwitchSave(AuxiliaryItem item) {

        // Routes to the saver for item.type and passes item.enabled, so callers set enabled first;
        // unknown types save nothing.
        switch (item.type) {

        case AuxiliaryItem.FUNCTION_HONOR_IMAGE:

            saveHonorImageSwitch(item.enabled);
            break;

        case AuxiliaryItem.FUNCTION_PHONE_REJECT:

            savePhoneRejectSwitch(item.enabled);
            break;

        case AuxiliaryItem.FUNCTION_SMS_REJECT:

            saveSmsRejectSwitch(item.enabled);
            break;

        case AuxiliaryItem.FUNCTION_NOTIFY_REJECT:

            saveNotifySwitch(item.enabled);
            break;

        case AuxiliaryItem.FUNCTION_PLAYER_INFO:

            savePlayerInfoSwitch(item.enabled);
            break;

        default:
            break;
        }
    }

    //
    // 游戏内玩家信息开关
    //
    private void savePlayerInfoSwitch(boolean checked) {

        AuxiliaryConfig.gamePlayerInfo = checked;
        AuxiliaryConfig.saveConfig(context, getCurrentOpenId());
        MultiProcessPref.putValue("game_player_info", AuxiliaryConfig.gamePlayerInfo);
        OpenStateHelper.saveOpenState("GAME_PLAYER_INFO", checked);
    }

    private String getCurrentOpenId() {

        // Yields an empty string when the selected game has no main role; the role is looked up
        // twice.
        return getCurrentMainRole() == null ? "" : getCurrentMainRole().f_openId;
    }

    private Role getCurrentMainRole() {

        // The selected game id from user config decides which main role's open id is used.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");

        return RoleManager.getInstance().getMainRoleByGameId(gameId);
    }

    /**
     * 显示提示信息
     *
     * @param item
     */
    private void showFloatWindowTip(final AuxiliaryItem item, final AuxiliaryGridViewHolder holder) {

        // Builds the warning window on the first call only: a tip layout with the cancel button
        // and middle divider hidden, leaving one confirm button. Every call shows it centred
        // horizontally and 10 dp above vertical centre. For example, a 1005 px wide window on a
        // 1080 px screen gets x = (1080 - 1005) / 2 = 37.
        if (floatWindow == null) {

            floatWindow = new BattleWindowManager(context);

            LayoutInflater inflate = LayoutInflater.from(context);
            View tipView = inflate.inflate(R.layout.check_float_window_fail, null);

            TextView tvTip = (TextView) tipView.findViewById(R.id.tv_tip);

            tvTip.setTextSize(ImageOptions.dp2px(context, 5));
            String warnText = "使用对局先知能让其他用户看到您的战绩";
            tvTip.setText(warnText);

            tipView.findViewById(R.id.bt_cancel).setVisibility(View.GONE);
            tipView.findViewById(R.id.middle).setVisibility(View.GONE);

            Button acceptButton = (Button) tipView.findViewById(R.id.bt_strategy);
            acceptButton.setText("    确认");

            acceptButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // 关闭 对话框
                    if (permissionDialog != null && permissionDialog.isShowing()) {

                        permissionDialog.dismiss();
                    }

                    floatWindow.dismiss();
                    // Confirming is the only path that saves player info as on. It also closes the
                    // overlay-permission dialog, which is opened right after this window.
                    item.enabled = true;
                    refreshSwitch(item, holder);
                    dispatchSwitchSave(item);

                    // 发送 opt = 0
                    sendAuxiliaryReport(0);
                }
            });

            // 使窗口可以获取焦点
            tipView.setFocusable(true);

            floatWindow.setContentView(tipView);
        }

        int popWidth = ImageOptions.dp2px(context, 335);
        int popHeight = ImageOptions.dp2px(context, 185);

        int xpos = (ImageOptions.getScreenWidth(context) - popWidth) / 2;
        int ypos = (ImageOptions.getScreenHeight(context) - popHeight) / 2 - ImageOptions.dp2px(context, 10);

        floatWindow.show(popWidth, popHeight, xpos, ypos);
    }

    /**
     * 显示 浮窗权限设置对话框
     */
    private void showOverlayPermissionDialog(final AuxiliaryItem item, final AuxiliaryGridViewHolder holder) {

        // The view and its button handlers are built only the first time, so they act on the item
        // and holder of that call; the dialog is also created once and shown again on each call.
        if (failTipView == null) {

            LayoutInflater inflate = LayoutInflater.from(context);
            failTipView = inflate.inflate(R.layout.check_float_window_fail, null);

            TextView tvTip = (TextView) failTipView.findViewById(R.id.tv_tip);

            tvTip.setTextSize(ImageOptions.dp2px(context, 5));
            String warnText = "检测未开启悬浮窗权限，\n无法使用对局先知功能，\n请先开启！";
            tvTip.setText(warnText);

            Button cancelButton = (Button) failTipView.findViewById(R.id.bt_cancel);

            // 取消
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Cancel saves player info as off and closes both windows.
                    item.enabled = false;
                    refreshSwitch(item, holder);

                    dispatchSwitchSave(item);

                    permissionDialog.dismiss();
                    if (floatWindow != null) {
                        floatWindow.dismiss();
                    }
                }
            });

            // 设置
            Button acceptButton = (Button) failTipView.findViewById(R.id.bt_strategy);
            acceptButton.setText("设置");
            acceptButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // 先取消
                    item.enabled = false;
                    refreshSwitch(item, holder);

                    dispatchSwitchSave(item);

                    permissionDialog.dismiss();
                    if (floatWindow != null) {
                        floatWindow.dismiss();
                    }

                    openOverlaySettings();
                }
            });
        }

        if (permissionDialog == null) {

            permissionDialog = new Dialog(context, R.style.loading_dialog);

            permissionDialog.setContentView(failTipView);

            // Non-cancelable, so back does not close it and the user must pick cancel or settings.
            permissionDialog.setCancelable(false);
        }

        // 显示对话框
        permissionDialog.show();
    }

    /**
     * @description 弹出浮框权限设置
     */
    private void openOverlaySettings() {

        // Reads the static Settings.ACTION_MANAGE_OVERLAY_PERMISSION by reflection; the Settings
        // instance is ignored by field.get. The field exists from API 23. If it is absent, or no
        // activity handles the intent, the catch opens this app's details page; a second failure
        // is only printed.
        try {
            
			Settings settings = new Settings();
			Field field = settings.getClass().getField("ACTION_MANAGE_OVERLAY_PERMISSION");
			Intent intent = new Intent((String)field.get(settings), Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            // 再次尝试打开应用详情
            try {
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        packageURI);
                context.startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * <pre>
     *      场  景：权限管理
     * </pre>
     *
     * @param opt 0 开启 1 关闭
     */
    private void sendAuxiliaryReport(int opt) {

        // Queues a report with the current game id, the user id and opt; nothing is queued when
        // the game or account info is null.
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        AccountMgr.PlatformAccountInfo userInfo = AccountMgr.getInstance().getPlatformAccountInfo();

        if (gameItem == null || userInfo == null) {

            return;
        }

        AuxiliaryReportScene auxNetScene = new AuxiliaryReportScene(gameItem.f_gameId, userInfo.userId, opt);
        NetSceneQueue.getInstance().add(auxNetScene);
    }
}
