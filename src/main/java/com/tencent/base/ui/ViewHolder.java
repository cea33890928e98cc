package com.tencent.base.ui;

import android.util.SparseArray;
import android.view.View;

/**
 * A row holder without ViewId fields: views are looked up by id and kept for the next bind.
 */
public class ViewHolder extends BaseViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
