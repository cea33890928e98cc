package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.ui.chat.emoji.EmojiItem2;

import java.util.List;

/**
 * A message about to be sent: its text (with placeholders), its links and its message type.
 */
public class ChatEmojiPayload {
    public String text;
    public List<EmojiItem2> emojis;
    public int type;
}
