/*
 * Base for feed content sections: it gives each one match-parent LinearLayout parameters with a
 * left and a top margin read from dimension resources.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.gamehelper.dnf.R;

public abstract class ContentBaseView<T> extends SectionView<T> {
    public ContentBaseView(Context c) {
        super(c);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Math.round rounds each dimension to the nearest whole pixel, so 10.5 becomes 11.
        params.setMargins(Math.round(c.getResources().getDimension(R.dimen.feed_shift_ml)),
                Math.round(c.getResources().getDimension(R.dimen.feed_content_mt)), 0, 0);
        setLayoutParams(params);
    }
}
