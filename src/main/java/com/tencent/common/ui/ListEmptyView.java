/*
 * Shows a placeholder for an empty list: a loading message in state 0, and in any other state an
 * empty message plus, when a retry listener is set, a refresh button that calls it. The layout is
 * inflated into the view itself, and the text setters keep the previous text when given null or
 * empty input.
 */
package com.tencent.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;

public class ListEmptyView extends FrameLayout {

	private View rootView;

	protected ImageView logoView;

	protected TextView contentView;

	protected TextView refreshView;

	protected OnRetryListener retryListener;

	protected String emptyText;
    protected String loadingText;

	/**
	 * 0 means loading; setEmptyText only redraws the text while this is exactly 1, so setState(2)
	 * keeps whatever text was already shown.
	 */
	private int state;

	public ListEmptyView(Context context) {
		this(context, null);
	}

	public ListEmptyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews(context);
		state = 0;
		setState(state);
	}

	private void initViews(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this);
		logoView = (ImageView) findViewById(R.id.empty_logo);
		contentView = (TextView) findViewById(R.id.empty_content);
		refreshView = (TextView) findViewById(R.id.empty_reflesh);
		refreshView.setVisibility(View.GONE);

		loadingText = "努力加载中...";
		emptyText = "暂无内容~";

		refreshView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (retryListener != null) {
					retryListener.onRetry();
				}
			}
		});
	}

	public void setEmptyText(String text) {
		if (!TextUtils.isEmpty(text))
			this.emptyText = text;
		if (state == 1) {
			contentView.setText(emptyText);
			contentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike setEmptyText, this always shows its text, whatever the current state.
	 */
	public void setLoadingText(String text) {
        if (!TextUtils.isEmpty(text))
            this.loadingText = text;
		contentView.setText(loadingText);
		contentView.setVisibility(View.VISIBLE);
	}

	public void setState(int state) {
		this.state = state;
        logoView.getDrawable();

		if (this.state == 0) {
            setLoadingText(this.loadingText);
			refreshView.setVisibility(View.GONE);
		} else {
			// With no listener the button's visibility is left as it was, not hidden.
			if (retryListener != null)
				refreshView.setVisibility(View.VISIBLE);
			setEmptyText(this.emptyText);
		}
	}

	interface OnRetryListener {
		void onRetry();
	}

}
