/*
 * Rebuilds a row of equal-width tab cells from a JSON array each time setup runs. Each cell holds
 * a centred title, and the tab whose id is "message" also gets a small red square tip. Tapping a
 * cell only moves the given ViewPager; the highlight moves only through setCurrentIndex, which
 * setup calls once with the pager's current page. setTipVisible toggles the tip, and its state
 * carries over a rebuild.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tabs of the message page, built from its tab order ([{"id", "name"}]); tapping a tab shows its
 * page. The "message" tab (the sessions) carries a red new-message tip.
 */
public class ContactIndicator extends LinearLayout {
    /**
     * Title colour of the tabs not at currentIndex; COLOR_SELECTED below colours the one that is.
     */
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFF95A08;
    /**
     * Tip view of the "message" cell from the latest setup; null when no tab has that id.
     */
    private View tipView;
    private int currentIndex;

    public ContactIndicator(Context context) {
        super(context);
    }

    public ContactIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(JSONArray tabs, final ViewPager viewPager) {
        removeAllViews();
        // Read before the old views are dropped, so a tip that was showing is shown again on the
        // new cell.
        boolean tipVisible = tipView != null && tipView.getVisibility() == VISIBLE;
        tipView = null;
        float density = getResources().getDisplayMetrics().density;
        // A null array yields no tabs, and a null entry yields a cell with an empty title.
        int count = tabs == null ? 0 : tabs.length();
        for (int i = 0; i < count; i++) {
            JSONObject tab = tabs.optJSONObject(i);
            FrameLayout cell = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(tab == null ? "" : tab.optString("name"));
            cell.addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // If several entries have this id, tipView ends up on the last of them and
            // setTipVisible affects only that one.
            if (tab != null && "message".equals(tab.optString("id"))) {
                tipView = new View(getContext());
                tipView.setBackgroundColor(0xFFFF3B30);
                tipView.setVisibility(tipVisible ? VISIBLE : GONE);
                // 8 dp, e.g. 16 px at density 2, used for the square's side and for its top and
                // right margins.
                int size = (int) (8 * density);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
                params.topMargin = size;
                params.rightMargin = size;
                cell.addView(tipView, params);
            }
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row's width equally among the tabs.
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentIndex(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            cell.setSelected(i == currentIndex);
            // Child 0 is always the title, because it is added to the cell before the tip.
            TextView title = (TextView) ((FrameLayout) cell).getChildAt(0);
            title.setTextColor(i == currentIndex ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    public void setTipVisible(boolean visible) {
        if (tipView != null) {
            tipView.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
