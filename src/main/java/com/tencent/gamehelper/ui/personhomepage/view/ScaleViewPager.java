/*
 * Cycling view pager that shows neighbouring pages scaled down beside the current one. The
 * constructor reads styled attributes for visible count, page margin, center paddings and
 * scale/alpha limits. It then sets the offscreen limit, the page margin and a ScalePageTransformer
 * built from those values. Swiping can be turned off, and the padding helpers apply center or side
 * padding to a page given as a View or a Fragment. clampPosition caps how many pages one move may
 * jump when maxOffset is positive.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.gamehelper.R;

public class ScaleViewPager extends HomePageCycleViewPager {
	private int visibleCount = 3;
	/**
	 * Used as the page margin; the negative default pulls neighbouring pages closer than their
	 * full width.
	 */
	private int pageOffset = -300;

	public int centerPadLeft = 160;
	public int centerPadRight = 160;
	public int centerPadTop = 0;
	public int centerPadBottom = 0;
	
	public int sidePadLeft = 40;
	public int sidePadRight = 40;
	public int sidePadTop = 0;
	public int sidePadBottom = 0;
	
	private boolean swipeDisabled = false;
	
	/**
	 * Any value of zero or below, such as the default -1, leaves positions unclamped.
	 */
	public int maxOffset = -1;
	
	public float minScale = 0.9f;
	public float maxScale = 1.0f;
	public float minAlpha = 1.0f;

	public ScaleViewPager(Context context) {
		this(context, null);
	}

	public ScaleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ScaleViewPager);
		// Only attributes present in XML are visited; the others keep the field defaults shown
		// above.
		int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			case 0:
				visibleCount = a.getInteger(attr, visibleCount);
				break;

			case 1:
				pageOffset = a.getDimensionPixelSize(attr, pageOffset);
				break;

			case 2:
				centerPadLeft = a.getDimensionPixelSize(attr, centerPadLeft);
				break;

			case 3:
				centerPadRight = a.getDimensionPixelSize(attr, centerPadRight);
				break;

			case 4:
				minScale = a.getFloat(attr, minScale);
				break;

			case 5:
				maxScale = a.getFloat(attr, maxScale);
				break;

			case 6:
				minAlpha = a.getFloat(attr, minAlpha);
				break;
			}
		}
		a.recycle();
		
		// The transformer copies minScale, maxScale and minAlpha now, so changing those public
		// fields later does not change the animation.
		setOffscreenPageLimit(visibleCount);
		setPageMargin(pageOffset);
		setPageTransformer(true, new ScalePageTransformer(minScale, maxScale, minAlpha));
	}

	public void setSwipeDisabled(boolean swipeDisabled)
	{
		this.swipeDisabled = swipeDisabled;
	}
	
	public void setVisibleCount(int visibleCount)
	{
		this.visibleCount = visibleCount;
		setOffscreenPageLimit(this.visibleCount);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// With swiping disabled, touches are neither handled nor intercepted, so child views still
		// get them and the page stays put.
		return swipeDisabled ? false : super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return swipeDisabled ? false : super.onInterceptTouchEvent(ev);
	}

	public void setCenterPadLeft(int centerPadLeft)
	{
		this.centerPadLeft = centerPadLeft;
	}
	
	public void setCenterPadRight(int centerPadRight)
	{
		this.centerPadRight = centerPadRight;
	}

	public void setCenterPadTop(int centerPadTop)
	{
		this.centerPadTop = centerPadTop;
	}
	
	/**
	 * 对于即将要显示到手机屏幕上的view进行padding设置
	 * 
	 * @param o
	 *            the object, typing permitted: Fragment or View
	 * */
	public void applyCenterPadding(Object o) {
		// A null page is ignored, while anything that is neither a View nor a Fragment throws.
		if (o == null)
			return;

		if (o instanceof View) {
			((View) o).setPadding(centerPadLeft, centerPadTop, centerPadRight,
					centerPadBottom);

		} else if (o instanceof Fragment) {
			View view = ((Fragment) o).getView();
			((Fragment) o).getUserVisibleHint();
			// A Fragment whose view is not yet created gets no padding; it is not applied later.
			if (view != null) {
				view.setPadding(centerPadLeft, centerPadTop, centerPadRight,
						centerPadBottom);
			}
		} else {
			throw new RuntimeException(
					"list cannot contain nullable view or view cannot cast into View or Fragment");
		}
	}
	
	public void applySidePadding(Object o)
	{
		if (o == null)
			return;

		if (o instanceof View) {
			((View) o).setPadding(sidePadLeft, sidePadTop, sidePadRight,
					sidePadBottom);

		} else if (o instanceof Fragment) {
			View view = ((Fragment) o).getView();
			((Fragment) o).getUserVisibleHint();
			if (view != null) {
				view.setPadding(sidePadLeft, sidePadTop, sidePadRight,
						sidePadBottom);
			}
		} else {
			throw new RuntimeException(
					"list cannot contain nullable view or view cannot cast into View or Fragment");
		}
	}
	
	/**
	 * Be sure to pass either the paged view or the paged fragment into the
	 * adapter please.
	 * 
	 * @param adapter
	 *            the adapter which directly or indirectly extends from
	 *            android.support.v4.view.PagerAdapter.
	 * */
	public void setPagerAdapter(PagerAdapter adapter) {
		setAdapter(adapter);
	}

	@Override
	public int clampPosition(int position)
	{
		int current = getCurrentItem();
		int offSet = position - current;
		// With current 5, maxOffset 2 and a requested position of 9, the offset 4 exceeds 2, so
		// the position becomes 7; a request of 1 becomes 3.
		if (Math.abs(offSet) > maxOffset && maxOffset > 0)
		{
			position = offSet > 0 ? current + maxOffset : current - maxOffset;
		}
		return position;
	}
	
	public void setMaxOffset(int offset)
	{
		maxOffset = offset;
	}
}
