/*
 * A root LinearLayout that infers whether the soft keyboard is shown from changes in its own size
 * and forwards this to the first PanelLayout in its subtree. onMeasure compares the height spec
 * with the last one and calls onKeyboardShow or onKeyboardHide. onLayout compares the layout
 * bottom with the largest bottom seen so far and records keyboard visibility. onGlobalLayout asks
 * the panel to refresh its height when a height change matches a valid keyboard height. An
 * optional TouchInterceptor can consume touches before children get them.
 */
package com.tencent.gamehelper.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.tencent.gamehelper.utils.KeyboardUtil;

/**
 * 解决键盘弹出时，页面处理问题
 */
public class CustomRootLayout extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface TouchInterceptor {

        boolean intercept(MotionEvent event);
    }

    private TouchInterceptor touchInterceptor;

    private PanelLayout panelLayout;

    private long lastLayoutTime;

    /**
     * Fallback of 50 pixels, kept when the platform's status_bar_height dimen cannot be found.
     */
    private int statusBarHeight  = 50;

    private boolean statusBarHeightLoaded = false;

    /**
     * -1 until the first measure pass stores a baseline height.
     */
    private int lastMeasuredHeight = -1;

    private boolean keyboardVisible = false;

    /**
     * Largest bottom seen in onLayout; 0 means no layout has happened yet, so the first pass sets
     * no keyboard state.
     */
    private int maxLayoutBottom = 0;

    private int lastGlobalHeight = 0;

    public CustomRootLayout(Context context) {
        super(context);
        initStatusBarHeight();
    }

    public CustomRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStatusBarHeight();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStatusBarHeight();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomRootLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStatusBarHeight();
    }

    private void initStatusBarHeight() {
        // 添加ViewTreeObserver的监听器
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        if (!statusBarHeightLoaded) {
            // getIdentifier returns 0 when the name is absent, and the fallback height is then
            // kept.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight  = getResources().getDimensionPixelSize(resourceId);
                statusBarHeightLoaded = true;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (currentMeasuredHeight >= 0) {
            if (lastMeasuredHeight < 0) {
                lastMeasuredHeight = currentMeasuredHeight;
            } else {
                int diff = lastMeasuredHeight - currentMeasuredHeight;
                // Growth by exactly the status-bar height is not treated as the keyboard. With a
                // 50px bar, going from 1800 to 1850 gives diff -50, which is ignored and leaves
                // the baseline unchanged, while going from 1800 to 1100 gives diff 700 and reports
                // a show.
                if (diff != 0 && diff != -statusBarHeight) {
                    lastMeasuredHeight = currentMeasuredHeight;
                    PanelLayout layout = findPanelLayout(this);
                    if (layout != null) {
                        if (diff > 0) {
                            layout.onKeyboardShow(true);
                        } else {
                            // A hide is reported only when onLayout last marked the keyboard
                            // visible.
                            if (keyboardVisible) {
                                layout.onKeyboardHide(true);
                            }
                        }
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private PanelLayout findPanelLayout(View view) {
        // The panel is cached after the first successful search, so later changes to the tree are
        // not searched again.
        if (panelLayout != null) return panelLayout;
        if (view instanceof PanelLayout) {
            panelLayout = (PanelLayout) view;
            return panelLayout;
        }
        if (view instanceof ViewGroup) {
            // Depth-first over the children in order; the first PanelLayout found wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PanelLayout layout = findPanelLayout(((ViewGroup) view).getChildAt(i));
                if (layout != null) {
                    panelLayout = layout;
                    return panelLayout;
                }
            }
        }
        return null;
    }

    protected void setKeyboardVisible(boolean visible) {
        keyboardVisible = visible;
        PanelLayout layout = findPanelLayout(this);
        // A PanelLayout must exist in the subtree, since the lookup result is used here without a
        // null check.
        layout.setKeyboardShowing(visible);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After bottoms of 1800 and then 1100, the 1100 pass marks the keyboard visible, and a
        // later 1800 pass marks it hidden again.
        if (b >= maxLayoutBottom && maxLayoutBottom != 0) {
            setKeyboardVisible(false);
            lastLayoutTime = SystemClock.elapsedRealtime();
        } else if (maxLayoutBottom != 0) {
            setKeyboardVisible(true);
        }
        if (maxLayoutBottom < b) {
            maxLayoutBottom = b;
        }
    }

    @Override
    public void onGlobalLayout() {
        int height = getHeight();
        // The first call only records a baseline height.
        if (lastGlobalHeight == 0) {
            lastGlobalHeight = height;
            return;
        }
        if (lastGlobalHeight == height) {
            return;
        }
        // The absolute difference is checked, so both opening and closing changes qualify; going
        // from 1800 to 1100 gives 700, which is passed to KeyboardUtil.isValidKeyboardHeight.
        int softKeyboardHeight = Math.abs(lastGlobalHeight - height);
        lastGlobalHeight = height;
        if (KeyboardUtil.isValidKeyboardHeight(softKeyboardHeight) && findPanelLayout(this).getHeight() != KeyboardUtil.getKeyboardHeight()) {
            findPanelLayout(this).refreshHeight();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean intercept = touchInterceptor != null ? touchInterceptor.intercept(ev) : false;
        // A true result from the interceptor skips normal dispatch entirely, so children never
        // receive that event.
        return intercept || super.dispatchTouchEvent(ev);
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptor = interceptor;
    }
}
