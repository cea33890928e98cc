package com.tencent.gamehelper.ui.chat.emoji;

/**
 * One key of the emoji panel: its picture, its name as text ("[Smile]") and the code that a
 * message's links carry for it.
 */
public class EmojiItem {
    public int resId;
    public String text;
    public String code;

    public EmojiItem(int resId, String text, String code) {
        this.resId = resId;
        this.text = text;
        this.code = code;
    }
}
