/*
 * Renders a chat message that carries a shared link as a card, like LinkLeftChatItemView, and adds
 * a send status indicator with a resend prompt. updateView picks the bubble background and sender
 * decoration and fills the card from the ChatMsgHelper2 payload. It wires a tap on the card to the
 * shared LinkLeftChatItemView.openMessageLink. It then shows a spinner or an error icon from the
 * message status. On the error status, tapping the row opens a dialog whose confirm button resends
 * through ChatMsgHelper, chosen by message type. initView keeps the layout's own link background
 * so each bind can restore it.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CustomDialogFragment;

import org.json.JSONObject;

public class LinkRightChatItemView extends ChatItemView {

    /**
     * Used by the card click and as the FragmentActivity that shows the resend dialog.
     */
    private Context context;
    private ImageView avatarView;
    private ProgressBar progressBar;
    private ImageView errorView;
    private TextView shareTitleView;
    private TextView shareSummaryView;
    private ImageView shareIconView;
    private View linkView;
    /**
     * Taken from the inflated layout in initView, so updateView can restore it after an
     * official-message bind replaced it.
     */
    private Drawable defaultLinkBackground;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MsgInfo msgInfo = null;
            if (v.getTag() instanceof MsgInfo) {
                msgInfo = (MsgInfo) v.getTag();
            }

            LinkLeftChatItemView.openMessageLink(context, msgInfo);
        }
    };

    public LinkRightChatItemView(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.chat_link_right_view;
    }

    @Override
    protected void updateView() {
        if (chatData == null || chatData.msgInfo == null) {
            return;
        }

        final MsgInfo msgInfo = chatData.msgInfo;
        // The avatar URL is built by concatenating the sender icon field onto an empty string.
        ImageLoader.getInstance().displayImage(msgInfo.f_fromRoleIcon + "", avatarView,
                ImageOptions.avatarOptions);
        // Restored first on every bind, before an official sender may swap in its own background.
        linkView.setBackgroundDrawable(defaultLinkBackground);
        if (msgInfo.f_msgType == 0) {
            if (msgInfo.f_groupId == 0) {
                hideExtras(linkView);
            } else {
                // Rank 5 gets the plain bind and the right-side official background. Other ranks
                // keep the default bubble.
                if (msgInfo.f_fromRoleRank == 5) {
                    bindMsgInfo(msgInfo);
                    linkView.setBackgroundResource(R.drawable.officially_message_bg_right);
                } else {
                    bindMsgInfoDetail(msgInfo);
                }
            }
        } else {
            // Every non-zero type hides the info frame, zeroes the link margins and shows the
            // online and gender icons.
            contentLayout.setVisibility(View.GONE);
            // The cast assumes the link view's parent is a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linkView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            linkView.setLayoutParams(params);
            onlineIcon.setVisibility(View.VISIBLE);
            setGenderIcon(msgInfo.f_sex);
        }

        JSONObject msgPayload = ChatMsgHelper2.getMsgLinkPayload(msgInfo);
        if (msgPayload != null) {
            String title = msgPayload.optString("title");
            shareTitleView.setText(title);
            String summary = msgPayload.optString("summary");
            // An empty summary falls back to the title.
            if (TextUtils.isEmpty(summary)) {
                shareSummaryView.setText(title);
            } else {
                shareSummaryView.setText(summary);
            }
            String iconUrl = msgPayload.optString("icon");
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.getInstance().displayImage(iconUrl, shareIconView);
            } else {
                shareIconView.setImageResource(R.drawable.app_share);
            }

            linkView.setTag(msgInfo);
            linkView.setOnLongClickListener(longClickListener);
            linkView.setOnClickListener(clickListener);
            // Clears a resend listener that an earlier bind may have put on the row. An error
            // status below sets a new one.
            setOnClickListener(null);
        }

        // the send status decides whether the progress or the error icon shows
        switch (msgInfo.f_status) {
            // 0 hides both indicators, 1 shows only the spinner, and 2 shows only the error icon
            // and arms the resend prompt. Any other status leaves both indicators as the previous
            // bind left them.
            case 0: {
                progressBar.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
            }
            break;
            case 1: {
                progressBar.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
            }
            break;
            case 2: {
                progressBar.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                // The listener keeps the message from this bind because msgInfo is final. A later
                // bind with status 2 replaces the listener.
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
                        dialogFragment.setTitleLayoutVisibility(View.GONE);
                        dialogFragment.setRightText("重新发送");
                        dialogFragment.setRightTextColor(R.color.r_btn_orange_orange);
                        dialogFragment.setMessageText("是否重新发送该消息？");
                        dialogFragment.setRightClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogFragment.dismiss();
                                // The message bound when this listener was set is the one
                                // resent. Type 0 resends only when
                                // the row's tag is a Role. Types 1 and 3 have their own paths, and
                                // any other type is not resent.
                                if (LinkRightChatItemView.this.getTag() != null && LinkRightChatItemView.this.getTag() instanceof Role && msgInfo.f_msgType == 0) {
                                    ChatMsgHelper.resendRoleMsg(msgInfo, (Role) LinkRightChatItemView.this.getTag());
                                } else if (msgInfo.f_msgType == 1) {
                                    ChatMsgHelper.resendFriendMsg(msgInfo);
                                } else if (msgInfo.f_msgType == 3) {
                                    ChatMsgHelper.resendOfficialMsg(msgInfo);
                                }
                            }
                        });
                        // The cast requires the constructor's context to be a FragmentActivity.
                        // The dialog is shown through that activity's support fragment manager.
                        dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "send_link_again");
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        avatarView = (ImageView) findViewById(R.id.chat_avatar);
        linkView = findViewById(R.id.chat_link_view);
        // Read right after lookup, before any bind changes the background, so it holds the
        // layout's original drawable.
        defaultLinkBackground = linkView.getBackground();
        progressBar = (ProgressBar) findViewById(R.id.loading);
        errorView = (ImageView) findViewById(R.id.error);
        shareTitleView = (TextView) findViewById(R.id.share_tv_title);
        shareSummaryView = (TextView) findViewById(R.id.share_tv_sunmmary);
        shareIconView = (ImageView) findViewById(R.id.share_iv_icon);
        // nameView, jobView, levelView, userLevelView, contentLayout, onlineIcon and frameView are
        // not declared in this class. They are assigned here because updateView uses several of
        // them.
        nameView = (TextView) findViewById(R.id.chat_nickname);
        jobView = (TextView) findViewById(R.id.job);
        levelView = (TextView) findViewById(R.id.level);
        userLevelView = (TextView) findViewById(R.id.chat_user_level);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        onlineIcon = (ImageView) findViewById(R.id.online_device);
        frameView = (ImageView) findViewById(R.id.chat_avatar_decorate);
    }
}
