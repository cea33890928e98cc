/*
 * Renders one live-room chat row for a dice message. initView looks up the child views and sets
 * the text sizes, white text and compact avatar badge sizes; updateView then binds
 * chatData.msgInfo to the avatar, the send-status indicators and the sender info, and starts the
 * dice animation. updateView uses the views that initView assigns, so it depends on initView
 * having run first. A failed message makes the whole row clickable, opening a confirm dialog that
 * resends by message type.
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
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class LiveRoomDiceChatItemView extends ChatItemView {

    /**
     * Context from the constructor, kept for the dice animation and for the resend dialog, which
     * casts it to FragmentActivity; that cast fails if the row was built with any other kind of
     * context.
     */
    private Context context;
    private CircleImageView avatar;
    private ProgressBar loading;
    private ImageView errorIcon;

    private View diceFrame;
    private ImageView diceImage;

    public LiveRoomDiceChatItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.liveroom_chat_dice_view;
    }

    @Override
    protected void updateView() {
        // Returns without touching any view when nothing is bound, so the row keeps whatever state
        // it last showed.
        if (chatData == null || chatData.msgInfo == null) {
            return;
        }

        final MsgInfo msg = chatData.msgInfo;
        // Appending an empty string passes the image loader a non-null String even when the icon
        // field is null.
        ImageLoader.getInstance().displayImage(msg.f_fromRoleIcon+"", avatar, ImageOptions.displayOptions);

        // The message is stored as the dice view's tag, and the inherited long-click listener is
        // attached to that same view.
        diceImage.setTag(msg);
        diceImage.setOnLongClickListener(longClickListener);

        // Clears any resend listener left by an earlier call, so a tap does nothing unless the
        // current message failed.
        setOnClickListener(null);
        // status: 0 sent, 1 sending, 2 failed
        switch (msg.f_status) {
            // Sent and sending hide indicators with INVISIBLE, which keeps their space; failed
            // hides the spinner with GONE. For example, f_status 2 hides the spinner, shows the
            // error icon and makes the row open the resend dialog. Any other status leaves both
            // indicators as they were.
            case 0:
                loading.setVisibility(View.INVISIBLE);
                errorIcon.setVisibility(View.INVISIBLE);
                break;
            case 1:
                loading.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.INVISIBLE);
                break;
            case 2:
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
                                // Resends the captured msg, not whatever the row shows at tap time.
                                // Type 0 resends only when this view's tag is a Role; types 1 and 3
                                // need no role; other types just close the dialog.
                                if (getTag() != null && getTag() instanceof Role
                                        && msg.f_msgType == 0) {
                                    ChatMsgHelper.resendRoleMsg(msg,
                                            (Role) getTag());
                                } else if (msg.f_msgType == 1) {
                                    ChatMsgHelper.resendFriendMsg(msg);
                                } else if (msg.f_msgType == 3) {
                                    ChatMsgHelper.resendOfficialMsg(msg);
                                }
                            }
                        });
                        dialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                                "send_text_again");
                    }
                });
                break;
            default:
                break;
        }

        // Every rank other than 5 goes through bindMsgInfoDetail, and the name is set to white
        // after that call so white is the final colour whatever the call set.
        if (msg.f_fromRoleRank == 5){//官方
            bindMsgInfo(msg);
        }else{
            bindMsgInfoDetail(msg);
            nameView.setTextColor(Color.WHITE);
        }

        // Removes the dice frame's background on each bind, before the animation starts.
        diceFrame.setBackgroundDrawable(null);

        // Runs last, after the status and sender views are set, and hands the message and the dice
        // image to DiceLeftItemView's animation.
        DiceLeftItemView.playDiceAnimation(context, msg, diceImage);
    }

    @Override
    protected void initView() {
        // Along with this class's own fields, this fills the inherited nameView, jobView,
        // levelView, userLevelView, contentLayout, onlineIcon and frameView from this layout. The
        // badge views are only resized here and are not kept in fields.
        avatar = (CircleImageView) findViewById(R.id.chat_avatar);
        avatar.setBorderWidth(0);
        ImageView chat_avatar_decorate = (ImageView) this.findViewById(R.id.chat_avatar_decorate);
        ImageView online_device = (ImageView) this.findViewById(R.id.online_device);
        ImageView avatar_relationType = (ImageView) findViewById(R.id.avatar_relationType);
        ImageView avatar_teamType = (ImageView) findViewById(R.id.avatar_teamType);

        diceFrame = findViewById(R.id.dice_frame);
        diceImage = (ImageView) findViewById(R.id.chat_dice);
        loading = (ProgressBar) findViewById(R.id.loading);
        errorIcon = (ImageView) findViewById(R.id.error);
        nameView = (TextView) this.findViewById(R.id.chat_nickname);
        jobView = (TextView) this.findViewById(R.id.job);
        levelView = (TextView) this.findViewById(R.id.level);
        userLevelView = (TextView) this.findViewById(R.id.chat_user_level);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);

        onlineIcon = (ImageView) findViewById(R.id.online_device);
        frameView = (ImageView) findViewById(R.id.chat_avatar_decorate);

        nameView.setTextSize(12.6f);
        jobView.setTextSize(10f);
        levelView.setTextSize(10f);

        nameView.setTextColor(Color.WHITE);
        jobView.setTextColor(Color.WHITE);
        levelView.setTextColor(Color.WHITE);
        // Sets the avatar and its frame to 30dp, the online badge to 9dp, and the relation and
        // team badges to 12.75 by 9.75dp, each converted with dpToPx using the application
        // context. Any exception in the block is caught and ignored, so views not yet assigned
        // keep their sizes from the layout.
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
