/*
 * Shows the about screen, titled with about_title, with its version line filled from the app
 * version name that DeviceInfo reports.
 */
package com.tencent.gamehelper.about;

import android.os.Bundle;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.dnf.R;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain about_version, because the statement after the title looks it up
        // and fills it with the formatted version name.
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_title);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.setting_current_version,
                DeviceInfo.getInstance().getAppVersionName()));
    }
}
