/*
 * Text-only feed section view. Its constructor inflates its layout into itself. bindSection
 * subscribes it to MSG_TEST on the given registry and keeps the page state. bindItem and onMessage
 * act on nothing, so the view keeps the content of its inflated layout.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.content.Context;
import android.view.LayoutInflater;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.msgcenter.MessageListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgSubscriber;

public class ContentTextView extends ContentBaseView<FeedItem> implements MessageListener {

    private FeedPageState sectionData;
    private MsgSubscriber msgCenter;

    public ContentTextView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.feed_content_text_view, this, true);
    }

    @Override
    public void bindSection(MsgListenerRegistry host, FeedPageState sectionData) {
        // Subscribes before the page state is stored; each call creates a new MsgSubscriber on the
        // given host.
        setupMsgCenter(host);
        this.sectionData = sectionData;
    }

    @Override
    protected void setupMsgCenter(MsgListenerRegistry host) {
        // Stores the registry in the inherited host field before the subscriber is built from it.
        this.host = host;
        msgCenter = new MsgSubscriber(this.host);
        msgCenter.subscribe(MsgId.MSG_TEST, this);
    }

    @Override
    public void bindItem(FeedItem item) {

    }

    @Override
    public void onMessage(MsgId msgId, Object message) {
        switch (msgId) {

        }

    }
}
