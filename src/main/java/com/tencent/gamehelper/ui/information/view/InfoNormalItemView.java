/*
 * Standard feed item with a title, an optional thumbnail frame, a video badge and the shared
 * time-and-comment row. setController injects the image fields and finds the title after the base
 * setup. setItem then shows or hides the badge and thumbnail, enables the unfavorite long press
 * only for channels whose button type is 1, and marks the bean as shown.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InformationItem;
import com.tencent.gamehelper.ui.information.InformationAdapterParams;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

public class InfoNormalItemView extends InfoItemView {

    @ViewId(id = R.id.image)
    private ImageView picView;

    @ViewId(id = R.id.frame_img)
    private View picFrame;

    @ViewId(id = R.id.iv_video_logo)
    private ImageView videoLogo;

    public InfoNormalItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_info_normal;
    }

    @Override
    protected int getTimeCommentViewId() {
        return R.id.info_time_comment_view;
    }

    @Override
    public void setItem(InformationItem item) {
        super.setItem(item);
        InformationBean bean = item.bean;
        if (TextUtils.isEmpty(bean.f_ctext)) {
            videoLogo.setVisibility(View.GONE);
        }
        // The badge ends up visible only when f_isVideo is 1, because this assignment follows the
        // f_ctext check.
        if (bean.f_isVideo == 1) {
            videoLogo.setVisibility(View.VISIBLE);
        } else {
            videoLogo.setVisibility(View.GONE);
        }
        // Without an icon URL the whole frame is hidden and no image load starts.
        if (!TextUtils.isEmpty(bean.f_icon)) {
            picFrame.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bean.f_icon, picView, displayOptions);

        } else {
            picFrame.setVisibility(View.GONE);
        }

        //长按监听
        if (controller.channel.buttonType == 1) {
            this.setOnLongClickListener(itemLongClickListener);
        } else {
            this.setOnLongClickListener(null);
        }
        //已阅读
        bean.f_showed = 1;
    }

    @Override
    public void setController(InformationAdapterParams controller) {
        super.setController(controller);
        ViewInjector.from(this).inject();
        // timeCommentView is used without a null check, which relies on the layout's time-comment
        // container being a ViewGroup so the base class created it.
        timeCommentView.setInfoItem(controller);
        titleView = (TextView) findViewById(R.id.title);
    }
}
