package com.tencent.gamehelper.ui.chat.emoji;

/**
 * Told which key of the emoji panel was tapped (the delete key included).
 */
public interface EmojiClickListener {
    void onEmojiClick(EmojiItem item);
}
