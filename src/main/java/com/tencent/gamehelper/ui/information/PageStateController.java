/*
 * Switches a page between four displays: loading, content, error and empty. Each show method
 * toggles the content view and a LinearLayout container so that one of them is visible. The
 * loading, error and empty layouts are inflated into the container, replacing what it held. The
 * state field remembers the last display chosen, so repeating a call for the same state does
 * nothing and inflates nothing; it starts at -1, so the first call of any show method takes
 * effect.
 */
package com.tencent.gamehelper.ui.information;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.skin.SkinManager;

public class PageStateController {

    private static final int STATE_LOADING = 0;
    private static final int STATE_SUCESS_CONTENT = 1;
    private static final int STATE_FAILED_CONTENT = 2;
    private static final int STATE_SUCESS_NOTHING = 3;

    private Context context;
    private LinearLayout container;
    private View contentView;

    /**
     * Holds one of the STATE_ constants once any show method has run, and each show method checks
     * it before doing any work.
     */
    private int state;

    public PageStateController(Context context, LinearLayout container,
			View contentView) {
        this.context = context;
        this.container = container;
        this.contentView = contentView;
        state = -1;
    }

    /**
     * 显示loading
     */
    @SuppressLint("InflateParams")
    public void showLoading() {
        if ( state != STATE_LOADING ){
            state = STATE_LOADING;
            container.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading, null);
            // The skin is applied to the freshly inflated loading view before it is attached; the
            // error and empty views are added without this step.
            SkinManager.getInstance().applySkin(R.layout.loading, v);
            // Clearing old children first leaves a single state view in the container.
            container.removeAllViews();
            container.addView(v, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            container.setBackgroundColor(android.graphics.Color.WHITE);
        }
    }

    /**
     * 清空页面loading、错误等状态,显示主要内容
     */
    public void showContent() {
        if ( state != STATE_SUCESS_CONTENT ){
            state = STATE_SUCESS_CONTENT;
            // Clearing drops the inflated loading, error or empty view, so the next show call
            // inflates a new one.
            container.removeAllViews();
            container.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示加载失败错误时的状态
     *
     */
    @SuppressLint("InflateParams")
    public void showError(View.OnClickListener listener) {
        if ( state != STATE_FAILED_CONTENT ){
            state = STATE_FAILED_CONTENT;
            contentView.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            View emptyView = LayoutInflater.from(context).inflate(R.layout.information_exception, null);
            Button backMain = (Button)emptyView.findViewById(R.id.back_index);
            // Wires the caller's listener to the back_index button of the error layout; a null
            // listener leaves the button without a click handler.
            backMain.setOnClickListener(listener);
            container.removeAllViews();
            container.addView(emptyView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            container.setBackgroundColor(android.graphics.Color.WHITE);
        }
    }
    
    /**
     * 展示资讯为空的状态
     *
     */
    @SuppressLint("InflateParams")
    public void showEmpty() {
        // showEmpty and showEmptyWithText share STATE_SUCESS_NOTHING, so after one of them the
        // other is skipped; calling showEmptyWithText right after showEmpty keeps the layout's
        // default text.
        if ( state != STATE_SUCESS_NOTHING ){
            state = STATE_SUCESS_NOTHING;
            container.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nothing_page, null);
            container.removeAllViews();
            container.addView(v, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            container.setBackgroundColor(android.graphics.Color.WHITE);
        }
    }
    
    /**
     * 展示为空的状态,提示内容由外界决定
     *
     */
    @SuppressLint("InflateParams")
    public void showEmptyWithText(String textContent) {        	
        if ( state != STATE_SUCESS_NOTHING ){
            state = STATE_SUCESS_NOTHING;
            container.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nothing_page, null);
            // Looks up the tips text in nothing_page, the same layout showEmpty uses, and replaces
            // it with the caller's text.
            TextView emptyTips = (TextView) v.findViewById(R.id.tgt_tv_no_content_tips);
            emptyTips.setText(textContent);
            container.removeAllViews();
            container.addView(v, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
    /**
     * 返回内容是否展示
     */
    public boolean isContentShown() {
        // True only after showContent and before any other show method changes the state.
        return state == STATE_SUCESS_CONTENT;
    }

}
