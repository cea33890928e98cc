package com.tencent.base.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.base.annotation.view.LayoutId;
import com.tencent.gamehelper.utils.ViewInjector;

/**
 * A list row's views. Subclasses name their layout with LayoutId and their views with ViewId
 * fields. BaseListAdapter inflates the row and fills them, unless the holder was made with its
 * parent, in which case it inflates and fills itself.
 */
public class BaseViewHolder {
    View itemView;

    public BaseViewHolder() {
    }

    public BaseViewHolder(ViewGroup parent) {
        LayoutId layoutId = getClass().getAnnotation(LayoutId.class);
        itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId.value(), parent, false);
        ViewInjector.inject(this, itemView);
    }
}
