/*
 * Base class for league content pages. When a page is visible through its whole chain of parent
 * fragments, it hands its list view (supplied by the subclass's getListView) to the activity's
 * sliding-up panel as the panel's scrollable view. This happens when the view is created and again
 * when the page's visible hint turns true. The class also offers helpers to read the MenuInfo
 * argument and to animate a tip text in and then out.
 */
package com.tencent.gamehelper.ui.league;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.view.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;

/**
 * 负责具体内容的fragment的通用实现。
 */
public abstract class LeagueContentFragment extends LeagueBaseFragment {


    /**
     * 可见时将当前列表同步到滑动面板。
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pages that the pager creates off screen fail this check, so they do not take the panel
        // away from the page being shown.
        if(isVisibleToUser()) {
            syncSlidingPanel();
        }
    }

    /**
     * Does nothing when there is no list view, no activity, or no panel with that id in the
     * activity.
     */
    public void syncSlidingPanel() {
        View cl = getListView();
        SlidingUpPanelLayout panel = getActivity() == null ? null : (SlidingUpPanelLayout) getActivity().findViewById(R.id.tgt_sliding_panel);
        if (cl != null && panel != null && getActivity() != null) {
            panel.setScrollableView(cl);
        }
    }


    public abstract View getListView();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can be set before the view exists; in that case syncing waits for
        // onViewCreated.
        if(isVisibleToUser() && getView() != null) {
            //若是当前的fragment，则进行ui同步更新。
            syncSlidingPanel();
        }
    }

    /**
     * The fragment's own hint must be true. Then a LeagueSubFragment parent decides by its own
     * hint, a LeagueScoreNavFragment parent defers to the hint of its own parent, and a
     * LeagueFragment parent means visible. Any other parent, or no parent, gives false.
     */
    private boolean isVisibleToUser(){
        //判断当前的fragment是否可见，根据各级fragment的visible状态来判断。
        if(getUserVisibleHint()){
            Fragment parentFragment = getParentFragment();
            if(parentFragment != null && parentFragment instanceof LeagueSubFragment){
                return ((LeagueSubFragment)parentFragment).getUserVisibleHint();
            }
            else if(parentFragment != null && parentFragment instanceof LeagueScoreNavFragment){
                return (parentFragment.getParentFragment()).getUserVisibleHint();
            }
            else if(parentFragment != null && parentFragment instanceof LeagueFragment){
                return true;
            }
        }
        return false;
    }

    protected MenuInfo getMenuInfo() {
        Bundle bundle = getArguments();
        // Requires non-null arguments; returns null when the key is absent or its value is null or
        // not a MenuInfo.
        if (bundle.containsKey("menu_item")) {
            Serializable ser = bundle.getSerializable("menu_item");
            if(ser == null || !(ser instanceof MenuInfo)){
                return null;
            }
            return (MenuInfo) ser;
        }
        return null;
    }

    /**
     * The tip drops in over 500 ms; when that ends, the drop-out starts, waits 1500 ms, runs for
     * 500 ms and then hides the view, about 2.5 s in all. Nothing happens while the fragment is
     * detached from an activity.
     */
    protected void showTipText(final TextView tipsView, String string){
        if(getActivity() != null) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(string);
            final Animation drop_out = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_drop_out_over_top);
            drop_out.setDuration(500);
            drop_out.setStartOffset(1500);
            drop_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tipsView.setVisibility(View.GONE);
                }
            });
            Animation drop_in = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_drop_in_from_top);
            drop_in.setDuration(500);
            drop_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tipsView.startAnimation(drop_out);
                }
            });
            tipsView.startAnimation(drop_in);
        }
    }

}
