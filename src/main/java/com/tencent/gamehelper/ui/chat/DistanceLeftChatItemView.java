/*
 * Shows an incoming "distance" chat message as a fixed icon, with the sender's avatar and details.
 * updateView binds the message to the icon's tag and sets the icon for this sender. Tapping the
 * icon checks that the tag holds a message and that the context is a BaseActivity. It then asks
 * ChatDistanceActivity to prepare, and on confirm starts that activity with the message and the
 * known friendship.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.distance.ChatDistanceActivity;
import com.tencent.gamehelper.utils.ImageOptions;

public class DistanceLeftChatItemView extends ChatItemView {

	private ImageView avatarView;
	private ImageView contentIconView;

	public DistanceLeftChatItemView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.distance_chatlayout_left;
	}

	@Override
	protected void initView() {
		avatarView = (ImageView) findViewById(R.id.chat_avatar);
		contentIconView = (ImageView) findViewById(R.id.content_icon_text);
		nameView = (TextView) findViewById(R.id.chat_nickname);
		jobView = (TextView) findViewById(R.id.job);
		levelView = (TextView) findViewById(R.id.level);
		userLevelView = (TextView) findViewById(R.id.chat_user_level);
		contentLayout = (LinearLayout) findViewById(R.id.info_frame);
		onlineIcon = (ImageView) findViewById(R.id.online_device);
		frameView = ((ImageView) findViewById(R.id.chat_avatar_decorate));
	}

	@Override
	protected void updateView() {
		if (chatData == null || chatData.msgInfo == null) {
			return;
		}
		final MsgInfo msgInfo = chatData.msgInfo;
		ImageLoader.getInstance().displayImage(msgInfo.f_fromRoleIcon + "", avatarView, ImageOptions.defaultOptions);
		contentIconView.setTag(msgInfo);
		contentIconView.setOnLongClickListener(longClickListener);
		contentIconView.setOnClickListener(contentClickListener);
		// Reset on every bind, so a recycled row doesn't keep the official icon from an earlier
		// message.
		contentIconView.setImageResource(R.drawable.distance_message_left);
		if (msgInfo.f_msgType == 0) {
			// Group id 0: the info frame and online icon are both hidden, since there are no group
			// sender details to show.
			if (msgInfo.f_groupId == 0) {
				contentLayout.setVisibility(View.GONE);
				onlineIcon.setVisibility(View.GONE);
			} else if (msgInfo.f_fromRoleRank == 5) {
				// 官方账号
				bindMsgInfo(msgInfo);
				// Set after the default icon, so official senders get their own icon.
				contentIconView.setImageResource(R.drawable.distance_message_left_offical);
			} else {
				// 普通接受消息
				bindMsgInfoDetail(msgInfo);
			}
		} else {
			// 私聊
			contentLayout.setVisibility(View.GONE);
			onlineIcon.setVisibility(View.VISIBLE);
			setGenderIcon(msgInfo.f_sex);
		}
	}

	private OnClickListener contentClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each guard ignores the tap when the view lacks a message tag or sits outside a
			// BaseActivity, which the next steps need.
			if (v == null) {
				return;
			}
			if (v.getTag() == null) {
				return;
			}
			if (!(v.getTag() instanceof MsgInfo)) {
				return;
			}
			if (!(v.getContext() instanceof BaseActivity)) {
				return;
			}

			final BaseActivity activity = (BaseActivity) v.getContext();
			final MsgInfo msg = (MsgInfo) v.getTag();
			ChatDistanceActivity.prepare(activity, new ChatDistanceActivity.DistanceSelectListener() {

				@Override
				public void onCancel() {
				}

				@Override
				public void onConfirm() {
					// Prefers the role friendship and falls back to the app friendship when it is
					// null.
					ChatDistanceActivity.start(activity, msg, roleFriendShip == null ? appFriendShip : roleFriendShip);
				}
			});
		}
	};
}
