/*
 * Shows an outgoing "distance" chat message, with the send-status indicators and a resend dialog.
 * updateView binds the icon and then adjusts it by status. Only status 0 keeps the icon's click
 * handler, which opens ChatDistanceActivity after a prepare step. Status 2 turns the whole row
 * into a resend prompt. The sender area follows the same group, official and private rules as the
 * other chat rows.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.distance.ChatDistanceActivity;
import com.tencent.gamehelper.utils.ImageOptions;

public class DistanceRightChatItemView extends ChatItemView {

	private ImageView avatarView;
	private ImageView contentIconView;
	private ProgressBar loadingView;
	private ImageView errorView;

	public DistanceRightChatItemView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.distance_chatlayout_right;
	}

	@Override
	protected void initView() {
		avatarView = (ImageView) findViewById(R.id.chat_avatar);
		contentIconView = (ImageView) findViewById(R.id.content_icon_text);
		loadingView = (ProgressBar) findViewById(R.id.loading);
		errorView = (ImageView) findViewById(R.id.error);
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
		// Only status-0 messages respond to icon taps; the listener also rechecks the status
		// before acting.
		if(msgInfo.f_status != 0){
			contentIconView.setOnClickListener(null);
		}
		// Drops a resend listener that a recycled row may still hold from an earlier failed
		// message.
		setOnClickListener(null);
		switch (msgInfo.f_status) {
		case 0:
			contentIconView.setImageResource(R.drawable.distance_message_right);
			loadingView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.INVISIBLE);
			contentIconView.setImageResource(R.drawable.distance_message_right);
			break;
		case 2:
			loadingView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.VISIBLE);
			contentIconView.setImageResource(R.drawable.distance_message_right);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Spannable content = new SpannableString("重新发送");
					// The span 0..4 covers all four characters of the button label, colouring it
					// red.
					content.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					new AlertDialog.Builder(getContext()).setMessage("是否重新发送该消息？")
							.setPositiveButton(content, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// A type-0 message is resent as a role message only when the
									// row's tag holds a Role. A type-1 message goes through the
									// friend path. Any other case only closes the dialog.
									if (DistanceRightChatItemView.this.getTag() != null
											&& DistanceRightChatItemView.this.getTag() instanceof Role
											&& msgInfo.f_msgType == 0) {
										ChatMsgHelper.resendRoleMsg(msgInfo,
												(Role) DistanceRightChatItemView.this.getTag());
									} else if (msgInfo.f_msgType == 1) {
										ChatMsgHelper.resendFriendMsg(msgInfo);
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			});
			break;
		}

		// 普通消息
		if (msgInfo.f_msgType == 0) {

			// Group id 0: no sender details, so the info frame and online icon are hidden.
			if (msgInfo.f_groupId == 0) {
				contentLayout.setVisibility(View.GONE);
				onlineIcon.setVisibility(View.GONE);
			} else if (msgInfo.f_fromRoleRank == 5) {
				// 官方账号
				bindMsgInfo(msgInfo);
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
		public void onClick(final View v) {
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
			// Rechecks the status at tap time, since the tagged message object may have changed
			// since binding.
			if (msg.f_status == 0) {
				ChatDistanceActivity.prepare(activity, new ChatDistanceActivity.DistanceSelectListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						// Prefers the role friendship and falls back to the app friendship when it
						// is null.
						ChatDistanceActivity.start(activity, msg,
								roleFriendShip == null ? appFriendShip : roleFriendShip);
					}
				});
			}
		}
	};
}
