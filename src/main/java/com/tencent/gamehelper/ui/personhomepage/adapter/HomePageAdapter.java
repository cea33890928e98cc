/*
 * Renders each home page row by its view type: types 8, 9 and 12 go to the page view's
 * createItemView, every other type to createExtraView, so setPageView must be called before the
 * list draws.
 */
package com.tencent.gamehelper.ui.personhomepage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class HomePageAdapter extends HomePageBaseAdapter {

    public HomePageAdapter(Context context) {
        super(context);
    }

    /**
     * Types 8, 9 and 12 also get the type passed along; other rows are built from the position
     * alone.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        return (itemViewType == 8 || itemViewType == 9 || itemViewType == 12) ? this.pageView.createItemView(itemViewType, position, convertView, parent) : this.pageView.createExtraView(position, convertView, parent);
    }
}
