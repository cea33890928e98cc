/*
 * Asks for screen capture permission through ProcessUtil and then closes. If the request cannot be
 * started, it finishes at once. Otherwise it finishes after the result arrives, and it hands the
 * granted Intent to CaptureManager only when the result is RESULT_OK with data.
 */
package com.tencent.game.pluginmanager.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.ProcessUtil;

/**
 * Invisible screen that asks the user for the screen capture permission and hands the granted
 * result to CaptureManager.
 */
public class ScreenCaptureImageActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ProcessUtil.requestScreenCapture(this, REQUEST_CAPTURE)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.i("ScreenCaptureImageActivity", "requestCode:" + requestCode + ", resultCode:" + resultCode);
        // A denied or cancelled request, or one with null data, leaves CaptureManager untouched;
        // the activity finishes in every case.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null) {
            CaptureManager.getInstance().onCapturePermission(data);
        }
        finish();
    }
}
