/*
 * Fills two static lookup tables: one maps integer ids to short string prefixes, the other maps
 * string icon keys to drawable resource ids. Both tables start empty and are filled only by
 * registerIcons, so any read done before that call finds nothing, because HashMap.get and
 * SparseArray.get both return null for an absent key. Each gameNames entry is put just before a
 * run of icon keys that start with its string and end in a number. For example, 10012 maps to "nz"
 * and the keys "nz1" to "nz191" follow. Both fields are public and mutable, so other code can read
 * or change them directly, and nothing here ever clears them.
 */
package com.tencent.gamehelper.ui.account;

import android.util.SparseArray;

import com.tencent.gamehelper.dnf.R;

import java.util.HashMap;

/**
 * 游戏图标资源注册表。
 */
public class GameIconRegistry {

    /**
     * Maps an icon key such as "cod12" to the int id of a drawable resource. In most entries the
     * resource has the same name as the key. A key that was never put gives null, and unboxing
     * that null Integer to int throws a NullPointerException.
     */
    public static HashMap<String, Integer> iconResIds = new HashMap<String, Integer>();
    /**
     * Maps an integer id to the string prefix used by the icon keys registered after it.
     * SparseArray stores int keys without boxing them, and get returns null for any id that was
     * never put, which here means any id outside the ten registered by registerIcons.
     */
    public static SparseArray<String> gameNames = new SparseArray<String>();

