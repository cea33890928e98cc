/*
 * Builds a TextForm whose text is f_text rendered with the emojis and links in f_links at 23dp
 * icon size, or null when there is nothing to show.
 */
package com.tencent.gamehelper.ui.moment.model;

import android.text.TextUtils;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiUtil;
import com.tencent.gamehelper.utils.DisplayUtil;

import java.io.Serializable;

public class TextForm implements Serializable {
    public CharSequence text;

    public static Object getForm(FeedItem item) {
        TextForm form = new TextForm();
        // An f_links value of exactly "[]" counts as no links, so a blank f_text with "[]" leaves
        // text null.
        if (!TextUtils.isEmpty(item.f_text) || (!TextUtils.isEmpty(item.f_links) && !item.f_links.equals("[]"))) {
            int px = DisplayUtil.dp2px(AppInitializer.getInstance().getContext(), 23);
            form.text = EmojiUtil.parseEmojiText(item.f_text, item.f_links, px, px);
        }
        return form;
    }
}
