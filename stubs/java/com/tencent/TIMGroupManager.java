// Stand-in for the IM SDK's TIMGroupManager (instant messaging service). Plain: there is no IM
// server; joining or leaving a group answers success on the main thread.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        answerSuccess(callBack);
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        answerSuccess(callBack);
    }

    private static void answerSuccess(final TIMCallBack callBack) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }
}
