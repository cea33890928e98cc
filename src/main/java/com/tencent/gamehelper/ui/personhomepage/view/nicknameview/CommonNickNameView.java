/*
 * Default home page nickname header, used for every type except 20003 and the 20001 variant 2
 * case. It binds every base view field, including the avatar count, and registers this view as the
 * click listener for the avatar and the three count layouts.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nicknameview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;

/**
 * 通用的首页NickNameLayout
 */
public class CommonNickNameView extends BaseNickNameView {

    public CommonNickNameView(Context context, ViewGroup root) {
        super(context, root);
    }


    @Override
    public int getLayoutId() {
        return R.layout.home_page_name_layout;
    }

    @Override
    protected void bindViews(View view) {
        // This avatar id matches the case in the base onClick, so taps open private info or the
        // preview.
        avatarView = (ImageView) view.findViewById(R.id.home_page_avatar);
        avatarView.setOnClickListener(this);

        // Bound here so the base class shows the avatar count, which it skips when the field is
        // null.
        avatarNumView = (TextView) view.findViewById(R.id.avatar_num);
        nickNameView = (TextView) view.findViewById(R.id.nick_name);
        sexTagView = view.findViewById(R.id.sex_tag);
        levelView = (TextView) view.findViewById(R.id.user_level);
        followedNumView = (TextView) view.findViewById(R.id.followed_num);
        todayNumView = (TextView) view.findViewById(R.id.today_num);
        totalNumView = (TextView) view.findViewById(R.id.total_num);

        followedLayout = view.findViewById(R.id.followed_layout);
        followedLayout.setOnClickListener(this);
        todayNumLayout = view.findViewById(R.id.today_num_layout);
        todayNumLayout.setOnClickListener(this);
        totalNumLayout = view.findViewById(R.id.total_num_layout);
        totalNumLayout.setOnClickListener(this);
        remarkView = (ImageView) view.findViewById(R.id.remark);
        // Starts hidden; setSelectedFlag shows it and sets its listener only on another user's
        // page.
        remarkView.setVisibility(GONE);
    }

    @Override
    public float getProgress() {
        // Same height resource as the CFM view, converted to pixels.
        return getResources().getDimension(R.dimen.nick_name_layout_height_with_moment);
    }

    @Override
    public void bindPageState(HomePageState state) {

    }
}
