/*
 * Renders a chat message that carries a shared link as a card with the sender's avatar, a title, a
 * summary and an icon, and opens the link on tap. updateView reads the bound chatData message. It
 * picks the bubble background and sender decoration from the message type, group id and sender
 * rank, then fills the card from the payload that ChatMsgHelper2 extracts. The static
 * openMessageLink is also used by LinkRightChatItemView. It routes a payload to a live video chat,
 * a web view or the information detail screen. updateView relies on the views that initView looks
 * up.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.webview.WebViewActivity;

import org.json.JSONObject;

public class LinkLeftChatItemView extends ChatItemView {

    /**
     * Kept so the click listener has a context for starting activities.
     */
    private Context context;
    private ImageView avatarView;
    private TextView shareTitleView;
    private TextView shareSummaryView;
    private ImageView shareIconView;
    private View linkView;
    /**
     * Reads the message back from the clicked view's tag, which updateView sets on linkView. A tag
     * of any other type leaves msgInfo null, and openMessageLink then returns without doing
     * anything.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MsgInfo msgInfo = null;
            if (v.getTag() instanceof MsgInfo) {
                msgInfo = (MsgInfo) v.getTag();
            }

            openMessageLink(context, msgInfo);
        }
    };

    /**
     * Does nothing when the context, the message, the parsed payload or its "url" is missing or
     * empty. A "GAME_CHAT_SCENES" scene opens a live video chat. Any other scene starts a web view
     * or the information detail screen, chosen by isRedirect.
     */
    public static void openMessageLink(Context context, MsgInfo msgInfo) {
        if (context == null || msgInfo == null) {
            return;
        }
        JSONObject object = ChatMsgHelper2.getMsgLinkPayload(msgInfo);
        if (object == null) {
            return;
        }

        boolean isRedirect = object.optBoolean("isRedirect");
        // A payload without a scene key gets "", which never equals the game scene, so it takes
        // the web or detail branch.
        String chatScenes = object.optString("KEY_CHAT_SCENES", "");
        String url = object.optString("url");
        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.equals(chatScenes, "GAME_CHAT_SCENES")) {
                Role role = AccountMgr.getInstance().getCurrentRole();
                // Without a current role a game-scene link does nothing; it does not fall back to
                // the web view.
                if (role != null) {
                    // optLong gives 0 for a missing contact key or group id.
                    long contact = object.optLong("KEY_CHAT_CONTACT_PRIMARY_KEY", 0);
                    long groupId = object.optLong("imageGroupId");
                    String groupOnlineNum = object.optString("groupOnlineNum");
                    Intent intent = new Intent();
                    intent.putExtra("KEY_SHARE_INFO_FROM_CHAT", true);
                    intent.putExtra("KEY_WEBVIEW_FROM_INFORMATION", true);
                    LiveChatFragment.startLiveVideoChat(context, intent, contact, groupId, role.f_roleId, groupOnlineNum);
                }
            } else {
                Intent intent;
                if (isRedirect) {
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("key_webview_title", context.getResources().getString(
                        com.tencent.gamehelper.dnf.R.string.information_detail_title));
                    intent.putExtra("summary", object.optString("summary"));
                    intent.putExtra("icon", object.optString("icon"));
                    intent.putExtra("infoId", JsonUtils.optValue(object, "infoId"));
                    intent.putExtra("title", object.optString("title"));
                    intent.putExtra("url", object.optString("url"));
                    GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                    // The game id is 0 when no current game is set.
                    intent.putExtra("game_ID", gameItem != null ? gameItem.f_gameId : 0);

                    // Only one URL key is set. roleSwitch is checked before noFunction, and a
                    // payload with neither flag gets "open_url". For example, roleSwitch true and
                    // noFunction true puts the url only under "key_open_url_with_role".
                    if (object.optBoolean("roleSwitch")) {
                        intent.putExtra("key_open_url_with_role", url);
                    } else if (object.optBoolean("noFunction")) {
                        intent.putExtra("KEY_OPEN_URL_WITHOUT_FUNCTION", url);
                        Role role = AccountMgr.getInstance().getCurrentRole();
                        if (role != null) {
                            // The role id is sent as a string built by concatenation, and only
                            // when a current role exists.
                            intent.putExtra("roleId", "" + role.f_roleId);
                        }
                    }else {
                        intent.putExtra("open_url", url);
                    }
                } else {
                    intent = new Intent(context, InformationDetailActivity.class);
                    // The detail screen gets the whole payload as JSON text, including fields this
                    // method does not read.
                    intent.putExtra("KEY_SHARE_INFO_CONFIG", object.toString());
                }
                // Both flags are added on either branch, the web view and the detail screen.
                intent.putExtra("KEY_SHARE_INFO_FROM_CHAT", true);
                intent.putExtra("KEY_WEBVIEW_FROM_INFORMATION", true);
                context.startActivity(intent);
            }

        }
    }

    public LinkLeftChatItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return com.tencent.gamehelper.dnf.R.layout.chat_link_left_view;
    }

    @Override
    protected void updateView() {
        // Returns without changing anything when no message is bound, so the row keeps what it
        // showed before.
        if (chatData == null || chatData.msgInfo == null) return;
        MsgInfo msgInfo = chatData.msgInfo;
        ImageLoader.getInstance().displayImage(msgInfo.f_fromRoleIcon + "", avatarView,
                    ImageOptions.avatarOptions);
        // The default bubble is set on every bind, so a row last bound to an official message does
        // not keep that background.
        linkView.setBackgroundResource(R.drawable.chat_link_left_bg);
        // For type 0, a group id of 0 hides the sender extras. With a group, rank 5 gets the plain
        // bind and the official background, and other ranks get the detailed bind and the standard
        // name color. Every other type hides the info frame, zeroes the link margins and shows the
        // online and gender icons.
        if (msgInfo.f_msgType == 0) {
            if (msgInfo.f_groupId == 0) {
                hideExtras(linkView);
            } else {
                if (msgInfo.f_fromRoleRank == 5) {
                    bindMsgInfo(msgInfo);
                    linkView.setBackgroundResource(R.drawable.officially_message_bg);
                } else {
                    bindMsgInfoDetail(msgInfo);
                    nameView.setTextColor(getResources().getColor(com.tencent.gamehelper.dnf.R.color.chat_name_color));
                }
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            // The cast assumes the link view's parent is a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linkView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            linkView.setLayoutParams(params);
            onlineIcon.setVisibility(View.VISIBLE);
            setGenderIcon(msgInfo.f_sex);
        }
        // If no payload can be read, the card text, icon, tag and listeners keep their earlier
        // values.
        JSONObject msgPayload = ChatMsgHelper2.getMsgLinkPayload(msgInfo);
        if (msgPayload != null) {
            String title = msgPayload.optString("title");
            shareTitleView.setText(title);
            String summary = msgPayload.optString("summary");
            // An empty summary falls back to the title, so the second line repeats it.
            if (TextUtils.isEmpty(summary)) {
                shareSummaryView.setText(title);
            } else {
                shareSummaryView.setText(summary);
            }
            String iconUrl = msgPayload.optString("icon");
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.getInstance().displayImage(iconUrl, shareIconView);
            } else {
                // The bundled share icon is used for payloads without an icon URL.
                shareIconView.setImageResource(com.tencent.gamehelper.dnf.R.drawable.app_share);
            }

            // clickListener reads this tag to learn which message to open.
            linkView.setTag(msgInfo);
            linkView.setOnLongClickListener(longClickListener);
            linkView.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void initView() {
        // nameView, jobView, levelView, userLevelView, contentLayout, onlineIcon and frameView are
        // not declared in this class. They are assigned here because updateView uses several of
        // them.
        avatarView = (ImageView) findViewById(com.tencent.gamehelper.dnf.R.id.chat_avatar);
        linkView = findViewById(com.tencent.gamehelper.dnf.R.id.chat_link_view);
        nameView = (TextView) findViewById(com.tencent.gamehelper.dnf.R.id.chat_nickname);
        jobView = (TextView) findViewById(com.tencent.gamehelper.dnf.R.id.job);
        levelView = (TextView) findViewById(com.tencent.gamehelper.dnf.R.id.level);
        userLevelView = (TextView) findViewById(com.tencent.gamehelper.dnf.R.id.chat_user_level);
        contentLayout = (LinearLayout) findViewById(com.tencent.gamehelper.dnf.R.id.info_frame);

        onlineIcon = (ImageView) findViewById(com.tencent.gamehelper.dnf.R.id.online_device);
        shareTitleView = (TextView) findViewById(com.tencent.gamehelper.dnf.R.id.share_tv_title);
        shareSummaryView = (TextView) findViewById(com.tencent.gamehelper.dnf.R.id.share_tv_sunmmary);
        shareIconView = (ImageView) findViewById(com.tencent.gamehelper.dnf.R.id.share_iv_icon);
        frameView = (ImageView) findViewById(com.tencent.gamehelper.dnf.R.id.chat_avatar_decorate);

    }
}
