// Stand-in for the X5 game support jar's LogicHelper (game engine support). Plain: there is no
// game engine to set up or to hand a crash dump to; the dump path is only logged.
package com.qqx5.supportjar;

import android.app.Application;
import android.util.Log;

public class LogicHelper {
    private static final LogicHelper instance = new LogicHelper();

    public static void initX5APP(Application application) {
    }

    public static LogicHelper ins() {
        return instance;
    }

    public void onAppDump(String dumpPath) {
        Log.i("LogicHelper", "app dump " + dumpPath);
    }
}
