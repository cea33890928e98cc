// Stand-in for the TVK bullet-comment protocol's ResultListener (video SDK): hears how a
// NetworkTask ended (result 0 with the response, else an error code). The task is the
// NetworkTask (a Runnable) that ran.
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseHead;
import com.tencent.qqlive.mediaplayer.qq.taf.jce.JceStruct;

public interface ResultListener {
    void onResult(Runnable task, int taskType, int result, JceStruct request, ResponseHead head,
                  JceStruct response);
}
