/*
 * Feed item that shows a title above a horizontal strip of thumbnails taken from the bean's
 * comma-separated icon field. setController finishes the wiring after the base class: it injects
 * the fields, finds the title and creates an adapter whose tile widths depend on the strip's
 * parent padding, so the adapter must be built after injection. setItem splits the icon string
 * into picUrls, refreshes the adapter and tags the strip, so a click on it opens the item through
 * the shared click handler.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InformationItem;
import com.tencent.gamehelper.ui.information.InformationAdapterParams;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

public class InfoMultiPicItemView extends InfoItemView {

    @ViewId(id = R.id.hlv_pic)
    private HorizontalListView picList;
    /**
     * Starts empty so the adapter counts zero before the first bind; while the strip is hidden it
     * keeps the previous URLs.
     */
    private String[] picUrls = new String[0];

    private PicAdapter adapter;


    public InfoMultiPicItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_info_multi_pic;
    }

    @Override
    protected int getTimeCommentViewId() {
        return R.id.info_time_comment_view;
    }

    @Override
    public void setItem(InformationItem item) {
        super.setItem(item);
        InformationBean bean = item.bean;
        if (!TextUtils.isEmpty(bean.f_icon)) {
            picList.setVisibility(View.VISIBLE);
            // Splitting on commas gives one URL per tile, so a,b,c yields three tiles.
            picUrls = bean.f_icon.split(",");
            adapter.notifyDataSetChanged();

        } else {
            picList.setVisibility(View.GONE);
        }

        //用于点击展示新闻详情
        picList.setTag(bean);
        picList.setTag(R.id.information_detail_comment_amount, bean.f_commentNum);
        picList.setTag(R.id.informmation_detail_target_id, bean.f_targetId);
        // The item's zero-based position goes on the strip, and onItemClick reports it one-based.
        picList.setTag(R.id.position, this.item.position);
        picList.setOnClickListener(itemClickListener);
    }

    @Override
    public void setController(InformationAdapterParams controller) {
        super.setController(controller);

        // Injection must come before the adapter, whose constructor reads picList's divider width
        // and parent.
        ViewInjector.from(this).inject();

        titleView = (TextView) findViewById(R.id.title);
        adapter = new PicAdapter();
        picList.setAdapter(adapter);
    }

    private class PicAdapter extends BaseAdapter {

        private int dividerWidth;
        private int contentWidth;


        /**
         * Widths are fixed when the adapter is built: the content width is the full screen width
         * minus the parent's horizontal padding, not a measured width.
         */
        private PicAdapter() {
            this.dividerWidth = picList.getDividerWidth();
            ViewGroup viewGroup = (ViewGroup) picList.getParent();
            DisplayMetrics metrics = InfoMultiPicItemView.this.context.getResources()
                    .getDisplayMetrics();
            contentWidth = metrics.widthPixels - viewGroup.getPaddingLeft() - viewGroup
                    .getPaddingRight();
        }

        @Override
        public int getCount() {
            return (picUrls != null) ? picUrls.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Recycled ImageViews are reused, so the layout params and image are set again on
            // every call.
            if (convertView == null) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView = imageView;
            } else {
                imageView = (ImageView) convertView;
            }

            int width = 0;
            int height = ImageOptions.dpToPx(context, 73);
            int count = getCount();
            // Three or more pictures split the content width into thirds, leaving room for two
            // dividers: 1080 pixels and a 10-pixel divider give (1080 - 20) / 3 = 353 each. With
            // fewer pictures each tile is a fixed 111 dp, and the height is always 73 dp.
            if (count >= 3) {
                width = (contentWidth - dividerWidth * 2) / 3;
            } else {
                width = ImageOptions.dpToPx(context, 111);
            }
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width,
                    height);
            imageView.setLayoutParams(layoutParams);
            imageView.setFocusable(false);
            imageView.setFocusableInTouchMode(false);

            ImageLoader.getInstance().displayImage(picUrls[position], imageView,
                    displayOptions);

            return convertView;
        }
    }
}
