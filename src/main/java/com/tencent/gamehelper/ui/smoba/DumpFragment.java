/*
 * Shows a bare TextView holding a fixed label plus the fragment's id; refresh does nothing.
 */
package com.tencent.gamehelper.ui.smoba;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.ui.main.BaseContentFragment;

public class DumpFragment extends BaseContentFragment{

    /**
     * getId() is read when this field is set during construction, so the label keeps that value.
     */
    private String label = "一个简单的Fragment\n" + getId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the container's context, so container must not be null here.
        TextView view = new TextView(container.getContext());
        view.setText(label);
        return view;
    }

    @Override
    public void refresh() {

    }
}
