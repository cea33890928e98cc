/*
 * Shows a received picture message with the sender's avatar, the picture and a header. updateView
 * reads the picture's location from the message's link payload through imageUri, which subclasses
 * override to point at a local file. It hands both images to the shared ImageLoader. The picture
 * view carries the message as its tag, next to the inherited long-press listener.
 * NetImgRightItemView reuses this binding through initView and adds the send state.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.utils.ImageOptions;

import org.json.JSONObject;

/**
 * A picture someone sent, loaded from the address in its payload ("url").
 */
public class NetImgLeftItemView extends ChatItemView {
    protected ImageView avatarView;
    protected ImageView imageView;

    public NetImgLeftItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_img_left_view;
    }

    @Override
    protected void initView() {
        // This also fills the inherited header fields so the base class helpers can bind them. A
        // subclass layout needs the same ids for them to be found.
        avatarView = (ImageView) findViewById(R.id.chat_avatar);
        imageView = (ImageView) findViewById(R.id.chat_img);
        nameView = (TextView) findViewById(R.id.chat_nickname);
        jobView = (TextView) findViewById(R.id.job);
        levelView = (TextView) findViewById(R.id.level);
        userLevelView = (TextView) findViewById(R.id.chat_user_level);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        onlineIcon = (ImageView) findViewById(R.id.online_device);
        frameView = (ImageView) findViewById(R.id.chat_avatar_decorate);
    }

    /** Where the picture is: the payload's "url". */
    protected String imageUri(JSONObject payload) {
        return payload.optString("url");
    }

    @Override
    protected void updateView() {
        if (chatData == null || chatData.msgInfo == null) {
            return;
        }
        MsgInfo msgInfo = chatData.msgInfo;
        // Appending "" turns a null icon into the text "null" rather than passing null.
        ImageLoader.getInstance().displayImage(msgInfo.f_fromRoleIcon + "", avatarView, ImageOptions.avatarOptions);
        JSONObject payload = ChatMsgHelper2.getMsgLinkPayload(msgInfo);
        // With no payload, imageUri is not called and an empty uri is passed instead.
        ImageLoader.getInstance().displayImage(payload == null ? "" : imageUri(payload), imageView, ImageOptions.defaultOptions);
        // The message rides on the view's tag, so the long-press listener that receives this view
        // can reach it.
        imageView.setTag(msgInfo);
        imageView.setOnLongClickListener(longClickListener);
        // The same header rules as a text bubble.
        if (msgInfo.f_msgType == 0) {
            if (msgInfo.f_groupId == 0) {
                hideExtras(imageView);
            } else if (msgInfo.f_fromRoleRank == 5) {
                bindMsgInfo(msgInfo);
            } else {
                bindMsgInfoDetail(msgInfo);
            }
        } else {
            // Outside game chats (f_msgType other than 0), the game header is hidden and the
            // online icon and gender are shown instead.
            contentLayout.setVisibility(View.GONE);
            onlineIcon.setVisibility(View.VISIBLE);
            setGenderIcon(msgInfo.f_sex);
        }
    }
}
