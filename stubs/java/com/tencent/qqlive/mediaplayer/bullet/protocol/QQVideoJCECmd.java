// Stand-in for the TVK bullet-comment protocol's command table (video SDK): maps a request name
// (its class name without "Request") or number to a command; null for one it does not hold. It
// holds the bullet-comment command, whose request is jce.BulletCommentRequest.
package com.tencent.qqlive.mediaplayer.bullet.protocol;

public enum QQVideoJCECmd {
    BulletComment(1);

    private final int value;

    QQVideoJCECmd(int value) {
        this.value = value;
    }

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
