/*
 * Callback for moment-row messages: a MsgId plus any payload object.
 */
package com.tencent.gamehelper.ui.moment.msgcenter;

public interface MessageListener {
    void onMessage(MsgId msgId, Object message);
}
