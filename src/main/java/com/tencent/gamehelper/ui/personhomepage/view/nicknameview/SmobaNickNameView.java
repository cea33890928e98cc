/*
 * Nickname header for type 20001 when created with variant 2. It binds the same fields as the
 * common view except avatarNumView, which stays null, so the base class never writes an avatar
 * count. It also reports its own height dimension.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nicknameview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;

public class SmobaNickNameView extends BaseNickNameView {

    public SmobaNickNameView(Context context, ViewGroup root) {
        super(context, root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.smoba_nick_name_layout;
    }

    @Override
    protected void bindViews(View view) {
        // Uses its own avatar id, smoba_home_page_avatar, rather than home_page_avatar.
        avatarView = (ImageView) view.findViewById(R.id.smoba_home_page_avatar);
        avatarView.setOnClickListener(this);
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
        // Hidden until setSelectedFlag finds the page belongs to another user.
        remarkView.setVisibility(GONE);
    }

    @Override
    public float getProgress() {
        // Height comes from the Smoba-specific dimension, in pixels.
        return getResources().getDimension(R.dimen.smoba_nick_name_height);
    }

    @Override
    public void bindPageState(HomePageState state) {

    }
}
