/*
 * Inflates my_layout without attaching it to the container, then calls loadContent, which
 * delegates to loadData; loadData has an empty body here, so creating the view loads nothing.
 */
package com.tencent.gamehelper.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;

public class MyFragment extends BaseContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_layout, container, false);
        loadContent();
        return v;
    }

    protected void loadContent() {


        loadData();
    }

    @Override
    public void loadData() {

    }
}
