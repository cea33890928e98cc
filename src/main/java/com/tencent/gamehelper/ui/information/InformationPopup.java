/*
 * Wraps a PopupWindow around a layout inflated from a resource id, and lets callers change child
 * views of that layout by id before or after showing it. The constructor builds a focusable,
 * wrap-content popup whose transparent background and outside-touch setting let a tap outside
 * close it. The setView* methods look up children in the same inflated view and do nothing when
 * the id is not found; the text, drawable and padding ones also require a TextView. The popup is
 * shown either below an anchor's screen position or centered above a parent view, and dismiss
 * closes it.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.ui.skin.Direction;

public class InformationPopup {
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Root of the inflated layout; every setView* lookup searches below it, so ids must belong to
     * the layout passed to the constructor.
     */
    private View contentView;

    public InformationPopup(Context context, int contentViewId) {
        this.context = context;
        // Inflated with no parent, so the root's layout params are not applied; the popup's
        // wrap-content size governs instead.
        contentView = LayoutInflater.from(context).inflate(contentViewId, null);
        popupWindow = new PopupWindow();
        // The final true makes the popup focusable, so it takes key and touch input while open.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setViewClickListener(int id, View.OnClickListener clickListener) {
        View view = contentView.findViewById(id);
        if(view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    public void setViewText(int id, String text) {
        View view = contentView.findViewById(id);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setViewDrawable(int id, int drawableId, int padding, Direction direction) {
        View view = contentView.findViewById(id);
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            Drawable drawable = context.getResources().getDrawable(drawableId);
            // Drawables passed to setCompoundDrawables need explicit bounds or they draw at zero
            // size; here the bounds come from the drawable's minimum size, e.g. a 24x24 icon gets
            // 0,0,24,24.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Only the chosen side gets the drawable and the other three are set to null, so a
            // drawable placed earlier on another side is removed.
            switch (direction) {
                case LEFT:
                    textView.setCompoundDrawables(drawable, null, null, null);
                    break;
                case TOP:
                    textView.setCompoundDrawables(null, drawable, null, null);
                    break;
                case RIGHT:
                    textView.setCompoundDrawables(null, null, drawable, null);
                    break;
                case BOTTOM:
                    textView.setCompoundDrawables(null, null, null, drawable);
                    break;
            }
            // 设置图片与文字间距
            textView.setCompoundDrawablePadding(padding);
        }
    }

    public void setViewPadding(int id, int padding, Direction direction) {
        View view = contentView.findViewById(id);
        if (view != null && view instanceof TextView) {
            // Only the side named by direction changes; the other three keep their current
            // padding.
            switch (direction) {
                case LEFT:
                    view.setPadding(padding, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                    break;
                case TOP:
                    view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), view.getPaddingBottom());
                    break;
                case RIGHT:
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), padding, view.getPaddingBottom());
                    break;
                case BOTTOM:
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
                    break;
            }
        }
    }

    /**
     * Note the parameter order: vertical offset first, then horizontal.
     */
    public void showAtLocation(View anchor, int offsetY, int offsetX) {
        int[] position = new int[2];
        anchor.getLocationOnScreen(position);
        // With TOP|RIGHT gravity, x is measured from the right edge and y from the top, so the
        // popup sits offsetY below the anchor's bottom edge; e.g. anchor top at 200 px, height 50
        // and offsetY 10 give y = 260.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, offsetX, position[1] + anchor.getHeight() + offsetY);
    }

    public void showCentered(View parent) {
        if(popupWindow != null) {
            View contentView = popupWindow.getContentView();
            // Measured with unspecified specs because the popup may not have been laid out yet,
            // and the offsets below depend on its measured size.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int xoff = (parent.getWidth() - contentView.getMeasuredWidth()) / 2;
            int yoff = 0;
            // showAsDropDown starts at the parent's bottom-left; subtracting the parent's height
            // and the content's height puts the popup's bottom at the parent's top. Example:
            // parent 300x40 and content 100x60 give xoff 100 and yoff -100.
            yoff = yoff - parent.getHeight() - contentView.getMeasuredHeight();
            popupWindow.showAsDropDown(parent, xoff, yoff);
        }
    }

    public void setViewVisibility(int id, int visibility) {
        View view = contentView.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
