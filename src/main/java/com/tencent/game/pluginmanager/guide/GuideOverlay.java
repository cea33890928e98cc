package com.tencent.game.pluginmanager.guide;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.gamehelper.dnf.R;

/**
 * Hint shown over the system's accessibility settings: which entry to turn on.
 */
public class GuideOverlay {

    private final Activity activity;

    private GuideOverlay(Activity activity) {
        this.activity = activity;
    }

    public static GuideOverlay create(Activity activity) {
        return new GuideOverlay(activity);
    }

    public void show() {
        Toast.makeText(activity.getApplicationContext(), R.string.plugin_accessibility_guide, Toast.LENGTH_LONG).show();
    }
}
