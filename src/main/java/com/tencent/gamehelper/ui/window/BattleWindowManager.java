package com.tencent.gamehelper.ui.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.tencent.gamehelper.dnf.R;

/**
 * Shows one view as a floating window above other apps (the game), through the WindowManager.
 */
public class BattleWindowManager {
    private final Context context;
    private final WindowManager windowManager;
    private View contentView;
    private boolean shown;
    private boolean enabled;

    public BattleWindowManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The window's view becomes the content, and the window gets this manager.
     */
    public void setWindow(BattleWindowBase window) {
        window.manager = this;
        setContentView(window.rootView);
    }

    public void setContentView(View view) {
        dismiss();
        contentView = view;
    }

    /**
     * A disabled manager shows nothing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            dismiss();
        }
    }

    /**
     * Mode 0 hides the window; any other mode shows it, centred at the float window size, when
     * the manager is enabled.
     */
    public void setMode(int mode) {
        if (mode == 0 || !enabled) {
            dismiss();
            return;
        }
        int width = (int) context.getResources().getDimension(R.dimen.float_window_width);
        int height = (int) context.getResources().getDimension(R.dimen.float_window_height);
        int x = (context.getResources().getDisplayMetrics().widthPixels - width) / 2;
        int y = (context.getResources().getDisplayMetrics().heightPixels - height) / 2;
        show(width, height, x, y);
    }

    /**
     * Shows the content at x, y (from the top left) with this size, or moves it there when shown.
     */
    public void show(int width, int height, int x, int y) {
        if (contentView == null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        if (shown) {
            windowManager.updateViewLayout(contentView, params);
        } else {
            windowManager.addView(contentView, params);
            shown = true;
        }
    }

    /**
     * Moves a shown window; a hidden one stays hidden.
     */
    public void updateWindow(int width, int height, int x, int y) {
        if (shown) {
            show(width, height, x, y);
        }
    }

    public void dismiss() {
        if (shown) {
            windowManager.removeView(contentView);
            shown = false;
        }
    }

    /**
     * Closed by the user: hidden until the manager is enabled again.
     */
    public void close() {
        setEnabled(false);
    }
}
