/*
 * Scrolls a horizontal strip so that a chosen child lands at the screen centre (scrollToCenter) or
 * at the left edge (scrollToView), clamping each move to the distance left before the end of the
 * content. Both methods read the current scroll position, derive the remaining range from
 * getOverflowWidth and then call smoothScrollBy with the clamped amount. getOverflowWidth sums the
 * measured widths of the items inside the single LinearLayout child and subtracts a reference
 * width. scrollOffset, maxScroll and remainingScroll are recomputed at the start of each call.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CustomHorizontalScrollview extends HorizontalScrollView{
    private Context context;
    /**
     * Read once at construction from the display metrics.
     */
    private int screenWidth;//屏幕宽度
    
    //当前水平滚动位置
    private int scrollOffset;
    //剩余位移距离
    private int remainingScroll;
    //最大滚动距离
    private int maxScroll;

    public CustomHorizontalScrollview(Context context) {
        super(context);
        this.context = context;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    public CustomHorizontalScrollview(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    public CustomHorizontalScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    /***
     * 滚动新的位置居中
     * @param newLocation 新的位置
     */
    public void scrollToCenter(View newLocation){
        scrollOffset = getScrollX();
        maxScroll = getScrollRange(newLocation);
        // Space still scrollable to the right; an overflow of 500 with scrollX 200 leaves 300.
        remainingScroll = maxScroll - scrollOffset;
        
        // measure(0,0) passes UNSPECIFIED for both axes, so the measured width is the view's own
        // wanted width and not a constrained one.
        newLocation.measure(0,0);
        int newLocationCenterWith = (newLocation.getMeasuredWidth()/2);
        //新位置居中到屏幕中间的位移距离
        int scroll = newLocation.getLeft()+newLocationCenterWith-scrollOffset;
        // Left of half the screen, the strip moves left by a negative amount. On a 1080 screen, a
        // scroll of 340 needs -200, which becomes -scrollOffset when fewer than 200 pixels are
        // scrolled. A scroll of exactly half the screen moves nothing.
        if (scroll < screenWidth/2){
            //不满足整体移动的距离，就只能移动到0
            if (scrollOffset-(screenWidth/2-scroll)>=0){
                scrollOffset = scrollOffset-(screenWidth/2-scroll);
                smoothScrollBy(0-screenWidth/2+scroll,0);
                remainingScroll = remainingScroll + (screenWidth/2-scroll);
            }else{
                smoothScrollBy(0-scrollOffset,0);
                remainingScroll = remainingScroll + scrollOffset;
                scrollOffset = 0;
            }
        }else if (scroll > screenWidth/2){
            //不满足整体移动的距离，就只能移动到可以移的距离，remainingScroll==0
            if (remainingScroll-(scroll - screenWidth/2)>=0){
                remainingScroll = remainingScroll - (scroll-screenWidth/2);
                smoothScrollBy(scroll-screenWidth/2,0);
                scrollOffset = scrollOffset + (scroll-screenWidth/2);
            }else{
                smoothScrollBy(remainingScroll,0);
                scrollOffset = scrollOffset + remainingScroll;
                remainingScroll = 0;
            }
        }
       
    }

    public void scrollToView(View newLocation,int index,int space) {
        scrollOffset = getScrollX();
        // The reference width is three quarters of the screen. An overflow of zero or less, or -1
        // when there is no child, means nothing scrolls.
        maxScroll = getOverflowWidth(context.getResources().getDisplayMetrics().widthPixels*3/4);
        if (maxScroll > 0) {
            remainingScroll = maxScroll - scrollOffset;
            newLocation.measure(0,0);
            int newLoc = newLocation.getLeft();
            // A left of zero or less is replaced by the estimate index*space; index 4 with space
            // 120 gives 480.
            if (newLoc <= 0){
                newLoc = index*space;
            }
            //新位置到左边的位移距离
            int scroll = newLoc-scrollOffset;
            // A scroll exactly equal to the remaining distance is taken by the first branch and
            // scrolls the full distance.
            if (scroll <= remainingScroll) {// 如果新位置离左边距离小于滚动条的剩余距离，就滚动到新位置
                scrollOffset = scrollOffset + scroll;
                smoothScrollBy(scroll,0);
                remainingScroll = remainingScroll - scroll;
            } else if (scroll > remainingScroll) {// 新位置离左侧距离大于剩余滚动距离，只滚到剩余滚动距离
                scrollOffset = scrollOffset + remainingScroll;
                smoothScrollBy(remainingScroll,0);
                remainingScroll = 0;
            }
        }
    }

    /**
     * The view argument is not used; the range is the content width beyond one screen width.
     */
    public int getScrollRange(View newLocation) {
        return getOverflowWidth(0);
    }
    
    /**
     * Returns -1 when there is no child, and a maxWidth of zero or less is replaced by the screen
     * width. The first child is cast to LinearLayout and its children's measured widths are
     * summed, so before measurement the sum can be 0 and the result negative.
     */
    public int getOverflowWidth(int maxWidth){
        int overflowWidth = -1;
        if (maxWidth <= 0){
            maxWidth = context.getResources().getDisplayMetrics().widthPixels ;
        }
        if (getChildCount() > 0) {
            LinearLayout child = (LinearLayout) getChildAt(0);
            int childCount = child.getChildCount();
            int fullWidth = 0;
            for(int i=0;i<childCount;i++){
                fullWidth = fullWidth + child.getChildAt(i).getMeasuredWidth();
            }
            overflowWidth = fullWidth - maxWidth;
        }
        return overflowWidth;
    }

}
