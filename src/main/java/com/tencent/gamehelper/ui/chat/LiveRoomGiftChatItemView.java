/*
 * Renders one live-room chat row for a gift message, shown as emoji-parsed text in a gift-styled
 * bubble. initView assigns the child views and compact sizes that updateView relies on. updateView
 * then binds chatData.msgInfo to the avatar, content text, sender info, colours and send-status
 * indicators. A failed message makes the row open a resend dialog that sends through
 * ChatMsgHelper.sendGiftMsg.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class LiveRoomGiftChatItemView extends ChatItemView {

    private TextView contentText;

    private CircleImageView avatar;
    private ProgressBar loading;
    private ImageView errorIcon;

    public LiveRoomGiftChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_liveroom_chat_view;
    }

    @Override
    protected void updateView() {
        if (chatData == null || chatData.msgInfo == null) {
            return;
        }

        final MsgInfo msg = chatData.msgInfo;
        ImageLoader.getInstance().displayImage(msg.f_fromRoleIcon+"", avatar, ImageOptions.displayOptions);

        // Emoji images are sized 23dp square, and appending an empty string gives EmojiParser a
        // non-null String even when the content field is null.
        int iconSize = ImageOptions.dpToPx(getContext(), 23);
        CharSequence ss = EmojiParser.parse(msg.f_content + "", msg.f_emojiLinks, iconSize,
                iconSize);
        contentText.setText(ss);
        // The message is stored as the text view's tag, and the inherited long-click listener is
        // attached to that view.
        contentText.setTag(msg);
        contentText.setOnLongClickListener(longClickListener);
        contentText.setBackgroundResource(R.drawable.chat_session_content_bg_white);

        // Rank 5 uses bindMsgInfo. Other ranks use bindMsgInfoDetail and then set the name to
        // white, so white is the final colour.
        if (msg.f_fromRoleRank == 5){//官方
            bindMsgInfo(msg);
        }else{
            bindMsgInfoDetail(msg);
            nameView.setTextColor(Color.WHITE);
        }

        // These are applied after the sender binding, so the row ends with the gift bubble and
        // this opaque ARGB text colour, replacing the white background set above.
        contentText.setBackgroundResource(R.drawable.liveroom_liwumsg_content_bg);
        contentText.setTextColor(0xfff9db0f);

        // Clears a resend listener left by an earlier call, so only a currently failed message
        // reacts to a row tap.
        setOnClickListener(null);
        // status: 0 sent, 1 sending, 2 failed
        if (msg.f_status == 0) {
            loading.setVisibility(View.GONE);
            errorIcon.setVisibility(View.GONE);
        } else if (msg.f_status == 1) {
            loading.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.GONE);
        } else if (msg.f_status == 2) {
            loading.setVisibility(View.GONE);
            errorIcon.setVisibility(View.VISIBLE);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CustomDialogFragment dialog = new CustomDialogFragment();
                    dialog.setTitleLayoutVisibility(View.GONE);
                    dialog.setRightText("重新发送");
                    dialog.setRightTextColor(R.color.r_btn_orange_orange);
                    dialog.setMessageText("是否重新发送该消息？");
                    dialog.setRightClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // This reads chatData.msgInfo when confirm is tapped, so it acts on
                            // whichever message the row holds at that moment. It sends only when
                            // this view's tag is a Role and that message's type is 0; otherwise
                            // the dialog just closes.
                            if (getTag() != null && getTag() instanceof Role
                                    && chatData.msgInfo.f_msgType == 0) {
                                ChatMsgHelper.sendGiftMsg(chatData.msgInfo);
                            }
                        }
                    });
                    dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                            "send_text_again");
                }
            });
        }
    }

    @Override
    protected void initView() {
        // Along with this class's own fields, this fills the inherited nameView, jobView,
        // levelView, userLevelView, onlineIcon, frameView and contentLayout from this layout. The
        // badge views are only resized.
        avatar = (CircleImageView) findViewById(R.id.chat_avatar);
        avatar.setBorderWidth(0);
        ImageView chat_avatar_decorate = (ImageView) this.findViewById(R.id.chat_avatar_decorate);
        ImageView online_device = (ImageView) this.findViewById(R.id.online_device);
        ImageView avatar_relationType = (ImageView) findViewById(R.id.avatar_relationType);
        ImageView avatar_teamType = (ImageView) findViewById(R.id.avatar_teamType);

        contentText = (TextView) findViewById(R.id.chat_text);
        nameView = (TextView) this.findViewById(R.id.chat_nickname);
        jobView = (TextView) this.findViewById(R.id.job);
        levelView = (TextView) this.findViewById(R.id.level);
        userLevelView = (TextView) this.findViewById(R.id.chat_user_level);

        onlineIcon = (ImageView) findViewById(R.id.online_device);
        frameView = (ImageView) findViewById(R.id.chat_avatar_decorate);

        contentLayout = (LinearLayout) findViewById(R.id.info_frame);

        loading = (ProgressBar) findViewById(R.id.loading);
        errorIcon = (ImageView) findViewById(R.id.error);

        nameView.setTextSize(12.6f);
        jobView.setTextSize(10f);
        levelView.setTextSize(10f);

        nameView.setTextColor(Color.WHITE);
        jobView.setTextColor(Color.WHITE);
        levelView.setTextColor(Color.WHITE);
        // Sets the avatar and its frame to 30dp, the online badge to 9dp, and the relation and
        // team badges to 12.75 by 9.75dp through dpToPx with the application context. Any
        // exception is caught and ignored, so views not yet assigned keep their sizes from the
        // layout.
        try {
            avatar.getLayoutParams().width = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 30);
            avatar.getLayoutParams().height = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 30);

            chat_avatar_decorate.getLayoutParams().width = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 30);
            chat_avatar_decorate.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            //在线状态
            online_device.getLayoutParams().width = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 9);
            online_device.getLayoutParams().height = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 9);

            avatar_relationType.getLayoutParams().width = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 12.75F);
            avatar_relationType.getLayoutParams().height = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 9.75F);

            avatar_teamType.getLayoutParams().width = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 12.75F);
            avatar_teamType.getLayoutParams().height = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 9.75F);
        } catch (Exception e) {
        }
    }
}
