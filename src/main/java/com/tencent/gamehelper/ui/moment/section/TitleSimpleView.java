/*
 * Header row of a feed item showing name, avatar, server line and a lock label. The constructor
 * inflates the layout, fills the @ViewId fields through ViewInjector and routes name and avatar
 * taps to onClick. bindSection subscribes to MSG_TEST and sets the lock label's visibility by page
 * type. bindItem fills the texts and the avatar, and it reads sectionData, so bindSection must run
 * first. A tap on the name or the avatar is handed to the page state's span with the current feed
 * item.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.msgcenter.MessageListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgSubscriber;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.CircleImageView;

/**
 * 标题视图
 * 包括姓名、头像、区服信息、锁定标签
 */
public class TitleSimpleView extends SectionView<FeedItem> implements View.OnClickListener, MessageListener {
    @ViewId(id = R.id.feed_title_name) private TextView nameText;
    @ViewId(id = R.id.feed_title_server) private TextView serverText;
    @ViewId(id = R.id.feed_title_lock) private TextView lockText;
    @ViewId(id = R.id.feed_title_avatar) private CircleImageView avatarView;
    private FeedPageState sectionData;
    private FeedItem feedItem;
    private MyImageLoader imageLoader = null;
    private MsgSubscriber msgCenter;

    public TitleSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.feed_title_simple_view, this, true);
        // Must run after inflation, since the annotated fields are looked up in the inflated
        // views, and before the listeners below are set on them.
        ViewInjector.from(this).inject();
        nameText.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        imageLoader = MyImageLoader.getLoader(context, MyImageLoader.Type.FREQUENT);
    }

    @Override
    public void bindSection(MsgListenerRegistry host, FeedPageState sectionData) {
        setupMsgCenter(host);
        this.sectionData = sectionData;

        // 根据页面类型决定是否显示锁定标签
        if (this.sectionData.pageType == 1) {
            lockText.setVisibility(VISIBLE);
        } else if (this.sectionData.pageType == 2) {
            lockText.setVisibility(GONE);
        } else if (this.sectionData.pageType == 3) {
            // On page type 3 the lock label shows only when the owner id equals the user id; page
            // types outside 1 to 5 leave its visibility unchanged.
            if (this.sectionData.ownerUserId == this.sectionData.userId) {
                lockText.setVisibility(VISIBLE);
            } else {
                lockText.setVisibility(GONE);
            }
        } else if (this.sectionData.pageType == 4) {
            lockText.setVisibility(GONE);
        } else if (this.sectionData.pageType == 5) {
            lockText.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void setupMsgCenter(MsgListenerRegistry msgCenter) {
        this.host = msgCenter;
        this.msgCenter = new MsgSubscriber(this.host);
        this.msgCenter.subscribe(MsgId.MSG_TEST, this);
    }

    @Override
    public void bindItem(FeedItem feedItem) {
        this.feedItem = feedItem;
        // The name shown comes from RemarkManager, keyed by user id, role id and the feed's own
        // name.
        String remarkName = RemarkManager.getInstance().getRemark(feedItem.f_userId, feedItem.f_roleId, feedItem.f_name);
        nameText.setText(remarkName);

        // Page type 5 puts the relation description in the lock slot; other pages show f_secret
        // there.
        if (sectionData.pageType == 5) {
            lockText.setText(feedItem.f_relDesc);
        } else {
            lockText.setText(feedItem.f_secret);
        }

        // The server line appears only when the feed's game id equals the page's game id.
        if (sectionData.gameId == this.feedItem.f_gameId){
            serverText.setText(feedItem.f_desc);
            serverText.setVisibility(VISIBLE);
        } else{
            // The text is cleared as well as hidden, so a reused view keeps no earlier item's
            // server text.
            serverText.setText("");
            serverText.setVisibility(GONE);
        }

        imageLoader.displayImage(feedItem.f_icon, avatarView, MyImageLoader.defaultOptions);
    }

    @Override
    public void onMessage(MsgId msgId, Object message) {
        switch (msgId) {

        }
    }

    @Override
    public void onClick(View view) {
        // The name and the avatar share this listener, so the view id tells which was tapped; both
        // lead to the same user action.
        switch (view.getId()) {
            case R.id.feed_title_name:
            case R.id.feed_title_avatar:
                this.sectionData.span.onUserClick(feedItem);
                break;

            default:
                break;
        }
    }
}
