package com.tencent.gamehelper.ui.chat.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.utils.ImageOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Message text and its links. The text keeps a two-byte placeholder where each emoji ("em") or
 * mention ("at") stands; the links ([[type, position, length, content], ...], positions in UTF-8
 * bytes) say what each placeholder is: type 1 an emoji (content = its code), type 5 a mention
 * (content = {"roleId", "roleName"}). Other link types carry a whole message's payload.
 */
public class EmojiParser {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The text as sent: it keeps its placeholders, which the links index. */
    public static String buildContent(String text, List<EmojiItem2> emojis) {
        return text == null ? "" : text;
    }

    /** The links as the JSON array the server takes. */
    public static String encodeLinks(List<EmojiItem2> emojis) {
        JSONArray links = new JSONArray();
        if (emojis != null) {
            for (EmojiItem2 item : emojis) {
                links.put(new JSONArray().put(item.type).put(item.position).put(item.length).put(item.content));
            }
        }
        return links.toString();
    }

    /** The text with emoji pictures of width x height and mention names in place. */
    public static CharSequence parse(String text, String links, int width, int height) {
        return build(text, links, width, height, true);
    }

    /** The text with emoji names ("[Smile]") and mention names in place. */
    public static String getPlainText(String text, String links) {
        return build(text, links, 0, 0, false).toString();
    }

    /** One emoji picture by its code, over the placeholder "em". */
    public static SpannableString parseEmoji(String code) {
        EmojiItem emoji = EmojiManager.getInstance(context()).find(code);
        return emoji == null ? new SpannableString("" + code) : getEmojiSpan(emoji.resId, "em");
    }

    /** text drawn as the picture resId, at the size of chat text. */
    public static SpannableString getEmojiSpan(int resId, String text) {
        int size = ImageOptions.dp2px(context(), 23);
        SpannableString span = new SpannableString(text);
        span.setSpan(imageSpan(resId, size, size), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static boolean isRoleMentioned(long roleId, String links) {
        for (EmojiItem2 item : readLinks(links)) {
            if (item.type == 5) {
                try {
                    if (new JSONObject(item.content).optLong("roleId") == roleId) {
                        return true;
                    }
                } catch (Exception e) {
                    // not a mention payload
                }
            }
        }
        return false;
    }

    /** The start of text that is utf8Offset bytes long, or null when no character ends there. */
    public static String getPrefixByUtf8Offset(String text, int utf8Offset) {
        if (text == null) {
            return null;
        }
        int bytes = 0;
        for (int i = 0; i < text.length(); ) {
            if (bytes == utf8Offset) {
                return text.substring(0, i);
            }
            int cp = text.codePointAt(i);
            int n = Character.charCount(cp);
            bytes += new String(Character.toChars(cp)).getBytes(UTF8).length;
            i += n;
        }
        return bytes == utf8Offset ? text : null;
    }

    public static byte[] toBytes(CharSequence text) {
        return ("" + text).getBytes(UTF8);
    }

    public static String getLeadingWhitespace(String text) {
        int i = 0;
        while (text != null && i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return text == null ? "" : text.substring(0, i);
    }

    private static CharSequence build(String text, String links, int width, int height, boolean images) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        List<EmojiItem2> items = readLinks(links);
        // From the last placeholder back, so a mention name put in does not move the ones before it.
        for (int i = items.size() - 1; i >= 0; i--) {
            EmojiItem2 item = items.get(i);
            String before = getPrefixByUtf8Offset(text, item.position);
            String upTo = getPrefixByUtf8Offset(text, item.position + item.length);
            if ((item.type != 1 && item.type != 5) || before == null || upTo == null || upTo.length() <= before.length()) {
                continue;
            }
            int start = before.length();
            int end = upTo.length();
            if (item.type == 5) {
                ssb.replace(start, end, mentionName(item.content));
                continue;
            }
            EmojiItem emoji = EmojiManager.getInstance(context()).find(item.content);
            if (emoji == null) {
                continue;
            }
            if (images) {
                ssb.setSpan(imageSpan(emoji.resId, width, height), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.replace(start, end, emoji.text);
            }
        }
        return ssb;
    }

    /** The links in position order; an empty list when there are none or they do not parse. */
    private static List<EmojiItem2> readLinks(String links) {
        List<EmojiItem2> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(links);
            for (int i = 0; i < array.length(); i++) {
                JSONArray link = array.optJSONArray(i);
                if (link != null && link.length() >= 4) {
                    items.add(new EmojiItem2(link.optInt(0), link.optInt(1), link.optInt(2), link.optString(3)));
                }
            }
        } catch (Exception e) {
            // no links
        }
        Collections.sort(items, new Comparator<EmojiItem2>() {
            @Override
            public int compare(EmojiItem2 a, EmojiItem2 b) {
                return Integer.compare(a.position, b.position);
            }
        });
        return items;
    }

    private static String mentionName(String content) {
        try {
            return new JSONObject(content).optString("roleName");
        } catch (Exception e) {
            return "";
        }
    }

    private static ImageSpan imageSpan(int resId, int width, int height) {
        Drawable drawable = context().getResources().getDrawable(resId);
        drawable.setBounds(0, 0, width, height);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    private static Context context() {
        return AppInitializer.getInstance().getContext();
    }
}
