// Stand-in for XG push's XGPushBaseReceiver (push service): the base of the app's receiver of
// pass-through messages. The SDK's service delivers each message as a broadcast of
// com.tencent.android.tpush.action.PUSH_MESSAGE with its "title" and "content" extras. Plain: there
// is no push server, so a run or test sends that broadcast itself.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.tencent.android.tpush.action.PUSH_MESSAGE".equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
