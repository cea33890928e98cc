/*
 * Hosts a full-screen image preview: it hides the action bar, places a new ImageScanFragment in
 * the shared content frame, and passes each key-down event that reaches the activity to that
 * fragment, so a back press can hand back the selection before the default key handling runs.
 */
package com.tencent.gamehelper.ui.selectimage;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

public class ImageScanActivity extends BaseActivity
{
    private ImageScanFragment scanFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        scanFragment = new ImageScanFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, scanFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (scanFragment != null) {
            scanFragment.onKeyBack(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }
}
