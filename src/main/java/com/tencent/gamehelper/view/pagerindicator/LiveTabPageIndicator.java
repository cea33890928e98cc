package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;

/**
 * Tabs of a live room. Each tab is a row of its title (child 0) and an icon (child 1, id
 * pop_view) that the adapter may give through TabProvider; tapping the icon goes to the
 * adapter's click listener.
 */
public class LiveTabPageIndicator extends TabStrip {

    /** Pager adapter giving each tab its icon and the icon's click listener. */
    public interface TabProvider {
        int getTabIconRes(int position);

        View.OnClickListener getClickListener();
    }

    public LiveTabPageIndicator(Context context) {
        this(context, null);
    }

    public LiveTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroup getTabView(int index) {
        return (ViewGroup) tabLayout.getChildAt(index);
    }

    @Override
    View createTab(PagerAdapter adapter, int position) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        TextView title = new TextView(getContext());
        CharSequence text = adapter.getPageTitle(position);
        title.setText(text == null ? "" : text);
        tab.addView(title);
        ImageView icon = new ImageView(getContext());
        icon.setId(R.id.pop_view);
        icon.setVisibility(View.GONE);
        if (adapter instanceof TabProvider) {
            TabProvider provider = (TabProvider) adapter;
            int res = provider.getTabIconRes(position);
            if (res != 0) {
                icon.setImageResource(res);
                icon.setVisibility(View.VISIBLE);
                icon.setOnClickListener(provider.getClickListener());
            }
        }
        tab.addView(icon);
        return tab;
    }

    @Override
    void onTabSelected(View tab, boolean selected) {
        TextView title = (TextView) ((ViewGroup) tab).getChildAt(0);
        title.setTextColor(getResources().getColor(selected ? R.color.league_orange_color : R.color.c_a9a9a9));
    }
}
