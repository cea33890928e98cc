/*
 * Feed list controller that adds no behavior to AbstractMomentFeedAdapter and only passes its
 * constructor arguments up.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.widget.ListView;

public class FeedPageController extends AbstractMomentFeedAdapter {
    public FeedPageController(Activity activity, ListView listView, FeedPageState pageState) {
        super(activity, listView, pageState);
    }
}
