/*
 * Extends the received-picture row with the sender's send state. initView keeps the parent's
 * bindings and adds the spinner and the error mark. updateView first lets the parent bind the
 * picture, then shows the spinner for f_status 1 and the error mark for f_status 2. Only in status
 * 2 does a click on the whole row open a confirmation dialog. Its right button resends the message
 * according to its type, using a Role stored as the row's tag for game messages.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.view.CustomDialogFragment;

/**
 * A picture the user sent, with its send state: a spinner while sending, an error mark after a
 * failure, which a tap offers to send again.
 */
public class NetImgRightItemView extends NetImgLeftItemView {
    private ProgressBar loadingView;
    private View errorView;

    public NetImgRightItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_img_right_view;
    }

    @Override
    protected void initView() {
        // The parent is called first so its views are bound before the two extra ones.
        super.initView();
        loadingView = (ProgressBar) findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
    }

    @Override
    protected void updateView() {
        super.updateView();
        if (chatData == null || chatData.msgInfo == null) {
            return;
        }
        final MsgInfo msgInfo = chatData.msgInfo;
        int status = chatData.msgInfo.f_status;
        // INVISIBLE, rather than GONE, keeps each mark's space in the layout while it is hidden.
        loadingView.setVisibility(status == 1 ? View.VISIBLE : View.INVISIBLE);
        errorView.setVisibility(status == 2 ? View.VISIBLE : View.INVISIBLE);
        // The listener is cleared for every other status, so a row that was once in error stops
        // offering a resend after its status changes.
        setOnClickListener(status != 2 ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialogFragment dialog = new CustomDialogFragment();
                dialog.setTitleLayoutVisibility(View.GONE);
                dialog.setRightText(getResources().getString(R.string.chat_resend));
                dialog.setRightTextColor(R.color.r_btn_orange_orange);
                dialog.setMessageText(getResources().getString(R.string.chat_resend_ask));
                dialog.setRightClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The row's tag is the chat's role, set by the list.
                        if (getTag() instanceof Role && msgInfo.f_msgType == 0) {
                            ChatMsgHelper.resendRoleMsg(msgInfo, (Role) getTag());
                        } else if (msgInfo.f_msgType == 1) {
                            ChatMsgHelper.resendFriendMsg(msgInfo);
                        }
                    }
                });
                // The context is cast to FragmentActivity to reach its support fragment manager,
                // so the row has to sit inside such an activity.
                dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "send_img_again");
            }
        });
    }
}
