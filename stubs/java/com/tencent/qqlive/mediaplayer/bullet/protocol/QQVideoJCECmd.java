// Stand-in for the TVK bullet-comment protocol's command table (video SDK): maps a request name
// (its class name without "Request") or number to a command. The app defines no request
// structures, so the table holds no commands and every lookup answers null.
package com.tencent.qqlive.mediaplayer.bullet.protocol;

public enum QQVideoJCECmd {
    ;

    private int value;

    public int getValue() {
        return value;
    }

    public static QQVideoJCECmd fromName(String name) {
        for (QQVideoJCECmd cmd : values()) {
            if (cmd.name().equals(name)) {
                return cmd;
            }
        }
        return null;
    }

    public static QQVideoJCECmd fromValue(int value) {
        for (QQVideoJCECmd cmd : values()) {
            if (cmd.value == value) {
                return cmd;
            }
        }
        return null;
    }
}
