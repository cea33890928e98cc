// Stand-in for the media-capture SDK's PermissionChecker (library code): the app may capture the
// screen to files when the platform has screen capture (Android 5.0+) and the app may write to
// external storage, where captures are saved.
package com.tencent.media.capture.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public boolean isGranted() {
        return Build.VERSION.SDK_INT >= 21
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
