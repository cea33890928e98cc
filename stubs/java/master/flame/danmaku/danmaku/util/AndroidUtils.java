// Stand-in for DanmakuFlameMaster's AndroidUtils (bullet-comment library, not served by a
// registry): only the memory-class lookup the app calls, read from ActivityManager.
package master.flame.danmaku.danmaku.util;

import android.app.ActivityManager;
import android.content.Context;

public class AndroidUtils {

    /** Per-app heap limit in megabytes. */
    public static int getMemoryClass(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }
}
