// Stand-in for MTA's StatService (usage statistics service). Plain: an event is only logged.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.d("StatService", "event " + eventId + " " + properties);
    }
}
