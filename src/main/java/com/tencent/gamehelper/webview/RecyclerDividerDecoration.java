/*
 * Draws one drawable as a divider after each visible child of a RecyclerView: below items in a
 * vertical list, or to the right in a horizontal one. getItemOffsets reserves the divider's
 * intrinsic height or width after each item, and onDraw paints into that gap. Any orientation
 * other than 1 or 2 gives no offset and no divider.
 */
package com.tencent.gamehelper.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration{
    private Drawable divider;
    //1：纵向列表，2：横向列表
    private int orientation= 1;
    private Context context;

    public RecyclerDividerDecoration(Context context,int orientation,int drawable){
        this.context=context;
        this.orientation=orientation;
        divider=context.getResources().getDrawable(drawable);

    }
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if (orientation==1){
            drawHorizontalDividers(c,parent);
        }else if (orientation==2){
            drawVerticalDividers(c,parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Only the bottom or right edge gets space, so the first item has no divider before it and
        // the last has one after it.
        if (orientation==1){
            outRect.set(0,0,0,divider.getIntrinsicHeight());
        }else if (orientation==2){
            outRect.set(0,0,divider.getIntrinsicWidth(),0);
        }
    }

    /**
     * Each divider spans the parent's width inside its padding and starts just below the child's
     * bottom margin.
     */
    private void drawHorizontalDividers(Canvas c,RecyclerView parent){
        int left=parent.getPaddingLeft();
        int right=parent.getWidth()-parent.getPaddingRight();

        int childCount=parent.getChildCount();
        for (int i=0;i<childCount;i++){
            View child=parent.getChildAt(i);
            RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) child.getLayoutParams();
            int top=child.getBottom()+params.bottomMargin;
            int bottom=top+ divider.getIntrinsicHeight();
            divider.setBounds(left,top,right,bottom);
            divider.draw(c);
        }
    }

    /**
     * Each divider spans the parent's height inside its padding and starts just right of the
     * child's right margin.
     */
    private void drawVerticalDividers(Canvas c,RecyclerView parent){
        int top=parent.getPaddingTop();
        int bottom=parent.getHeight()-parent.getPaddingBottom();

        int childCount=parent.getChildCount();
        for (int i=0;i<childCount;i++){
            View child=parent.getChildAt(i);
            RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) child.getLayoutParams();
            int left=child.getRight()+params.rightMargin;
            int right=left+ divider.getIntrinsicWidth();
            divider.setBounds(left,top,right,bottom);
            divider.draw(c);
        }
    }

}
