/*
 * ScrollView that tells a listener whether it sits at the very bottom: true is sent once per
 * arrival at the bottom, and false on every scroll event above it.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollBottomScrollView extends ScrollView {
    /**
     * Consecutive scroll events at the bottom; only the first fires true, and any scroll away
     * resets the count to 0.
     */
    private int bottomHits;

    public interface ScrollListener {
        void onScrollBottom(boolean scrollBottom);
    }
    private ScrollListener listener;
    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = getChildAt(0);
        // Bottom means visible height plus scroll offset equals the first child's height exactly,
        // e.g. 800 + 1200 == 2000; this reads the first child, so one must be present.
        if (getHeight() + getScrollY() == view.getHeight()) {
            bottomHits++;
            if (bottomHits == 1) {
                if (listener != null) {
                    listener.onScrollBottom(true);
                }
            }
        } else {
            bottomHits = 0;
            if (listener != null) {
                listener.onScrollBottom(false);
            }
        }
    }
}
