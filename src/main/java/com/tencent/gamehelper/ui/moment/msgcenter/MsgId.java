package com.tencent.gamehelper.ui.moment.msgcenter;

/**
 * Messages the sections of one moment row send each other through their MsgListenerRegistry.
 */
public enum MsgId {
    MSG_TEST
}
