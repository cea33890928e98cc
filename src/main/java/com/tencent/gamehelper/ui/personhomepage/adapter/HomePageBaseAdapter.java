/*
 * Base list adapter for the home page: it keeps its own copy of the row objects, derives each
 * row's view type from the row object, and leaves building views to subclasses, which hand off to
 * the page view set through setPageView.
 */
package com.tencent.gamehelper.ui.personhomepage.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageViewBase;

import java.util.ArrayList;
import java.util.List;

public abstract class HomePageBaseAdapter extends BaseAdapter {
    protected Context context;
    protected HomePageViewBase pageView;
    protected List<Object> items = new ArrayList();

    public HomePageBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null or empty list is ignored, so the rows shown before stay on screen and no change is
     * notified.
     */
    public void setItems(List<Object> list) {
        if (list != null && list.size() > 0) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setPageView(HomePageViewBase homePageViewBase) {
        this.pageView = homePageViewBase;
    }

    /**
     * HomePageItem rows report their own type unless it is negative (the default -1), which falls
     * back to the base type; HomePagePlayGameInfo rows report viewType unchecked.
     */
    public int getItemViewType(int i) {
        Object item = getItem(i);
        if (item instanceof HomePageItem) {
            HomePageItem homePageItem = (HomePageItem) item;
            if (homePageItem.type >= 0) {
                return homePageItem.type;
            }
        } else if (item instanceof HomePagePlayGameInfo) {
            return ((HomePagePlayGameInfo) item).viewType;
        }
        return super.getItemViewType(i);
    }

    /**
     * Every type returned by getItemViewType must lie between 0 and 31 to fit this count.
     */
    public int getViewTypeCount() {
        return 32;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }
}
