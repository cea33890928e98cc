/*
 * Dialog pinned to the bottom of the screen, offering actions for a chat partner based on a Bundle
 * set through setArguments. The first action calls OpenBlackChatFragment.launch when the role has
 * a positive battle group id; otherwise it opens OpenBlackSettingActivity with KEY_ENTER 0. The
 * third action sends an invite through NetSceneQueue when the role has a group; otherwise it opens
 * OpenBlackSettingActivity with KEY_ENTER 1. An invite rejected with business code -30409 leads to
 * a confirm dialog that runs BattleGroupCreateNetScene. On success, that flow resends the invite
 * and posts ON_MATCH_VISIBLE_CHANGE.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.BattleGroupCreateNetScene;
import com.tencent.gamehelper.netscene.InviteBtFriendScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.LoadingDialog;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONObject;

public class BattleDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for strings, progress and starting activities, and cast to Activity by the first
     * action. activity is used separately for fragment dialogs and runOnUiThread.
     */
    private Context context;
    private Bundle arguments;
    private Activity activity;

    public BattleDialog(Context context, Activity activity) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.activity = activity;
        // The layout is set in the constructor so that bindViews and updateInviteButton can find
        // views before show().
        setContentView(R.layout.dialog_open_black);
        bindViews();
        // The label is chosen once, from the account's current role, not from the role id later
        // read from arguments.
        updateInviteButton();
    }

    private void bindViews() {
        findViewById(R.id.tv_function1).setOnClickListener(this);
        findViewById(R.id.tv_function2).setOnClickListener(this);
        findViewById(R.id.tv_function3).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        // The second action stays hidden, so it can never reach onClick.
        findViewById(R.id.tv_function2).setVisibility(View.GONE);

        // 对话框显示在底部并横向铺满
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    //更新底部"发送约战"按钮的显示内容，检查是否有战队，显示文字不同
    private void updateInviteButton(){
        Role role = AccountMgr.getInstance().getCurrentRole();
        TextView inviteBtn = (TextView) findViewById(R.id.tv_function3);
        // A positive battle group id selects the send-invite label; a missing role or an id of 0
        // or less selects the create-room label.
        if(role != null && role.f_battleGroupId > 0){
            inviteBtn.setText(context.getString(R.string.battle_send_invite));
        }else {
            inviteBtn.setText(context.getString(R.string.battle_create_room));
        }
    }

    public void setArguments(Bundle bundle){
        arguments = bundle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_function1:
                // Without arguments the handler returns before dismiss, so the dialog stays open.
                if(arguments != null) {
                    // Bundle.getLong returns 0 when the key is absent; a role that cannot be found
                    // then makes the tap just dismiss the dialog.
                    long roleId = arguments.getLong("KEY_CHAT_ROLE_PRIMARY_KEY");
                    Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
                    if(role != null){
                        if(role.f_battleGroupId > 0){
                            // Requires the dialog to have been built with an Activity context,
                            // because of the cast.
                            OpenBlackChatFragment.launch((Activity)context, roleId, role.f_battleGroupId, null, null, 0, 0);
                        }else {
                            Intent intent = new Intent(context, OpenBlackSettingActivity.class);
                            intent.putExtra("KEY_ENTER", 0);
                            if(arguments != null) {
                                intent.putExtra("KEY_DIALOG_ARGUMENTS", arguments);
                            }
                            context.startActivity(intent);
                        }
                    }
                } else {
                    return;
                }
                break;
            case R.id.tv_function3:
                if(arguments != null) {
                    long roleId = arguments.getLong("KEY_CHAT_ROLE_PRIMARY_KEY");
                    long contactId = arguments.getLong("KEY_CHAT_CONTACT_PRIMARY_KEY");
                    Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
                    if(role != null){
                        if(role.f_battleGroupId > 0){
                            sendBattleInvite(role, contactId);
                        }else {
                            Intent intent = new Intent(context, OpenBlackSettingActivity.class);
                            intent.putExtra("KEY_ENTER", 1);
                            if(arguments != null) {
                                intent.putExtra("KEY_DIALOG_ARGUMENTS", arguments);
                            }
                            context.startActivity(intent);
                        }
                    }
                } else {
                    return;
                }
                break;
        }
        // Cancel has no case, so it falls through to here; so does every handled action that had
        // arguments.
        dismiss();
    }

    //发送约战请求
    private void sendBattleInvite(final Role role, final long contactId){
        // A progress indicator is shown only when the context is a BaseActivity; the callback
        // hides it under the same check.
        if(context instanceof BaseActivity){
            ((BaseActivity)context).showProgress(context.getString(R.string.battle_inviting));
        }

        // Contact type is 2 when KEY_CHAT_TYPE is 2, 1 when the stored contact has f_groupType >
        // 0, and 0 otherwise. Example: no chat type and a contact with groupType 3 gives 1.
        int inviteFriendContactType = 0;
        int chatSource = arguments.getInt("KEY_CHAT_TYPE", 0);
        if(chatSource == 2){
            inviteFriendContactType = 2;
        }else {
            Contact contact = ContactManager.getInstance().getContact(contactId);
            if(contact != null && contact.f_groupType > 0){
                inviteFriendContactType = 1;
            }
        }

        InviteBtFriendScene scene = new InviteBtFriendScene(role.f_battleGroupId, role.f_roleId, contactId, inviteFriendContactType);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int businessCode, String reason, JSONObject content, Object object) {
                if(context instanceof BaseActivity){
                    ((BaseActivity) context).hideProgress();
                }

                // Success requires both the transport code and the business code to be 0.
                if (errCode == 0 && businessCode == 0) {//成功
                    TGTToast.showToast(context.getString(R.string.battle_send_success));
                }else {
                    // Only this business code opens the confirm dialog. Any other failure toasts
                    // the reason, which shows "null" if reason is null because of the string
                    // concatenation.
                    if(businessCode == -30409) {//没有公开
                        showInviteFailDialog(reason);
                    }else {
                        TGTToast.showToast("" + reason);
                    }
                }
            }
        });
        NetSceneQueue.getInstance().addScene(scene);
    }

    //显示提示
    private void showInviteFailDialog(String reason){
        // Without a FragmentActivity the confirm dialog is skipped, and the user gets no message
        // for this failure.
        if((activity != null) && (activity instanceof FragmentActivity)){
            final CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitleText("邀请失败");
            dialog.setMessageText(reason);
            dialog.setRightText("公开战绩继续邀请");
            dialog.setLeftText("取消邀请");
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    publishBattleRecord();
                }
            });

            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show(((FragmentActivity)activity).getSupportFragmentManager(), "showInviteFailDialog");
        }
    }

    //公开战绩
    private void publishBattleRecord(){
        // Shown before the request is queued and dismissed on the UI thread in the callback,
        // whatever the outcome.
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setLoadingText("正在公开战绩...");
        loadingDialog.show();

        final long roleId = arguments.getLong("KEY_CHAT_ROLE_PRIMARY_KEY");
        final long contactId = arguments.getLong("KEY_CHAT_CONTACT_PRIMARY_KEY");
        // The role is fetched before the request. Its f_battleGroupId at this moment decides
        // whether the invite is resent after success.
        final Role role = RoleManager.getInstance().getRoleByRoleId(roleId);

        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        // The game id falls back to 0 when there is no current game.
        BattleGroupCreateNetScene scene = new BattleGroupCreateNetScene(roleId, gameInfo != null ? gameInfo.f_gameId : 0,
                0, 1);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int businessErrCode, final String reason, final JSONObject content, final Object object) {
                // Posts the result handling to the UI thread through activity, so this flow needs
                // a non-null activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingDialog.dismiss();

                        if(errCode == 0 && businessErrCode == 0){//成功

                            //重新发送约战
                            if(role != null && role.f_battleGroupId > 0){
                                sendBattleInvite(role, contactId);
                            }

                            //通知公开
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("FROM_OTHERS", true);
                            bundle.putBoolean("IS_MATCH_HIDDEN", false);
                            bundle.putLong("ROLE_ID", roleId);
                            // Tells listeners that this role's match record is now visible.
                            EventCenter.getInstance().postEvent(EventId.ON_MATCH_VISIBLE_CHANGE, bundle);

                        }else {
                            Toast.makeText(AppInitializer.getInstance().getContext(), reason, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        NetSceneQueue.getInstance().addScene(scene);
    }

}
