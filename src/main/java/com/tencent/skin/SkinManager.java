package com.tencent.skin;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.Map;

/**
 * Resolves skinned attributes: an XML attribute whose value points at a theme attribute
 * ("?attr/name", which an AttributeSet reports as "?id") is skinned, so the view reads it again
 * from the current theme whenever it applies its skin.
 */
public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /**
     * Records each skinned attribute of attrs in skinAttributes (attribute name to "?id") and
     * returns the referenced theme attribute ids in ascending order, ready for
     * obtainStyledAttributes. Returns null when attrs holds no skinned attribute.
     */
    public int[] resolveAttributes(AttributeSet attrs, Map<String, String> skinAttributes, Context context, Skinnable view) {
        if (attrs == null) {
            return null;
        }
        int[] ids = new int[attrs.getAttributeCount()];
        int count = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String value = attrs.getAttributeValue(i);
            int id = parseThemeAttr(value);
            if (id != 0) {
                skinAttributes.put(attrs.getAttributeName(i), value);
                ids[count++] = id;
            }
        }
        if (count == 0) {
            return null;
        }
        int[] result = Arrays.copyOf(ids, count);
        Arrays.sort(result);
        return result;
    }

    /**
     * Index in skinAttrs of the theme attribute that value ("?id") points at, or -1.
     */
    public static int findColorSchemeIndex(String value, int[] skinAttrs) {
        int id = parseThemeAttr(value);
        if (id == 0 || skinAttrs == null) {
            return -1;
        }
        for (int i = 0; i < skinAttrs.length; i++) {
            if (skinAttrs[i] == id) {
                return i;
            }
        }
        return -1;
    }

    private static int parseThemeAttr(String value) {
        if (value == null || value.length() < 2 || value.charAt(0) != '?') {
            return 0;
        }
        try {
            return Integer.parseInt(value.substring(1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
