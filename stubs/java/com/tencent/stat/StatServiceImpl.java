// Stand-in for MTA's StatServiceImpl (usage statistics service). Plain: an event is only logged,
// with the app key and channel it would be sent under.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatServiceImpl {

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties,
                                          StatSpecifyReportedInfo info) {
        Log.d("StatService", "event " + eventId + " " + properties + " (" + info + ")");
    }
}
