/*
 * A swipe-refresh layout takes its progress color from layout XML and re-reads it when the skin
 * changes. The XML constructor registers its skinnable attributes with SkinManager, and applySkin
 * later resolves the recorded color-scheme attribute against the current theme.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.tencent.gamehelper.R;

import java.util.HashMap;
import java.util.Map;

public class SkinSwipeRefreshLayout extends SwipeRefreshLayout implements Skinnable {
	private int[] skinAttrs;
	private Map<String, String> skinAttributes = new HashMap<String, String>();
	
	/**
	 * Created without attributes, skinAttrs stays null, so applySkin returns without doing
	 * anything.
	 */
	public SkinSwipeRefreshLayout(Context context) {
		super(context);
	}

	public SkinSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		resolveSkinAttrs(attrs);
		TypedArray colors = context.obtainStyledAttributes(attrs, R.styleable.SkinSwipeRefreshLayout);
		// Index 0 is the first attribute of the styleable. The -1 default marks it as unset, which
		// keeps the default color scheme.
		int color = colors.getColor(0, -1);
		if(color != -1) this.setColorSchemeColors(color);
		colors.recycle();
	}
	
	private void resolveSkinAttrs(AttributeSet attrs) {
		// skinAttributes goes to SkinManager here, and applySkin later looks it up by
		// "colorScheme" next to the returned attribute array.
		skinAttrs = SkinManager.getInstance().resolveAttributes(attrs, skinAttributes, getContext(), this);
	}
	
	@Override
	public void applySkin() {
		if(skinAttrs == null){
			return;
		}
		TypedArray skinArray = getContext().obtainStyledAttributes(skinAttrs);
		
		// Index of the skinned "colorScheme" attribute, or -1 if not set
		int skinIndex = SkinManager.findColorSchemeIndex(skinAttributes.get("colorScheme"), skinAttrs);
		if(-1 != skinIndex){
			this.setColorSchemeColors(skinArray.getColor(skinIndex, 0));
		}

		performClick();
		skinArray.recycle();
	}

}
