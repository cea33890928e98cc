/*
 * Shows a pager of full-screen guide images, one image per page. Tapping a page moves to the next
 * one, and tapping the last page closes the guide. The adapter reads guideImages on every call, so
 * the list must be set before the view is built. Closing hides the activity's guide frame, unlocks
 * its drawer, removes this fragment and posts ON_MAINACTIVITY_HIDE_GUIDE so listeners learn the
 * guide is gone.
 */
package com.tencent.gamehelper.ui.main;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's guide pages over the main screen (main_guide_frame), one image a page. A tap on the
 * last page closes it: the frame hides, the drawer unlocks and ON_MAINACTIVITY_HIDE_GUIDE lets the
 * main screen show what waited behind the guide (the ads).
 */
public class GuideFragment extends BaseFragment {
    /**
     * Drawable resource ids, one per page. The list is empty by default, which gives a pager with
     * no pages and so no page to tap to close it.
     */
    private List<Integer> guideImages = new ArrayList<Integer>();

    /**
     * Replaces the page list. Call it before onCreateView, because the adapter is not notified
     * when the list changes.
     */
    public void setGuideImages(List<Integer> guideImages) {
        this.guideImages = guideImages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewPager pager = (ViewPager) inflater.inflate(R.layout.main_guide_fragment, container, false);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return guideImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, final int position) {
                // Each page is a new ImageView stretched to fill the pager. That view is also the
                // key object, which isViewFromObject matches by identity.
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageResource(guideImages.get(position));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the page this view was made for, captured when it was
                        // instantiated. With 3 images, a tap on index 2 closes the guide, and a
                        // tap on index 0 or 1 moves to position + 1.
                        if (position == guideImages.size() - 1) {
                            close();
                        } else {
                            pager.setCurrentItem(position + 1);
                        }
                    }
                });
                parent.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        return pager;
    }

    private void close() {
        // The guide frame and drawer are reached only while an activity is attached.
        if (getActivity() != null) {
            getActivity().findViewById(R.id.main_guide_frame).setVisibility(View.GONE);
            ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // commitAllowingStateLoss lets the removal go through even after the activity's state has
        // been saved. The cost is that the removal can be lost if that saved state is restored.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        EventCenter.getInstance().postEvent(EventId.ON_MAINACTIVITY_HIDE_GUIDE, null);
    }
}
