package com.tencent.gamehelper.ui.chat.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.tencent.gamehelper.dnf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoji set (names in R.array.chat_emoji_names, pictures in R.array.chat_emoji_icons), cut
 * into the pages of the emoji panel: three rows of seven keys, the last key of each page deleting.
 * An emoji's code is its name.
 */
public class EmojiManager {
    private static final int KEYS_PER_PAGE = 21;
    private static EmojiManager instance;

    private final EmojiGroup data = new EmojiGroup();
    private final Map<String, EmojiItem> byCode = new HashMap<>();

    public static synchronized EmojiManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiManager(context.getApplicationContext());
        }
        return instance;
    }

    private EmojiManager(Context context) {
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.chat_emoji_names);
        TypedArray icons = res.obtainTypedArray(R.array.chat_emoji_icons);
        List<EmojiItem> page = null;
        for (int i = 0; i < names.length; i++) {
            EmojiItem item = new EmojiItem(icons.getResourceId(i, 0), "[" + names[i] + "]", names[i]);
            byCode.put(item.code, item);
            if (page == null || page.size() == KEYS_PER_PAGE - 1) {
                page = new ArrayList<>();
                data.pages.add(page);
            }
            page.add(item);
        }
        icons.recycle();
        for (List<EmojiItem> p : data.pages) {
            p.add(new EmojiItem(R.drawable.face_del_ico_dafeult, "", ""));
        }
    }

    public EmojiGroup getData() {
        return data;
    }

    /** The emoji with this code, or null. */
    EmojiItem find(String code) {
        return code == null ? null : byCode.get(code);
    }

    public static class EmojiGroup {
        private final List<List<EmojiItem>> pages = new ArrayList<>();

        public List<List<EmojiItem>> getPages() {
            return pages;
        }
    }
}
