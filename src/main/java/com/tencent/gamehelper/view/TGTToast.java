/*
 * Shows toasts from any thread. Every public method ends in runOnMain, which runs the toast code
 * at once on the main thread and otherwise posts it to a shared main-looper handler. Text toasts
 * go through show, which drops the call when the context is null and can centre the toast. The
 * view variant places the given view at screen offsets from the top-left corner.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.tencent.gamehelper.config.AppInitializer;

/**
 * Toasts that any thread may show: the toast is posted to the main thread. Without a context the
 * application's is used.
 */
public class TGTToast {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text, int duration) {
        // With no context given, the application context from AppInitializer is used, so callers
        // without an activity can still show a toast.
        showToast(AppInitializer.getInstance().getContext(), text, duration);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        show(context, text, duration, false);
    }

    public static void showToastCenter(Context context, CharSequence text, int duration) {
        show(context, text, duration, true);
    }

    /** Shows a view as a toast with its top-left corner at (x, y) on the screen. */
    public static void showToast(final View view, final int x, final int y, final int duration) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(view.getContext().getApplicationContext());
                toast.setView(view);
                toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
                toast.setDuration(duration);
                toast.show();
            }
        });
    }

    private static void show(final Context context, final CharSequence text, final int duration, final boolean center) {
        if (context == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The toast is built on the application context of the given one, not on the
                // context itself.
                Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }

    private static void runOnMain(Runnable action) {
        // On the main thread the toast is shown synchronously; from other threads it appears only
        // after the main looper runs the posted action.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}
