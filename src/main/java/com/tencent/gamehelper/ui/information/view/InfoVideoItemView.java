/*
 * Feed row that shows two videos side by side, both read from the controller's shared info list
 * rather than from the bound item's bean. Row position p maps to list indices 2p and 2p + 1, and
 * the right half is hidden when the list has no second entry. setController looks up the child
 * views and removes the root click listener, so only the two halves are clickable, each tagged
 * with its own bean for the shared click handler. setItem does not call the base setItem, so the
 * item field and title are not bound, and it does nothing until a controller with a list is set.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InformationItem;
import com.tencent.gamehelper.ui.information.InfoDateFormatter;
import com.tencent.gamehelper.ui.information.InformationAdapterParams;

public class InfoVideoItemView extends InfoItemView {

    /**
     * 左边
     */
    private ImageView leftCover;
    private TextView leftTitle;
    private TextView leftDuration;
    private TextView leftTime;
    private TextView leftPlayTimes;
    private View leftContainer;

    /**
     * 右边
     */
    private ImageView rightCover;
    private TextView rightTitle;
    private TextView rightDuration;
    private TextView rightTime;
    private TextView rightPlayTimes;
    private View rightContainer;


    public InfoVideoItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_info_video;
    }


    @Override
    public void setItem(InformationItem item) {
        if (this.controller != null && this.controller.infoList != null) {
            int position = item.position;
            // Row 3 reads indices 6 and 7, so a list of 7 entries shows only the left video in
            // that row.
            InformationBean bean = this.controller.infoList.get(position * 2);
            ImageLoader.getInstance().displayImage(bean.f_icon, leftCover, displayOptions);
            leftTitle.setText(bean.f_title);
            leftDuration.setText(bean.f_videoTime);
            String timeText = InfoDateFormatter.formatTime(bean.f_releaseTime);
            leftTime.setText(timeText);
            //用于点击展示新闻详情
            leftContainer.setTag(bean);
            leftContainer.setTag(R.id.information_detail_comment_amount, bean.f_commentNum);
            leftContainer.setTag(R.id.informmation_detail_target_id, bean.f_targetId);
            // The tag holds the list index, which onItemClick reports one-based.
            leftContainer.setTag(R.id.position, position * 2);
            leftContainer.setOnClickListener(itemClickListener);
            //已阅读
            bean.f_showed = 1;
            // Live channels show the play count with one suffix and hide the duration and video
            // logo; other channels show all three, with a different suffix on the count.
            boolean isLive = Channel.isLive(controller.channel.type);
            if (isLive) {
                findViewById(R.id.iv_left_vlogo).setVisibility(View.GONE);
                leftPlayTimes.setText(bean.f_playTimes + "人");
                leftDuration.setVisibility(View.GONE);

            } else {
                findViewById(R.id.iv_left_vlogo).setVisibility(View.VISIBLE);
                leftPlayTimes.setText(bean.f_playTimes + "次");
                leftDuration.setVisibility(View.VISIBLE);
            }

            if (position * 2 + 1 < controller.infoList.size()) {
                //右边
                InformationBean bean2 = controller.infoList.get(position * 2 + 1);
                rightContainer.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(bean2.f_icon, rightCover, displayOptions);
                rightTitle.setText(bean2.f_title);
                rightDuration.setText(bean2.f_videoTime);
                String timeText2 = InfoDateFormatter.formatTime(bean2.f_releaseTime);
                rightTime.setText(timeText2);
                //用于点击展示新闻详情
                rightContainer.setTag(bean2);
                rightContainer.setTag(R.id.information_detail_comment_amount, bean2.f_commentNum);
                rightContainer.setTag(R.id.informmation_detail_target_id, bean2.f_targetId);
                rightContainer.setTag(R.id.position, position * 2 + 1);
                rightContainer.setOnClickListener(itemClickListener);

                if (isLive) {
                    findViewById(R.id.iv_right_vlogo).setVisibility(View.GONE);
                    rightPlayTimes.setText(bean2.f_playTimes + "人");
                    rightDuration.setVisibility(View.GONE);
                } else {
                    rightPlayTimes.setText(bean2.f_playTimes + "次");
                    findViewById(R.id.iv_right_vlogo).setVisibility(View.VISIBLE);
                    rightDuration.setVisibility(View.VISIBLE);
                }
                //已阅读
                bean2.f_showed = 1;
            } else {
                // INVISIBLE rather than GONE keeps the right half's space in the layout; its click
                // listener is removed so the empty area does nothing.
                rightContainer.setVisibility(View.INVISIBLE);
                rightContainer.setOnClickListener(null);
            }
        }
    }

    @Override
    public void setController(InformationAdapterParams controller) {
        super.setController(controller);

        // setItem dereferences these views without null checks, so they must be looked up here
        // before any bind.
        leftCover = (ImageView) findViewById(R.id.iv_left);
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        leftDuration = (TextView) findViewById(R.id.tv_left_video_time);
        leftTime = (TextView) findViewById(R.id.tv_left_time);
        leftPlayTimes = (TextView) findViewById(R.id.tv_left_play_times);
        leftContainer = findViewById(R.id.rl_left);

        rightCover = (ImageView) findViewById(R.id.iv_right);
        rightTitle = (TextView) findViewById(R.id.tv_right_title);
        rightDuration = (TextView) findViewById(R.id.tv_right_video_time);
        rightTime = (TextView) findViewById(R.id.tv_right_time);
        rightPlayTimes = (TextView) findViewById(R.id.tv_right_play_times);
        rightContainer = findViewById(R.id.rl_right);

        // This removes the root listener set by the base constructor, so a tap outside both halves
        // does nothing.
        this.setOnClickListener(null);
    }
}
