package com.tencent.gamehelper.ui.chat.emoji;

/**
 * One entry of a message's links: [type, position, length, content]. position is the UTF-8 byte
 * offset in the message text, length the bytes of the placeholder there ("em" for an emoji, "at"
 * for a mention), content the emoji code or a JSON payload. extra is the optional fifth slot.
 */
public class EmojiItem2 {
    public int type;
    public int position;
    public int length;
    public String content;
    public String extra;

    public EmojiItem2(int type, int position, int length, String content) {
        this.type = type;
        this.position = position;
        this.length = length;
        this.content = content;
    }

    public EmojiItem2(EmojiItem2 other) {
        this(other.type, other.position, other.length, other.content);
        this.extra = other.extra;
    }
}
