/*
 * Feeds AdFragment pages to a ViewPager from a list of ad JSON objects as an endless carousel.
 * With more than one ad, getCount reports a huge count and getRealPosition folds any pager
 * position back onto the list by modulo. getItem then builds a fresh fragment carrying that
 * entry's JSON, while getPagePosition and getPageCount give the indicator the real position and
 * count.
 */
package com.tencent.gamehelper.ui.advertisement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.tencent.gamehelper.ui.information.CirclePagerAdapter;

import java.util.List;

import org.json.JSONObject;

public class AdFragmentAdapter extends FragmentStatePagerAdapter implements CirclePagerAdapter
{
	private List<JSONObject> ads;

	private Bundle baseArguments;
	private boolean loopEnabled = false;

	public AdFragmentAdapter(FragmentManager fm, List<JSONObject> ads) {
		super(fm);
		this.ads = ads;
	}

	/**
	 * Example: with 3 ads, position 500001 gives 500001 % 3 = 0. An empty list returns 0 instead
	 * of dividing by zero.
	 */
	public int getRealPosition(int position) {
		int count = ads.size();
		if (count == 0) {
			return 0;
		} else {
			return (position % count);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager rebuild every page on a data change rather than keep the old fragments.
		return POSITION_NONE;
	}

	@Override
	public int getPagePosition(int position) {
		// With looping on and exactly four ads, the indicator sees two pages, repeating as
		// position % 2.
		return (loopEnabled && ads.size() == 4) ? position % 2 : getRealPosition(position);
	}

	@Override
	public int getPageCount() {
		return (loopEnabled && ads.size() == 4) ? 2 : ads.size();
	}

	@Override
	public int getCount() {
		// 多于一张时返回很大的数量，配合取模实现循环滑动
		return ads.size() > 1 ? 1000000 : ads.size();
	}

	@Override
	public Fragment getItem(int position) {
		AdFragment fragment = new AdFragment();

		if (baseArguments == null) {
			baseArguments = new Bundle();
		}

		// Each fragment gets its own copy of the shared base bundle, so adding "data" never leaks
		// between pages.
		Bundle args = new Bundle(baseArguments);
		args.putString("data", ads.get(getRealPosition(position)).toString());
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// A NullPointerException from the base finishUpdate is printed and swallowed.
		try {
			super.finishUpdate(container);
		} catch (NullPointerException nullPointerException) {
			System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
		}
	}
}
