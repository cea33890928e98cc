/*
 * Renders an incoming dice message in chat and plays its roll once. updateView fills the avatar
 * and the sender area, then hands the dice image to playDiceAnimation. That method loops the
 * rolling animation for three seconds, shows the rolled face, and writes an "isPlayed" flag back
 * into the message's stored link JSON. A later bind of the same message then shows the face
 * straight away. A separate click handler copies the sender's details to the clipboard after five
 * quick taps.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.utils.ImageOptions;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiceLeftItemView extends ChatItemView {
	private ImageView avatarView;
	private ImageView diceView;
	private Context context;

	public DiceLeftItemView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.chat_dice_left_view;
	}

	@Override
	protected void updateView() {
		// A row can be bound before its message is set, so a missing message leaves the previous
		// content in place.
		if (chatData == null || chatData.msgInfo == null) {
			return;
		}
		final MsgInfo msgInfo = chatData.msgInfo;
		ImageLoader.getInstance().displayImage(msgInfo.f_fromRoleIcon + "",
				avatarView, ImageOptions.defaultOptions);
		// The plain tag carries the message for the shared long-click listener; playDiceAnimation
		// uses a keyed tag, so the two do not overwrite each other.
		diceView.setTag(msgInfo);
		diceView.setOnLongClickListener(longClickListener);

        diceView.setOnClickListener(copyInfoListener);

		// 普通消息
		if (msgInfo.f_msgType == 0) {

			if (msgInfo.f_groupId == 0) {
				// A message with group id 0 has no sender details to show.
				hideExtras(diceView);
			} else if (msgInfo.f_fromRoleRank == 5) {
				// 官方账号
				bindMsgInfo(msgInfo);
			} else {
				// 普通接受消息
				bindMsgInfoDetail(msgInfo);
				// Set after bindMsgInfoDetail, so this colour is the one that stays for ordinary
				// group members.
				nameView.setTextColor(getResources().getColor(
						R.color.chat_name_color));
			}
		} else {
			// 私聊
			contentLayout.setVisibility(View.GONE);
			// In private chat the info frame is hidden, so the dice's margins are cleared to keep
			// it aligned with the avatar.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) diceView
					.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			diceView.setLayoutParams(lp);
			onlineIcon.setVisibility(View.VISIBLE);
			setGenderIcon(msgInfo.f_sex);
		}
		playDiceAnimation(context, msgInfo, diceView);
	}

	@Override
	protected void initView() {
		avatarView = (ImageView) findViewById(R.id.chat_avatar);
		diceView = (ImageView) findViewById(R.id.chat_dice);
		nameView = (TextView) findViewById(R.id.chat_nickname);
		jobView = (TextView) findViewById(R.id.job);
		levelView = (TextView) findViewById(R.id.level);
		userLevelView = (TextView) findViewById(R.id.chat_user_level);
		contentLayout = (LinearLayout) findViewById(R.id.info_frame);
		onlineIcon = (ImageView) findViewById(R.id.online_device);
		frameView = ((ImageView) findViewById(R.id.chat_avatar_decorate));
	}

    /**
     * Holds the times of the last five taps, oldest first; a zero means that slot has had no tap
     * yet.
     */
    private long[] clickTimes = new long[5];

    // 2秒内连续点击5次，复制发送者信息到剪贴板
    private View.OnClickListener copyInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shifts the window left by one, dropping the oldest tap so the newest fits in the
            // last slot.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = System.currentTimeMillis();

            // The oldest of five taps must be at most 2000 ms old. Taps at 1000, 1400, 1800, 2200
            // and 2600 pass, since 1000 >= 2600 - 2000. Before the fifth tap, slot 0 still holds 0
            // and the check fails.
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

                    // Clearing the window makes the next copy need five fresh taps.
                    for (int i = 0; i < clickTimes.length; i++) {
                        clickTimes[i] = 0;
                    }
                }
            }
        }
    };


	/**
	 * Static so the right-hand dice view can reuse it with its own image view. It must run on the
	 * UI thread, because it touches the view and posts a delayed task to it.
	 */
	public static void playDiceAnimation(final Context context,
			final MsgInfo msgInfo, final ImageView diceImage) {
		// The delayed task compares this keyed tag against its own message, to tell whether the
		// recycled view still shows that message.
		diceImage.setTag(R.id.chat_dice, msgInfo);
		// Clears the face and the background first, so a reused view never shows a previous
		// message's dice or animation.
		diceImage.setImageResource(0);
		diceImage.setBackgroundResource(0);
		final JSONObject payload = ChatMsgHelper2.getMsgLinkPayload(msgInfo);
		if (payload != null) {
			// The "dice" + value name picks the face drawable; a missing value reads as 0.
			// getIdentifier returns 0 when no such drawable exists, which is why the later checks
			// test for a value above 0.
			int diceValue = payload.optInt("diceValue");
			final int diceResId = context.getResources().getIdentifier(
					"dice" + diceValue, "drawable", context.getPackageName());
			if (!payload.optBoolean("isPlayed")) {
				diceImage.setBackgroundResource(R.drawable.anim_dice);
				final AnimationDrawable animation = (AnimationDrawable) diceImage
						.getBackground();
				// The animation loops until the delayed task stops it, not just once.
				animation.setOneShot(false);
				animation.start();
				diceImage.postDelayed(new Runnable() {
					@Override
					public void run() {
						animation.stop();
						// A view rebound to another message meanwhile keeps that message's face.
						if (diceResId > 0 && diceImage.getTag(R.id.chat_dice) == msgInfo) {
							diceImage.setImageResource(diceResId);
						}
						try {
							// Marks the roll as played so the next bind shows the face without
							// animating. The first entry of the link array must itself be an
							// array, whose slot 3 holds the payload string. Any parse or storage
							// error is caught, and the message stays unsaved.
							payload.put("isPlayed", true);
							JSONArray links = new JSONArray(
									msgInfo.f_emojiLinks);
							JSONArray link = links.optJSONArray(0);
							link.put(3, payload.toString());
							msgInfo.f_emojiLinks = links.toString();
							// Messages with a server id are updated by that id; others, not yet
							// acknowledged by the server, are updated by their local message id.
							if (msgInfo.f_svrId > 0) {
								MsgStorage.getInstance().update(msgInfo);
							} else {
								MsgStorage.getInstance().updateByMsgId(msgInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 3000);
			} else if (diceResId > 0) {
				// Already played: the face is shown at once, with no animation.
				diceImage.setImageResource(diceResId);
			}
		}
	}
}
