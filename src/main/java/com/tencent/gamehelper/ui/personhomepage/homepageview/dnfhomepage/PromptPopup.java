/*
 * Shows a text prompt in a full-screen popup, placed just under an anchor view. The constructor
 * sets the text and builds the window once. show reads the anchor's screen position each time it
 * runs and pushes the prompt down with margins before displaying. Any tap on the container
 * dismisses it.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.ImageOptions;

public class PromptPopup {

    private PopupWindow popupWindow;
    private View anchorView;

    private View promptView;
    private Context context;
    /**
     * Right margin in dp, converted to px only when show runs.
     */
    private int rightMargin;

    public PromptPopup(Context ctx, View anchor, String text, int rightMargin) {
        View popupContentView = LayoutInflater.from(ctx).inflate(R.layout.layout_common_popup_prompt, null);
        ((TextView) popupContentView.findViewById(R.id.tv_prompt_text)).setText(text);

        initPopup(ctx, anchor, popupContentView, rightMargin);
    }

    private void initPopup(Context ctx, View anchor, View contentView, int rightMargin) {

        this.anchorView = anchor;
        this.context = ctx;
        this.rightMargin = rightMargin;

        RelativeLayout foregroundContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popup_prompt, null);
        foregroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        promptView = contentView;
        // Added without explicit params, so the RelativeLayout container gives it
        // RelativeLayout.LayoutParams, which show later casts and edits.
        foregroundContainer.addView(promptView);


        popupWindow = new PopupWindow(foregroundContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void show() {
        // place the prompt right below the anchor view
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int height = anchorView.getHeight();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) promptView.getLayoutParams();
        // The top margin is the anchor's bottom edge in screen pixels; e.g. an anchor at y 300
        // with height 120 puts the prompt's top at 420.
        lp.topMargin = location[1] + height;
        // The left inset is fixed at 13dp, while the right inset comes from the caller.
        lp.leftMargin = ImageOptions.dip2px(context, 13);
        lp.rightMargin = ImageOptions.dip2px(context, rightMargin);
        promptView.setLayoutParams(lp);

        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        popupWindow.showAsDropDown(anchorView);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
