package com.tencent.gamehelper.ui.chat.emoji;

/**
 * Emoji text for the moment feed's forms: the same rendering as the chat's.
 */
public class EmojiUtil {
    public static CharSequence parseEmojiText(String text, String links, int width, int height) {
        return EmojiParser.parse(text, links, width, height);
    }
}
