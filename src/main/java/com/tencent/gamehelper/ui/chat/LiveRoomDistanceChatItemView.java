/*
 * Renders one live-room chat row for a distance message, shown as an icon instead of text.
 * initView fills the child views and compact sizes; updateView binds chatData.msgInfo by loading
 * the avatar, choosing the icon by official rank and sender, and setting the send-status
 * indicators. Tapping the icon goes through contentClickListener, which reads the message back
 * from the icon's tag and opens ChatDistanceActivity once ChatDistanceActivity.prepare confirms. A
 * failed message makes the row itself open a resend dialog.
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
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.distance.ChatDistanceActivity;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class LiveRoomDistanceChatItemView extends ChatItemView {

    private CircleImageView avatar;
    private ImageView contentIcon;
    private ProgressBar loading;
    private ImageView errorIcon;

    public LiveRoomDistanceChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_liveroom_distance_chat_view;
    }

    @Override
    protected void initView() {
        // Along with the fields declared here, this fills the inherited nameView, jobView,
        // levelView, userLevelView, contentLayout, onlineIcon and frameView from this layout. The
        // badge views are only resized and are not kept in fields.
        avatar = (CircleImageView) findViewById(R.id.chat_avatar);
        avatar.setBorderWidth(0);
        ImageView chat_avatar_decorate = (ImageView) this.findViewById(R.id.chat_avatar_decorate);
        ImageView online_device = (ImageView) this.findViewById(R.id.online_device);
        ImageView avatar_relationType = (ImageView) findViewById(R.id.avatar_relationType);
        ImageView avatar_teamType = (ImageView) findViewById(R.id.avatar_teamType);

        contentIcon = (ImageView) findViewById(R.id.content_icon_text);
        nameView = (TextView) this.findViewById(R.id.chat_nickname);
        jobView = (TextView) this.findViewById(R.id.job);
        levelView = (TextView) this.findViewById(R.id.level);
        userLevelView = (TextView) this.findViewById(R.id.chat_user_level);

        nameView.setTextSize(12.6f);
        jobView.setTextSize(10f);
        levelView.setTextSize(10f);

        contentLayout = (LinearLayout) findViewById(R.id.info_frame);

        onlineIcon = (ImageView) findViewById(R.id.online_device);
        frameView = (ImageView) findViewById(R.id.chat_avatar_decorate);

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
        // exception in the block is caught and ignored, so views not yet assigned keep their
        // layout sizes.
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

    @Override
    protected void updateView() {
        // Returns without changing any view when no message is bound.
        if (chatData == null || chatData.msgInfo == null) {
            return;
        }

        final MsgInfo msg = chatData.msgInfo;
        ImageLoader.getInstance().displayImage(msg.f_fromRoleIcon+"", avatar, ImageOptions.displayOptions);


        // contentClickListener reads this tag back on a tap, and the inherited long-click listener
        // is attached to the same icon.
        contentIcon.setTag(msg);
        contentIcon.setOnLongClickListener(longClickListener);
        contentIcon.setOnClickListener(contentClickListener);
        contentIcon.setImageResource(R.drawable.liveroom_distance);

        // Rank 5 rows get the official icon. Other rows get the own-distance icon when
        // chatData.fromSelf is true and the plain icon otherwise, and their name is set to white
        // after bindMsgInfoDetail so white is the final colour.
        if (msg.f_fromRoleRank == 5){//官方
            bindMsgInfo(msg);
            contentIcon.setImageResource(R.drawable.liveroom_official_distance);
        }else{
            bindMsgInfoDetail(msg);
            nameView.setTextColor(Color.WHITE);
            if (chatData.fromSelf) {
                contentIcon.setImageResource(R.drawable.liveroom_mydistance);
            } else {
                contentIcon.setImageResource(R.drawable.liveroom_distance);
            }
        }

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
                            // Only type 0 messages with a Role tag on this view are resent, the
                            // message bound when this listener was set; other types just close
                            // the dialog.
                            if (getTag() != null && getTag() instanceof Role
                                    && msg.f_msgType == 0) {
                                ChatMsgHelper.resendRoleMsg(msg, (Role) getTag());
                            }
                        }
                    });
                    // The view's context must be a FragmentActivity for this cast; the dialog is
                    // added under the tag send_text_again.
                    dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                            "send_text_again");
                }
            });
        }
    }

    /**
     * The guard ignores a tap on a view with no MsgInfo tag, or whose context is not a
     * BaseActivity, so the two casts below cannot fail. Because the listener is a field, the same
     * instance is reused on every bind of this row.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null || v.getTag() == null || !(v.getTag() instanceof MsgInfo)
                    || !(v.getContext() instanceof BaseActivity)) {
                return;
            }
            final BaseActivity activity = (BaseActivity) v.getContext();
            final MsgInfo msg = (MsgInfo) v.getTag();
            // prepare receives a callback. Only onConfirm opens ChatDistanceActivity with the
            // tapped message, passing roleFriendShip, or appFriendShip when roleFriendShip is
            // null, read at the time confirm fires. Cancel does nothing.
            ChatDistanceActivity.prepare(activity, new ChatDistanceActivity.DistanceSelectListener() {
                @Override
                public void onConfirm() {
                    ChatDistanceActivity.start(activity, msg,
                            roleFriendShip == null ? appFriendShip : roleFriendShip);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    };
}
