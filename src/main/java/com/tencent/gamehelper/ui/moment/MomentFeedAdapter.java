/*
 * Concrete adapter that adds nothing; all loading, parsing and actions come from
 * AbstractMomentFeedAdapter.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.widget.ListView;

public class MomentFeedAdapter extends AbstractMomentFeedAdapter
{
	public MomentFeedAdapter(Activity activity, ListView listView,
			FeedPageState pageState)
	{
		super(activity, listView, pageState);
	}
}
