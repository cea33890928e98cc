package com.tencent.gamehelper.view.dragdropgrid;

import android.view.View;

/**
 * Items of a DragDropGridView. A fixed item (such as an "add" tile) cannot be dragged and keeps
 * its place.
 */
public interface DragDropGridAdapter {
    int getCount();

    int getColumnCount();

    Object getItem(int position);

    View getView(int position);

    boolean isFixedItem(View itemView);
}
