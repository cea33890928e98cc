/*
 * Supplies the row count and the row views of a WheelView; WheelView's inner list adapter forwards
 * to both methods.
 */
package com.tencent.gamehelper.feedback;

import android.view.View;
import android.view.ViewGroup;

/**
 * The rows of a WheelView.
 */
public abstract class WheelAdapter {
    public abstract int getItemsCount();

    public abstract View getItem(int position, View convertView, ViewGroup parent);
}
