/*
 * Binds an outgoing (right-side) text message: the avatar, emoji-parsed content, a send-state
 * indicator and the same role info and recruitment tail rules as incoming messages. A failed send
 * makes the whole item tappable to open a resend dialog. That dialog picks the resend route by
 * message type. Tapping the content five times within two seconds copies the sender's role details
 * to the clipboard.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class TextRightChatItemView extends ChatItemView {
    private ImageView avatarView;
    private TextView contentView;//内容
    private ProgressBar loadingView;//发送中
    private ImageView errorView;//发送失败
    private View tailFrame;
    private ImageView tailIcon;
    private TextView tailText;

    /**
     * Sliding window of the last five tap times, with the oldest at index 0; zeros mean no tap
     * yet.
     */
    private long []clickTimestamps = new long[5];

    public TextRightChatItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_text_right_view;
    }

    @Override
    protected void updateView() {
        if (chatData == null || chatData.msgInfo == null) {
            return;
        }

        // Resets the tail on every bind, so a tail from an earlier message does not stay when this
        // one has none.
        tailFrame.setVisibility(View.GONE);
        tailFrame.setOnClickListener(null);

        final MsgInfo msgInfo = chatData.msgInfo;
        ImageLoader.getInstance().displayImage(msgInfo.f_fromRoleIcon + "", avatarView, ImageOptions.displayOptions);
        int imageTextSize = ImageOptions.dipToPx(getContext(), 23);
        CharSequence content = EmojiParser.parse("" + msgInfo.f_content, msgInfo.f_emojiLinks, imageTextSize, imageTextSize);
        contentView.setText(content);
        contentView.setTag(msgInfo);

        contentView.setOnLongClickListener(longClickListener);
        contentView.setOnClickListener(contentClickListener);
        // Clears any resend listener from an earlier bind; only status 2 sets a new one below.
        setOnClickListener(null);

        // Status 1 shows the sending spinner and status 2 the failed icon; status 0 hides both.
        switch (msgInfo.f_status) {
            case 0:
                contentView.setBackgroundResource(R.drawable.chat_session_content_bg_blue);
                loadingView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                contentView.setBackgroundResource(R.drawable.chat_session_content_bg_blue);
                break;
            case 2:
                loadingView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                contentView.setBackgroundResource(R.drawable.chat_session_content_bg_blue);
                // The listener captures this bind's final msgInfo, so the dialog always resends
                // the message that was failed when it was set up.
                setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final CustomDialogFragment dialog = new CustomDialogFragment();
                        dialog.setTitleLayoutVisibility(View.GONE);
                        dialog.setRightText("重新发送");
                        dialog.setRightTextColor(R.color.r_btn_orange_orange);
                        dialog.setMessageText("是否重新发送该消息？");
                        dialog.setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // Role messages (type 0) resend only when the view tag holds a
                                // Role; type 1 goes the friend route and type 3 the official
                                // route. For any other case nothing is sent.
                                if (getTag() != null && getTag() instanceof Role
                                        && msgInfo.f_msgType == 0) {
                                    Role role = (Role) getTag();
                                    ChatMsgHelper.resendRoleMsg(msgInfo, role);
                                } else if (msgInfo.f_msgType == 1) {
                                    ChatMsgHelper.resendFriendMsg(msgInfo);
                                } else if (msgInfo.f_msgType == 3) {
                                    ChatMsgHelper.resendOfficialMsg(msgInfo);
                                }
                            }
                        });
                        // The cast requires the view's context to be a FragmentActivity to reach
                        // its fragment manager.
                        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "send_text_again");
                    }
                });
                break;
            default:
                break;
        }

        // Runs after the status switch, so the official rank-5 background replaces the blue bubble
        // set above.
        if (msgInfo.f_msgType == 0) {
            if (msgInfo.f_groupId == 0) {//大区消息隐藏名字昵称 职业 id
                hideExtras(contentView);
            } else if (msgInfo.f_fromRoleRank == 5) {
                bindMsgInfo(msgInfo);
                contentView.setBackgroundResource(R.drawable.officially_message_bg_right);
            } else {
                bindMsgInfoDetail(msgInfo);
            }
        } else {
            // Non-role messages drop the info area, zero the bubble margins and show the online
            // and gender icons instead.
            contentLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            contentView.setLayoutParams(layoutParams);
            onlineIcon.setVisibility(View.VISIBLE);
            setGenderIcon(msgInfo.f_sex);
        }

        // The recruitment tail is skipped when the friendship type is 13, and is shown only for a
        // positive f_btGroupId.
        if (roleFriendShip == null || roleFriendShip.f_type != 13) {
            if (chatData.msgInfo.f_btGroupId > 0) {
                tailFrame.setVisibility(View.VISIBLE);
                tailIcon.setImageResource(R.drawable.btn_black_pressed);
                tailText.setText("开黑招募中");
                //招募id
                tailFrame.setTag(chatData.msgInfo.f_btGroupId);
                tailFrame.setOnClickListener(openBlackChatListener);
            }
        }
    }

    @Override
    protected void initView() {
        avatarView = (ImageView) findViewById(R.id.chat_avatar);
        contentView = (TextView) findViewById(R.id.chat_text);
        loadingView = (ProgressBar) findViewById(R.id.loading);
        errorView = (ImageView) findViewById(R.id.error);
        // nameView, jobView, levelView and the other fields assigned here are inherited, and the
        // shared binding helpers use them.
        nameView = (TextView) findViewById(R.id.chat_nickname);
        jobView = (TextView) findViewById(R.id.job);
        levelView = (TextView) findViewById(R.id.level);
        userLevelView = (TextView) findViewById(R.id.chat_user_level);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        onlineIcon = (ImageView) findViewById(R.id.online_device);
        frameView = (ImageView) findViewById(R.id.chat_avatar_decorate);
        tailFrame = findViewById(R.id.tail_frame);
        tailIcon = (ImageView)findViewById(R.id.tail_icon);
        tailText = (TextView) findViewById(R.id.tail_text);
    }

    /**
     * Assigned in the constructor; used for the clipboard service and for showing the resend
     * dialog.
     */
    private Context context;
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //2秒点击5次，复制消息信息到剪切板
            System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
            clickTimestamps[clickTimestamps.length - 1] = System.currentTimeMillis();
            // Returns unless the fifth-most-recent tap is within the last 2000 ms; initial zeros
            // make the first four taps always return.
            if (clickTimestamps[0] < (System.currentTimeMillis() - 2000)) {
                return;
            }

            if (chatData == null) {
                return;
            }

            MsgInfo msgInfo = chatData.msgInfo;

            // Only role messages (f_msgType 0) carry the details copied here.
            if (msgInfo == null || msgInfo.f_msgType != 0) {
                return;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("ID：").append(msgInfo.f_fromRoleId).append("\n");
            builder.append("Name：").append(msgInfo.f_fromRoleName).append("\n");
            builder.append("Job：").append(msgInfo.f_fromRoleJob).append("\n");
            builder.append("Level：").append(msgInfo.f_stringFromRoleLevel).append("\n");
            builder.append("UserLevel：").append(msgInfo.f_userLevel).append("\n");
            builder.append("Desc：").append(msgInfo.f_fromRoleDesc);

            ClipboardManager manager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setText(builder.toString());
            // Zeroing the window means another copy needs five fresh taps.
            for (int i = 0; i < clickTimestamps.length; i++) {
                clickTimestamps[i] = 0;
            }
        }
    };
}
