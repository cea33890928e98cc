/*
 * Renders an information list item whose title begins with a vote icon. setController finds the
 * title view and builds the icon drawable, and updateTitle lays that drawable as a span over a
 * four-character placeholder at the start of the title, after the top tag when the item is pinned.
 * setController must run before updateTitle, because voteSpanDrawable is only assigned there.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InformationAdapterParams;
import com.tencent.gamehelper.ui.information.InformationItem;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.TagDrawable;

/**
 * 描述：投票显示view
 */
public class InfoVoteItemView extends InfoItemView {
    private TagDrawable voteSpanDrawable;

    public InfoVoteItemView(Context context) {
        super(context);
    }

    @Override
    protected int getTimeCommentViewId() {
        return R.id.info_time_comment_view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_info_vote;
    }

    @Override
    public void setItem(InformationItem item) {
        super.setItem(item);
    }

    @Override
    protected void updateTitle() {
        // The span covers exactly the four characters of "vote". A pinned item gets its top tag
        // first, so the range is counted back from the end: if addTopTag leaves a length of 3,
        // "vote" fills 3 to 7. Otherwise the range is 0 to 4.
        if (item != null && item.bean != null && titleView != null) {
            InformationBean bean = item.bean;
            int start = 0, end;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (bean.f_isTop == 1) {
                addTopTag(builder);
                builder.append("vote");
                end = builder.length();
                start = end - 4;
            } else {
                end = 4;
                builder.append("vote");
            }
            builder.setSpan(voteSpanDrawable, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The leading space is written back into the bean, so the startsWith check keeps
            // repeated updates from adding a second space.
            if (!bean.f_title.startsWith(" ")) {
                bean.f_title = " " + bean.f_title;
            }
            builder.append(bean.f_title);
            titleView.setText(builder);
        }
    }

    @Override
    public void setController(InformationAdapterParams controller) {
        super.setController(controller);
        titleView = (TextView) findViewById(R.id.title);

        // The vote bitmap is scaled to a 15 dp square in pixels, and the result is wrapped as the
        // span drawable reused for every title.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vote);
        int w = ImageOptions.dpToPx(context, 15);
        Bitmap voteBitmap = Bitmap.createScaledBitmap(bitmap, w, w, true);
        voteSpanDrawable = new TagDrawable(context, voteBitmap, 2);
    }
}
