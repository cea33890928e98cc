package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Tabs showing the pages' titles, each followed by the icon the adapter gives through
 * PageIconProvider (a red point for new content). The current tab is drawn in the selected
 * colour and text size.
 */
public class TabPageIndicator extends TabStrip {
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFF95A08;
    private int tabStyleAttr;
    private int textSize;
    private int selectedTextSize;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Theme attribute holding the style of the tab text views. */
    public void setTextStyle(int attr) {
        tabStyleAttr = attr;
        notifyDataSetChanged();
    }

    /** Theme attribute holding the style of the tabs. */
    public void setStyleAttr(int attr) {
        setTextStyle(attr);
    }

    /** Text sizes in pixels of the other tabs and of the current one. */
    public void setTextSizes(int normalSize, int selectedSize) {
        textSize = normalSize;
        selectedTextSize = selectedSize;
        notifyDataSetChanged();
    }

    /** Updates titles and icons, e.g. after a page was read. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    View createTab(PagerAdapter adapter, int position) {
        TextView tab = new TextView(getContext(), null, tabStyleAttr);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        CharSequence title = adapter.getPageTitle(position);
        tab.setText(title == null ? "" : title);
        if (adapter instanceof PageIconProvider) {
            int icon = ((PageIconProvider) adapter).getPageIcon(position);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        }
        return tab;
    }

    @Override
    void onTabSelected(View tab, boolean selected) {
        TextView text = (TextView) tab;
        if (tabStyleAttr == 0) {
            text.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
        int size = selected ? selectedTextSize : textSize;
        if (size > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
