/*
 * Same row dispatch as the plain home page adapter: types 8, 9 and 12 use the page view's
 * createItemView, all others createExtraView, so a page view must be set before drawing.
 */
package com.tencent.gamehelper.ui.personhomepage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class HomePageTypedAdapter extends HomePageBaseAdapter {

    public HomePageTypedAdapter(Context context) {
        super(context);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(i);
        return (itemViewType == 8 || itemViewType == 9 || itemViewType == 12) ? this.pageView.createItemView(itemViewType, i, view, viewGroup) : this.pageView.createExtraView(i, view, viewGroup);
    }
}