    /**
     * 注册所有图标
     */
    public static void registerIcons() {

        // Each put replaces any earlier value for the same key, so calling this method again
        // leaves both tables with the same contents rather than adding duplicates. The first run
        // maps id 10023 to "jifeng" and starts its icon keys at 1.
        gameNames.put(10023, "jifeng");
        iconResIds.put("jifeng1", R.drawable.jifeng1);
        iconResIds.put("jifeng2", R.drawable.jifeng2);
        iconResIds.put("jifeng3", R.drawable.jifeng3);
        iconResIds.put("jifeng4", R.drawable.jifeng4);
        iconResIds.put("jifeng5", R.drawable.jifeng5);
        iconResIds.put("jifeng6", R.drawable.jifeng6);
        iconResIds.put("jifeng7", R.drawable.jifeng7);
        iconResIds.put("jifeng8", R.drawable.jifeng8);
        iconResIds.put("jifeng9", R.drawable.jifeng9);
        iconResIds.put("jifeng10", R.drawable.jifeng10);
        iconResIds.put("jifeng11", R.drawable.jifeng11);
        iconResIds.put("jifeng12", R.drawable.jifeng12);
        iconResIds.put("jifeng13", R.drawable.jifeng13);
        iconResIds.put("jifeng14", R.drawable.jifeng14);
        // The jifeng numbers go from 14 straight to 16, so a get for "jifeng15" returns null. The
        // valid numbers are 1 to 14, 16 and 17.
        iconResIds.put("jifeng16", R.drawable.jifeng16);
        iconResIds.put("jifeng17", R.drawable.jifeng17);

        // 天刀
        gameNames.put(10002, "tiandao");
        // Unlike the jifeng run, the tiandao numbers start at 0, and 6 is skipped before 7. The
        // valid numbers are 0 to 5 and 7.
        iconResIds.put("tiandao0", R.drawable.tiandao0);
        iconResIds.put("tiandao1", R.drawable.tiandao1);
        iconResIds.put("tiandao2", R.drawable.tiandao2);
        iconResIds.put("tiandao3", R.drawable.tiandao3);
        iconResIds.put("tiandao4", R.drawable.tiandao4);
        iconResIds.put("tiandao5", R.drawable.tiandao5);
        iconResIds.put("tiandao7", R.drawable.tiandao7);

        // 使命召唤
        gameNames.put(10010, "cod");
        // The cod run also starts at 0 and continues without gaps up to 30.
        iconResIds.put("cod0", R.drawable.cod0);
        iconResIds.put("cod1", R.drawable.cod1);
        iconResIds.put("cod2", R.drawable.cod2);
        iconResIds.put("cod3", R.drawable.cod3);
        iconResIds.put("cod4", R.drawable.cod4);
        iconResIds.put("cod5", R.drawable.cod5);
        iconResIds.put("cod6", R.drawable.cod6);
        iconResIds.put("cod7", R.drawable.cod7);
        iconResIds.put("cod8", R.drawable.cod8);
        iconResIds.put("cod9", R.drawable.cod9);
        iconResIds.put("cod10", R.drawable.cod10);
        iconResIds.put("cod11", R.drawable.cod11);
        iconResIds.put("cod12", R.drawable.cod12);
        iconResIds.put("cod13", R.drawable.cod13);
        iconResIds.put("cod14", R.drawable.cod14);
        iconResIds.put("cod15", R.drawable.cod15);
        iconResIds.put("cod16", R.drawable.cod16);
        iconResIds.put("cod17", R.drawable.cod17);
        iconResIds.put("cod18", R.drawable.cod18);
        iconResIds.put("cod19", R.drawable.cod19);
        iconResIds.put("cod20", R.drawable.cod20);
        iconResIds.put("cod21", R.drawable.cod21);
        iconResIds.put("cod22", R.drawable.cod22);
        iconResIds.put("cod23", R.drawable.cod23);
        iconResIds.put("cod24", R.drawable.cod24);
        iconResIds.put("cod25", R.drawable.cod25);
        iconResIds.put("cod26", R.drawable.cod26);
        iconResIds.put("cod27", R.drawable.cod27);
        iconResIds.put("cod28", R.drawable.cod28);
        iconResIds.put("cod29", R.drawable.cod29);
        iconResIds.put("cod30", R.drawable.cod30);
        // Numbering resumes at 41 after 30, so cod31 to cod40 are not in the map and lookups for
        // them return null.
        iconResIds.put("cod41", R.drawable.cod41);
        iconResIds.put("cod42", R.drawable.cod42);
        iconResIds.put("cod43", R.drawable.cod43);
        iconResIds.put("cod44", R.drawable.cod44);
        iconResIds.put("cod45", R.drawable.cod45);
        iconResIds.put("cod46", R.drawable.cod46);
        iconResIds.put("cod47", R.drawable.cod47);
        iconResIds.put("cod48", R.drawable.cod48);
        iconResIds.put("cod49", R.drawable.cod49);
        iconResIds.put("cod50", R.drawable.cod50);
        iconResIds.put("cod51", R.drawable.cod51);
        iconResIds.put("cod52", R.drawable.cod52);
        iconResIds.put("cod53", R.drawable.cod53);
        iconResIds.put("cod54", R.drawable.cod54);
        iconResIds.put("cod55", R.drawable.cod55);
        iconResIds.put("cod56", R.drawable.cod56);
        iconResIds.put("cod57", R.drawable.cod57);
        iconResIds.put("cod58", R.drawable.cod58);
        iconResIds.put("cod59", R.drawable.cod59);
        iconResIds.put("cod60", R.drawable.cod60);
        iconResIds.put("cod61", R.drawable.cod61);
        iconResIds.put("cod62", R.drawable.cod62);
        iconResIds.put("cod63", R.drawable.cod63);
        iconResIds.put("cod64", R.drawable.cod64);
        iconResIds.put("cod65", R.drawable.cod65);
        iconResIds.put("cod66", R.drawable.cod66);
        iconResIds.put("cod67", R.drawable.cod67);
        iconResIds.put("cod68", R.drawable.cod68);
        iconResIds.put("cod69", R.drawable.cod69);

        // Id 10001 maps to "bns". Its keys run from 1 to 8, with no 0 entry.
        gameNames.put(10001, "bns");
        iconResIds.put("bns1", R.drawable.bns1);
        iconResIds.put("bns2", R.drawable.bns2);
        iconResIds.put("bns3", R.drawable.bns3);
        iconResIds.put("bns4", R.drawable.bns4);
        iconResIds.put("bns5", R.drawable.bns5);
        iconResIds.put("bns6", R.drawable.bns6);
        iconResIds.put("bns7", R.drawable.bns7);
        iconResIds.put("bns8", R.drawable.bns8);

        // Id 10012 maps to "nz", the largest run in this method. It covers 1 to 30, then 41 to
        // 101, then 111 to 191 in steps of ten.
        gameNames.put(10012, "nz");
        iconResIds.put("nz1", R.drawable.nz1);
        iconResIds.put("nz2", R.drawable.nz2);
        iconResIds.put("nz3", R.drawable.nz3);
        iconResIds.put("nz4", R.drawable.nz4);
        iconResIds.put("nz5", R.drawable.nz5);
        iconResIds.put("nz6", R.drawable.nz6);
        iconResIds.put("nz7", R.drawable.nz7);
        iconResIds.put("nz8", R.drawable.nz8);
        iconResIds.put("nz9", R.drawable.nz9);
        iconResIds.put("nz10", R.drawable.nz10);
        iconResIds.put("nz11", R.drawable.nz11);
        iconResIds.put("nz12", R.drawable.nz12);
        iconResIds.put("nz13", R.drawable.nz13);
        iconResIds.put("nz14", R.drawable.nz14);
        iconResIds.put("nz15", R.drawable.nz15);
        iconResIds.put("nz16", R.drawable.nz16);
        iconResIds.put("nz17", R.drawable.nz17);
        iconResIds.put("nz18", R.drawable.nz18);
        iconResIds.put("nz19", R.drawable.nz19);
        iconResIds.put("nz20", R.drawable.nz20);
        iconResIds.put("nz21", R.drawable.nz21);
        iconResIds.put("nz22", R.drawable.nz22);
        iconResIds.put("nz23", R.drawable.nz23);
        iconResIds.put("nz24", R.drawable.nz24);
        iconResIds.put("nz25", R.drawable.nz25);
        iconResIds.put("nz26", R.drawable.nz26);
        iconResIds.put("nz27", R.drawable.nz27);
        iconResIds.put("nz28", R.drawable.nz28);
        iconResIds.put("nz29", R.drawable.nz29);
        iconResIds.put("nz30", R.drawable.nz30);

        // As with cod, the numbering jumps from 30 to 41, so nz31 to nz40 are not registered.
        iconResIds.put("nz41", R.drawable.nz41);
        iconResIds.put("nz42", R.drawable.nz42);
        iconResIds.put("nz43", R.drawable.nz43);
        iconResIds.put("nz44", R.drawable.nz44);
        iconResIds.put("nz45", R.drawable.nz45);
        iconResIds.put("nz46", R.drawable.nz46);
        iconResIds.put("nz47", R.drawable.nz47);
        iconResIds.put("nz48", R.drawable.nz48);
        iconResIds.put("nz49", R.drawable.nz49);
        iconResIds.put("nz50", R.drawable.nz50);
        iconResIds.put("nz51", R.drawable.nz51);
        iconResIds.put("nz52", R.drawable.nz52);
        iconResIds.put("nz53", R.drawable.nz53);
        iconResIds.put("nz54", R.drawable.nz54);
        iconResIds.put("nz55", R.drawable.nz55);
        iconResIds.put("nz56", R.drawable.nz56);
        iconResIds.put("nz57", R.drawable.nz57);
        iconResIds.put("nz58", R.drawable.nz58);
        iconResIds.put("nz59", R.drawable.nz59);
        iconResIds.put("nz60", R.drawable.nz60);
        iconResIds.put("nz61", R.drawable.nz61);
        iconResIds.put("nz62", R.drawable.nz62);
        iconResIds.put("nz63", R.drawable.nz63);
        iconResIds.put("nz64", R.drawable.nz64);
        iconResIds.put("nz65", R.drawable.nz65);
        iconResIds.put("nz66", R.drawable.nz66);
        iconResIds.put("nz67", R.drawable.nz67);
        iconResIds.put("nz68", R.drawable.nz68);
        iconResIds.put("nz69", R.drawable.nz69);
        iconResIds.put("nz70", R.drawable.nz70);
        iconResIds.put("nz71", R.drawable.nz71);
        iconResIds.put("nz72", R.drawable.nz72);
        iconResIds.put("nz73", R.drawable.nz73);
        iconResIds.put("nz74", R.drawable.nz74);
        iconResIds.put("nz75", R.drawable.nz75);
        iconResIds.put("nz76", R.drawable.nz76);
        iconResIds.put("nz77", R.drawable.nz77);
        iconResIds.put("nz78", R.drawable.nz78);
        iconResIds.put("nz79", R.drawable.nz79);
        iconResIds.put("nz80", R.drawable.nz80);
        iconResIds.put("nz81", R.drawable.nz81);
        iconResIds.put("nz82", R.drawable.nz82);
        iconResIds.put("nz83", R.drawable.nz83);
        iconResIds.put("nz84", R.drawable.nz84);
        iconResIds.put("nz85", R.drawable.nz85);
        iconResIds.put("nz86", R.drawable.nz86);
        iconResIds.put("nz87", R.drawable.nz87);
        iconResIds.put("nz88", R.drawable.nz88);
        iconResIds.put("nz89", R.drawable.nz89);
        iconResIds.put("nz90", R.drawable.nz90);
        iconResIds.put("nz91", R.drawable.nz91);
        iconResIds.put("nz92", R.drawable.nz92);
        iconResIds.put("nz93", R.drawable.nz93);
        iconResIds.put("nz94", R.drawable.nz94);
        iconResIds.put("nz95", R.drawable.nz95);
        iconResIds.put("nz96", R.drawable.nz96);
        iconResIds.put("nz97", R.drawable.nz97);
        iconResIds.put("nz98", R.drawable.nz98);
        iconResIds.put("nz99", R.drawable.nz99);
        iconResIds.put("nz100", R.drawable.nz100);
        iconResIds.put("nz101", R.drawable.nz101);

        // From here each key is ten above the previous one, so "nz111" and "nz121" exist but
        // "nz112" does not.
        iconResIds.put("nz111", R.drawable.nz111);
        iconResIds.put("nz121", R.drawable.nz121);
        iconResIds.put("nz131", R.drawable.nz131);
        iconResIds.put("nz141", R.drawable.nz141);
        iconResIds.put("nz151", R.drawable.nz151);
        iconResIds.put("nz161", R.drawable.nz161);
        iconResIds.put("nz171", R.drawable.nz171);
        iconResIds.put("nz181", R.drawable.nz181);
        iconResIds.put("nz191", R.drawable.nz191);

        // 玄武
        gameNames.put(10021, "xuanwu");
        // A HashMap does not keep insertion order, so registering xuanwu1 before xuanwu0 has no
        // effect on lookups.
        iconResIds.put("xuanwu1", R.drawable.xuanwu1);
        iconResIds.put("xuanwu0", R.drawable.xuanwu0);

        // 斗战神
        gameNames.put(10022, "douzhanshen");
        // The douzhanshen keys run from 1 to 8 with no gaps.
        iconResIds.put("douzhanshen1", R.drawable.douzhanshen1);
        iconResIds.put("douzhanshen2", R.drawable.douzhanshen2);
        iconResIds.put("douzhanshen3", R.drawable.douzhanshen3);
        iconResIds.put("douzhanshen4", R.drawable.douzhanshen4);
        iconResIds.put("douzhanshen5", R.drawable.douzhanshen5);
        iconResIds.put("douzhanshen6", R.drawable.douzhanshen6);
        iconResIds.put("douzhanshen7", R.drawable.douzhanshen7);
        iconResIds.put("douzhanshen8", R.drawable.douzhanshen8);

        // 寻仙
        gameNames.put(10025, "xunxian");
        // The xunxian keys run from 1 to 4.
        iconResIds.put("xunxian1", R.drawable.xunxian1);
        iconResIds.put("xunxian2", R.drawable.xunxian2);
        iconResIds.put("xunxian3", R.drawable.xunxian3);
        iconResIds.put("xunxian4", R.drawable.xunxian4);

        // 新流星蝴蝶剑
        gameNames.put(10030, "xinliuxing");
        iconResIds.put("xinliuxing1", R.drawable.xuanwu1);
        iconResIds.put("xinliuxing0", R.drawable.xuanwu0);

        // 王者荣耀.
        gameNames.put(20001, "wangzhe");

        // Id 20001 maps to "wangzhe". Its keys run from 1 to 21, plus a separate 100 that follows
        // 21 directly.
        iconResIds.put("wangzhe1", R.drawable.wangzhe1);
        iconResIds.put("wangzhe2", R.drawable.wangzhe2);
        iconResIds.put("wangzhe3", R.drawable.wangzhe3);
        iconResIds.put("wangzhe4", R.drawable.wangzhe4);
        iconResIds.put("wangzhe5", R.drawable.wangzhe5);
        iconResIds.put("wangzhe6", R.drawable.wangzhe6);
        iconResIds.put("wangzhe7", R.drawable.wangzhe7);
        iconResIds.put("wangzhe8", R.drawable.wangzhe8);
        iconResIds.put("wangzhe9", R.drawable.wangzhe9);
        iconResIds.put("wangzhe10", R.drawable.wangzhe10);
        iconResIds.put("wangzhe11", R.drawable.wangzhe11);
        iconResIds.put("wangzhe12", R.drawable.wangzhe12);
        iconResIds.put("wangzhe13", R.drawable.wangzhe13);
        iconResIds.put("wangzhe14", R.drawable.wangzhe14);
        iconResIds.put("wangzhe15", R.drawable.wangzhe15);
        iconResIds.put("wangzhe16", R.drawable.wangzhe16);
        iconResIds.put("wangzhe17", R.drawable.wangzhe17);
        iconResIds.put("wangzhe18", R.drawable.wangzhe18);
        iconResIds.put("wangzhe19", R.drawable.wangzhe19);
        iconResIds.put("wangzhe20", R.drawable.wangzhe20);
        iconResIds.put("wangzhe21", R.drawable.wangzhe21);
        // Key 100 stands outside the 1 to 21 range, so code that builds keys from numbers must
        // allow for this jump.
        iconResIds.put("wangzhe100", R.drawable.wangzhe100);

        // The smoba keys repeat the wangzhe numbering, 1 to 21 and 100, but no gameNames value
        // holds "smoba". No id in gameNames therefore leads to this prefix.
        iconResIds.put("smoba1", R.drawable.smoba1);
        iconResIds.put("smoba2", R.drawable.smoba2);
        iconResIds.put("smoba3", R.drawable.smoba3);
        iconResIds.put("smoba4", R.drawable.smoba4);
        iconResIds.put("smoba5", R.drawable.smoba5);
        iconResIds.put("smoba6", R.drawable.smoba6);
        iconResIds.put("smoba7", R.drawable.smoba7);
        iconResIds.put("smoba8", R.drawable.smoba8);
        iconResIds.put("smoba9", R.drawable.smoba9);
        iconResIds.put("smoba10", R.drawable.smoba10);
        iconResIds.put("smoba11", R.drawable.smoba11);
        iconResIds.put("smoba12", R.drawable.smoba12);
        iconResIds.put("smoba13", R.drawable.smoba13);
        iconResIds.put("smoba14", R.drawable.smoba14);
        iconResIds.put("smoba15", R.drawable.smoba15);
        iconResIds.put("smoba16", R.drawable.smoba16);
        iconResIds.put("smoba17", R.drawable.smoba17);
        iconResIds.put("smoba18", R.drawable.smoba18);
        iconResIds.put("smoba19", R.drawable.smoba19);
        iconResIds.put("smoba20", R.drawable.smoba20);
        iconResIds.put("smoba21", R.drawable.smoba21);
        // This is the last put. The method returns nothing, and the filled tables are read through
        // the two static fields.
        iconResIds.put("smoba100", R.drawable.smoba100);
    }
}
