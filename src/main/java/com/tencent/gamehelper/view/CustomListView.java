/*
 * A ListView that consumes a mostly horizontal move itself, without passing it to ListView's
 * scrolling, when its first visible row is a FrameLayout whose first child is a ViewPager.
 * ACTION_DOWN records the start point, and each later move is compared with it.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tencent.gamehelper.utils.LogUtil2;

public class CustomListView extends ListView
{

	private final String TAG = "CustomListView";
    private float downX, downY;

	public CustomListView(Context context, AttributeSet attrs)
	{
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                //记录第一次按下坐标
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //手指x，y坐标
                float x = ev.getX();
                float y = ev.getY();
                //x，y差
                float disX = Math.abs(x-downX);
                float disY = Math.abs(y-downY);
                //如果x方向移动大于y方向
                if(disX>disY){
                    //判断是不是viewpager
                    View v = getChildAt(0);
                    LogUtil2.d(TAG,"listview fist child > "+(v != null ? v.getClass() : null));
                    if(v instanceof FrameLayout){
                        View frame = ((FrameLayout) v).getChildAt(0);
                        LogUtil2.d(TAG,"framelayout fist child > "+(frame != null ? frame.getClass() : null));
                        if(frame instanceof ViewPager){
                            // Returning true without calling super keeps this move out of
                            // ListView's own scroll handling.
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }
}
