/*
 * Fades a header background in as the list scrolls, on top of the image loader's pause-on-scroll
 * handling. While the first item is showing, onScroll sets the alpha in proportion to how far that
 * item has moved up. Once the first item has scrolled out, it sets full opacity. The last value
 * stays in a field that getAlpha returns.
 */
package com.tencent.gamehelper.ui.moment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

// 滚动时根据首项位置调整header区背景的透明度
public class HeaderAlphaScrollListener extends PauseOnScrollListener
{
    private Drawable headerDrawable = null; //header区背景
    private int alpha = 0; //透明度
    public HeaderAlphaScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener customListener, Drawable headerDrawable)
    {
        super(imageLoader, pauseOnScroll, pauseOnFling, customListener);
        this.headerDrawable=headerDrawable;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The super call keeps the image loader's pause on scroll and fling.
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // 根据参数算出此时的透明度(0~255)
        if(firstVisibleItem==0)
        {
            View firstVisibleItemView = view.getChildAt(0);
            if (null != firstVisibleItemView) {
                int top = firstVisibleItemView.getTop(); // 负数是往上滑,正数是往下滑
                int height = firstVisibleItemView.getHeight();

                // For example, top -50 and height 200 give a share of 0.25 and an alpha of 63.
                float share = (float) -top / (float) height;
                alpha = (int) (255 * share);
            }
        }else
        {
            alpha=255;
        }

        // headerDrawable must be non-null, since it is set on every scroll event.
        headerDrawable.setAlpha(alpha);

    }

    public int getAlpha()
    {
        // Returns 0 until the first scroll event.
        return alpha;
    }
}
