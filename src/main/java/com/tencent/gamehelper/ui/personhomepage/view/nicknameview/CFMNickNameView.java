/*
 * Home page nickname header for type 20003, inflating its own layout. bindViews binds nothing, so
 * no base view field is assigned and no click listener is attached; the height comes from the same
 * dimension the common view uses.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nicknameview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;

/**
 * CFM的首页NickNameLayout
 */
public class CFMNickNameView extends BaseNickNameView {
    public CFMNickNameView(Context context, ViewGroup root) {
        super(context, root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cfm_home_page_name_layout;
    }

    @Override
    public float getProgress() {
        // Reports the header height in pixels, taken from the dimension resource.
        return getResources().getDimension(R.dimen.nick_name_layout_height_with_moment);
    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    public void onInflated(View view) {

    }

    @Override
    public void bindPageState(HomePageState state) {

    }
}
