/*
 * Abstract RelativeLayout base for feed sections. Subclasses subscribe to a message registry in
 * setupMsgCenter, receive page-wide state through bindSection and receive one item of type T
 * through bindItem.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;

public abstract class SectionView<T> extends RelativeLayout {
    /**
     * The registry that subclasses store in setupMsgCenter and pass to their MsgSubscriber.
     */
    protected MsgListenerRegistry host;

    public SectionView(Context context) {
        super(context);
    }

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void setupMsgCenter(MsgListenerRegistry msgCenter);

    public abstract void bindSection(MsgListenerRegistry host, FeedPageState section);

    public abstract void bindItem(T item);
}
