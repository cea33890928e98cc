/*
 * Builds a horizontal row under an information item that shows a topic tag, the release time and
 * two counter slots. The constructor inflates the layout into this view. setInfoItem binds the
 * annotated child fields through ViewInjector, and bindInfo fills them from an item's bean.
 * setInfoItem must therefore be called before bindInfo, or the fields are still null.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InfoDateFormatter;
import com.tencent.gamehelper.ui.information.InformationAdapterParams;
import com.tencent.gamehelper.ui.information.InformationItem;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

public class TimeAndCommentView extends LinearLayout {
    /**
     * These four fields are filled by ViewInjector.bind in setInfoItem, which matches each field
     * to the view id in its annotation.
     */
    @ViewId(id = R.id.info_tag)
    private TextView tagView;
    @ViewId(id = R.id.info_date)
    private TextView dateView;
    @ViewId(id = R.id.info_function1)
    private TextView viewsView;
    @ViewId(id = R.id.info_function2)
    private TextView commentView;

    private Context context;

    public TimeAndCommentView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        // attachToRoot is true, so the inflated children are added directly to this LinearLayout.
        LayoutInflater.from(this.context).inflate(R.layout.info_time_comment_view, this, true);
    }

    private InformationAdapterParams infoItem;

    public void setInfoItem(InformationAdapterParams infoItem) {
        this.infoItem = infoItem;
        ViewInjector.bind(this).inject();
    }


    public void bindInfo(InformationItem item) {
        InformationBean infoBean = item.bean;
        // The tag is hidden for a null or empty f_ctext; otherwise it reads "#" followed by the
        // text.
        if (TextUtils.isEmpty(infoBean.f_ctext)) {
            tagView.setVisibility(GONE);
        } else {
            tagView.setVisibility(VISIBLE);
            tagView.setText("#" + infoBean.f_ctext);
        }
        String time = InfoDateFormatter.formatTime(infoBean.f_releaseTime);
        dateView.setText(time);

        // When views are present (0 or more), the slots show views and then comments. Otherwise
        // comments move to the first slot and likes fill the second. A comment count of exactly -1
        // means absent. Example: views -1, comments 12 and likes 5 put 12 with the comment icon
        // first and 5 with the like icon second.
        if (infoBean.f_views >= 0) {
            viewsView.setVisibility(VISIBLE);
            viewsView.setText(JsonUtils.formatCount(infoBean.f_views));
            viewsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iplay_times, 0, 0, 0);
            if (infoBean.f_commentNum != -1) {
                commentView.setVisibility(VISIBLE);
                commentView.setText(JsonUtils.formatCount(infoBean.f_commentNum));
                commentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icomment, 0, 0, 0);
            } else {
                commentView.setVisibility(GONE);
            }
        } else {
            if (infoBean.f_commentNum != -1) {
                viewsView.setVisibility(VISIBLE);
                viewsView.setText(JsonUtils.formatCount(infoBean.f_commentNum));
                viewsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icomment, 0, 0, 0);
                if (infoBean.f_likedCount >= 0) {
                    commentView.setVisibility(VISIBLE);
                    commentView.setText(JsonUtils.formatCount(infoBean.f_likedCount));
                    commentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
                } else {
                    commentView.setVisibility(GONE);
                }
            } else {
                // With neither views nor comments, both slots are hidden, even when a like count
                // exists.
                viewsView.setVisibility(GONE);
                commentView.setVisibility(GONE);
            }
        }
    }
}
