package com.tencent.gamehelper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tencent.gamehelper.dnf.R;

/**
 * List footer showing "loading" while the next page is fetched.
 */
public class LoadingFooterView extends FrameLayout {

    public LoadingFooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.loading_foot, this, true);
    }

    /**
     * Shows or hides the spinner and its text while the footer itself keeps its place.
     */
    public void setLoadingVisibility(int visibility) {
        findViewById(R.id.loading_layout).setVisibility(visibility);
    }
}
