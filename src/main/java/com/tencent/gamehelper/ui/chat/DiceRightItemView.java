/*
 * Renders an outgoing dice message, adding a send-status indicator and a resend dialog. updateView
 * sets the avatar, the sender area and the click handlers. It then lets the message status choose
 * between the spinner, the error icon and a whole-row resend click. Finally it delegates the dice
 * roll to the left-hand view's shared playDiceAnimation, so both sides mark and store the played
 * flag the same way. A five-tap handler copies sender details to the clipboard.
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
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class DiceRightItemView extends ChatItemView {
	private ImageView avatarView;
	private ProgressBar loadingView;
	private ImageView errorView;
	private ImageView diceView;
	private Context context;

	public DiceRightItemView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.chat_dice_right_view;
	}

	@Override
	protected void updateView() {
		if (chatData == null || chatData.msgInfo == null) {
			return;
		}
		final MsgInfo msgInfo = chatData.msgInfo;
		ImageLoader.getInstance().displayImage(msgInfo.f_fromRoleIcon + "",
				avatarView, ImageOptions.defaultOptions);
		diceView.setTag(msgInfo);
		diceView.setOnLongClickListener(longClickListener);

        diceView.setOnClickListener(copyInfoListener);

		// Clears any resend listener left from an earlier failed message shown in this recycled
		// row; only status 2 sets a new one.
		setOnClickListener(null);
		// Status 0 hides both indicators, status 1 shows the spinner, and status 2 shows the error
		// icon and makes the row tappable to resend.
		switch (msgInfo.f_status) {
		case 0:
			loadingView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.INVISIBLE);
			break;
		case 2:
			loadingView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.VISIBLE);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomDialogFragment dialog = new CustomDialogFragment();
					// 8 is View.GONE, which hides the dialog's title area.
					dialog.setTitleLayoutVisibility(8);
					dialog.setRightText("重新发送");
					dialog.setRightTextColor(R.color.r_btn_orange_orange);
					dialog.setMessageText("是否重新发送该消息？");
					dialog.setRightClickListener(new OnClickListener() {
						@Override
						public void onClick(View inView) {
							dialog.dismiss();
							// Which resend path runs depends on the message type. Type 0 also
							// needs the row's tag to be a Role, which is passed along as the
							// sender. Type 1 goes through the friend path and type 3 through the
							// official path. Any other combination only closes the dialog.
							if (DiceRightItemView.this.getTag() != null
									&& DiceRightItemView.this.getTag() instanceof Role
									&& msgInfo.f_msgType == 0) {
								ChatMsgHelper.resendRoleMsg(msgInfo,
										(Role) DiceRightItemView.this.getTag());
							} else if (msgInfo.f_msgType == 1) {
								ChatMsgHelper.resendFriendMsg(msgInfo);
							} else if(msgInfo.f_msgType == 3){
								ChatMsgHelper.resendOfficialMsg(msgInfo);
							}
		                }
					});
					// The view's context must be a FragmentActivity for the dialog to be shown.
					dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "send_text_again");
				}
			});
			break;
		}

		// 普通消息
		if (msgInfo.f_msgType == 0) {

			if (msgInfo.f_groupId == 0) {
				hideExtras(diceView);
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
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) diceView
					.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			diceView.setLayoutParams(lp);
			onlineIcon.setVisibility(View.VISIBLE);
			setGenderIcon(msgInfo.f_sex);
		}
		DiceLeftItemView.playDiceAnimation(context, msgInfo, diceView);
	}

	@Override
	protected void initView() {
		avatarView = (ImageView) findViewById(R.id.chat_avatar);
		diceView = (ImageView) findViewById(R.id.chat_dice);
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

    /**
     * Last five tap times, oldest first; a zero slot means no tap has landed there yet.
     */
    private long[] clickTimes = new long[5];

    // 2秒内连续点击5次，复制发送者信息到剪贴板
    private View.OnClickListener copyInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = System.currentTimeMillis();

            // Passes once the fifth tap lands within 2000 ms of the first, e.g. a first tap at 500
            // and a fifth at 2300.
            if (clickTimes[0] >= (System.currentTimeMillis() - 2000) && chatData != null) {
                MsgInfo msgInfo = chatData.msgInfo;
                if (msgInfo != null && msgInfo.f_msgType == 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("ID：").append(msgInfo.f_fromRoleId).append("\n");
                    builder.append("Name：").append(msgInfo.f_fromRoleName).append("\n");
                    builder.append("Job：").append(msgInfo.f_fromRoleJob).append("\n");
                    builder.append("Level：").append(msgInfo.f_stringFromRoleLevel).append("\n");
                    builder.append("UserLevel：").append(msgInfo.f_userLevel).append("\n");
                    builder.append("Desc：").append(msgInfo.f_fromRoleDesc);

                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(builder.toString());

                    // Resetting means the next copy again needs five new taps.
                    for (int i = 0; i < clickTimes.length; i++) {
                        clickTimes[i] = 0;
                    }
                }
            }
        }
    };
}
