package com.tencent.gamehelper.ui.personhomepage.view;

import android.os.Build;
import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Shrinks pages as they move away from the centre and nudges them back toward it. Pages beyond one
 * page width on either side are hidden.
 */
public class ScalePageTransformer implements HomePageBaseViewPager.PageTransformer {

	private float minScale = 0.9f;
	private float maxScale = 1.0f;
	private float minAlpha = 1.0f;
	
	public ScalePageTransformer()
	{
		
	}
	
	public ScalePageTransformer(float min, float max, float a)
	{
		this.minScale = min;
		this.maxScale = max;
		this.minAlpha = a;
	}

	@Override
	public void transformPage(View page, float position) {

		int pageWidth = page.getWidth();
		int pageHeight = page.getHeight();
		
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			setViewAlpha(page, 0);

		} else if (position <= 1) { // a页滑动至b页 ； a页从 0.0 ~ -1 ；b页从1 ~ 0.0
			// Modify the default slide transition to shrink the page as well
			float scaleFactor = Math.max(minScale, 1f - Math.abs(position));
			scaleFactor = Math.min(maxScale, scaleFactor);
			
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;
			if (position < 0) {
				// Example: a 1000x600 page at scale 0.9 has horzMargin 50 and vertMargin 30, so it
				// moves 35px toward the centre; a page on the right moves -35px.
				setViewTranslationX(page, horzMargin - vertMargin / 2);

			} else {
				setViewTranslationX(page, -horzMargin + vertMargin / 2);

			}

			// Scale the page down (between minScale and maxScale)
			setViewScaleX(page, scaleFactor);

			setViewScaleY(page, scaleFactor);

			// Fade the page relative to its scale.
			setViewAlpha(page, minAlpha + (scaleFactor - minScale) / (1 - minScale) * (1 - minAlpha));
		} else { // [1,+Infinity]
			// This page is way off-screen to the right.
			setViewAlpha(page, 0);
		}
	}
	
	public void setViewTranslationX(View page, float x)
	{
		// View.setTranslationX and the other property setters exist only from API 11. Below that,
		// NineOldAndroids' AnimatorProxy emulates them.
		if (Build.VERSION.SDK_INT < 11)
		{
			AnimatorProxy.wrap(page).setTranslationX(x);
		}
		else
		{
			page.setTranslationX(x);
		}
	}
	
	public void setViewScaleX(View page, float scale)
	{
		if (Build.VERSION.SDK_INT < 11)
		{
			AnimatorProxy.wrap(page).setScaleX(scale);
		}
		else
		{
			page.setScaleX(scale);
		}
	}
	
	public void setViewScaleY(View page, float scale)
	{
		if (Build.VERSION.SDK_INT < 11)
		{
			AnimatorProxy.wrap(page).setScaleY(scale);
		}
		else
		{
			page.setScaleY(scale);
		}
	}
	
	public void setViewAlpha(View page, float a)
	{
		if (Build.VERSION.SDK_INT < 11)
		{
			AnimatorProxy.wrap(page).setAlpha(a);
		}
		else
		{
			page.setAlpha(a);
		}
	}
}
