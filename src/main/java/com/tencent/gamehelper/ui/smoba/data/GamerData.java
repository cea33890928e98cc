/*
 * Mutable record of one player's figures for a match: identity fields, kill, death and assist
 * counts, several counters and maxima, the percentage and per-minute values, an equipment list and
 * a nested TeamEffectData block. Every field is public and set directly by callers; nothing here
 * computes or checks values. The two reference-typed members that hold other records are created
 * with the object, while the String fields start as null. toString prints every field and recurses
 * into EquipInfoData and TeamEffectData through their own toString methods.
 */
package com.tencent.gamehelper.ui.smoba.data;

import java.util.ArrayList;
import java.util.List;

public class GamerData {
    /**
     * Kept as an int, not a boolean, so readers compare it with a number rather than test it
     * directly; the same holds for isFriend and isThrowEgg.
     */
    public int isSelf;
    public int isFriend;
    public int roleId;
    public String openId;
    public int winMVP;
    public int loseMVP;
    public int heroLevel;
    public String gradeLevel;
    public int gradeLevelId;
    public String skillIcon;
    public int killCount;
    public int deadCount;
    public int assistCount;
    public float gameScore;
    /**
     * Starts as an empty list, so code that iterates the equipment needs no null check unless the
     * field is reassigned.
     */
    public List<EquipInfoData> equipList = new ArrayList<>();
    public String heroIcon;
    public int heroId;
    public String roleName;
    public int nameColor;
    public String heroName;
    public int godLikeCount;
    public int fiveKill;
    public int fourKill;
    public int threeKill;
    public int maxKill;
    public int maxHurt;
    public int maxAssist;
    public int maxTower;
    public int maxBeHurt;
    public int maxMoney;
    public int isThrowEgg;
    public double totalHurtPercent;//总输出占比
    public double totalHurtHeroCntPercent;// 总击杀占比
    public double totalBeHurtedCntPercent;//总承伤占比
    public int totalHurtHeroCntPerMin;//十击杀
    public int totalOutputPerMin;//十输出
    public int totalBeHurtedCntPerMin;//十承伤
    /**
     * Created with the object, and its items list is also pre-made, so a fresh record prints and
     * iterates without nulls.
     */
    public TeamEffectData teamEffectData = new TeamEffectData();

    @Override
    public String toString() {
        return "GamerData{" +
                "isSelf=" + isSelf +
                ", isFriend=" + isFriend +
                ", roleId=" + roleId +
                ", openId='" + openId + '\'' +
                ", winMVP=" + winMVP +
                ", loseMVP=" + loseMVP +
                ", heroLevel=" + heroLevel +
                ", gradeLevel='" + gradeLevel + '\'' +
                ", gradeLevelId=" + gradeLevelId +
                ", skillIcon='" + skillIcon + '\'' +
                ", killCount=" + killCount +
                ", deadCount=" + deadCount +
                ", assistCount=" + assistCount +
                ", gameScore=" + gameScore +
                ", equipList=" + equipList +
                ", heroIcon='" + heroIcon + '\'' +
                ", heroId=" + heroId +
                ", roleName='" + roleName + '\'' +
                ", nameColor=" + nameColor +
                ", heroName='" + heroName + '\'' +
                ", godLikeCount=" + godLikeCount +
                ", fiveKill=" + fiveKill +
                ", fourKill=" + fourKill +
                ", threeKill=" + threeKill +
                ", maxKill=" + maxKill +
                ", maxHurt=" + maxHurt +
                ", maxAssist=" + maxAssist +
                ", maxTower=" + maxTower +
                ", maxBeHurt=" + maxBeHurt +
                ", maxMoney=" + maxMoney +
                ", isThrowEgg=" + isThrowEgg +
                ", totalHurtPercent=" + totalHurtPercent +
                ", totalHurtHeroCntPercent=" + totalHurtHeroCntPercent +
                ", totalBeHurtedCntPercent=" + totalBeHurtedCntPercent +
                ", totalHurtHeroCntPerMin=" + totalHurtHeroCntPerMin +
                ", totalOutputPerMin=" + totalOutputPerMin +
                ", totalBeHurtedCntPerMin=" + totalBeHurtedCntPerMin +
                ", teamEffectData=" + teamEffectData +
                '}';
    }
}
