/*
 * Lays out one moment row from fixed title, attach and comment sections plus a content section
 * that is swapped for each bound feed. setPageState connects the fixed sections to the row's
 * shared MsgListenerRegistry and page state. bindFeed then replaces the content section with the
 * type matching feed.contentForm, places it just after the title and binds every section to the
 * feed. updateFeed rebinds only the likes and comments sections.
 */
package com.tencent.gamehelper.ui.moment.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.model.ButtonForm;
import com.tencent.gamehelper.ui.moment.model.FeedContentInfo;
import com.tencent.gamehelper.ui.moment.model.FeedImageInfo;
import com.tencent.gamehelper.ui.moment.model.LinkForm;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;
import com.tencent.gamehelper.ui.moment.section.AttachSimpleView;
import com.tencent.gamehelper.ui.moment.section.CommentSimpleView;
import com.tencent.gamehelper.ui.moment.section.ContentButtonView;
import com.tencent.gamehelper.ui.moment.section.ContentLinkView;
import com.tencent.gamehelper.ui.moment.section.ContentOuterVideoView;
import com.tencent.gamehelper.ui.moment.section.ContentPhotoView;
import com.tencent.gamehelper.ui.moment.section.ContentTextView;
import com.tencent.gamehelper.ui.moment.section.SectionView;
import com.tencent.gamehelper.ui.moment.section.TitleSimpleView;

/**
 * One moment row (layout feed_item_view): title, the content section its type calls for, the
 * time/like/comment bar and the likes and comments. The sections share this row's registry.
 */
public class FeedItemView extends LinearLayout {
    /**
     * One registry per row, handed to each section when it is bound.
     */
    private final MsgListenerRegistry msgCenter = new MsgListenerRegistry();
    private FeedPageState pageState;
    private TitleSimpleView titleView;
    private AttachSimpleView attachView;
    private CommentSimpleView commentView;
    private SectionView<FeedItem> contentView;

    public FeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fixed sections are looked up here after inflation, so setPageState works only once
        // inflation has finished.
        titleView = (TitleSimpleView) findViewById(R.id.feed_title);
        attachView = (AttachSimpleView) findViewById(R.id.feed_attach);
        commentView = (CommentSimpleView) findViewById(R.id.feed_comment);
    }

    /**
     * Call once, before the first bindFeed.
     */
    public void setPageState(FeedPageState pageState) {
        this.pageState = pageState;
        titleView.bindSection(msgCenter, pageState);
        attachView.bindSection(msgCenter, pageState);
        commentView.bindSection(msgCenter, pageState);
    }

    /**
     * The feed must have been through parseFeedData, which builds its contentForm. The content
     * section is made anew for each feed, as sections keep the views they add.
     */
    public void bindFeed(FeedItem feed) {
        // The old content section is removed first, so a reused row never holds two content
        // sections.
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = createContentView(feed.contentForm);
        // The new section is bound to the registry and page state before it gets its feed, the
        // same order the fixed sections follow.
        contentView.bindSection(msgCenter, pageState);
        // Inserted right after the title. For example, with the title at index 0 the content goes
        // to index 1, and the children that followed move down one.
        addView(contentView, indexOfChild(titleView) + 1);
        contentView.bindItem(feed);

        titleView.bindItem(feed);
        // A full bind passes reason 1, refreshing both likes and comments.
        attachView.bindItem(feed, 1);
        commentView.bindItem(feed, 1);
    }

    /**
     * reason: 1 likes and comments, 2 only likes, 3 only comments.
     */
    public void updateFeed(FeedItem feed, int reason) {
        attachView.bindItem(feed, reason);
        commentView.bindItem(feed, reason);
    }

    /**
     * Picks the section by the form's class, matching the model FeedContentBuilder produced. A
     * null or unrecognised form gets the text section.
     */
    private SectionView<FeedItem> createContentView(Object form) {
        Context context = getContext();
        if (form instanceof FeedImageInfo) {
            return new ContentPhotoView(context);
        } else if (form instanceof FeedContentInfo) {
            return new ContentOuterVideoView(context);
        } else if (form instanceof LinkForm) {
            return new ContentLinkView(context);
        } else if (form instanceof ButtonForm) {
            return new ContentButtonView(context);
        }
        return new ContentTextView(context);
    }
}
