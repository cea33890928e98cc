package com.tencent.gamehelper.entity;

import com.tencent.gamehelper.model.DBItem;

/**
 * One game record on a person's home page (a battle of the role). It is a DBItem only so that a
 * ContactCache can hold it; it has no columns and is never stored.
 */
public class HomePagePlayGameInfo extends DBItem {
    private static DBInfo dbInfo = DBItem.initAutoDBInfo(HomePagePlayGameInfo.class);

    /** The list row type. */
    public int viewType;
    public String iconUrl;
    /** Detail page address of the record. */
    public String detail;
    public String gameName;
    public int killCount;
    public int deathCount;
    public int assistCount;
    public boolean isMvp;
    public String gameTime;
    public String winCamp;
    public String selfCamp;
    /** What a game still being played shows instead of its score. */
    public CharSequence playingInfo;
    public boolean isPlaying;
    public int multiKill;
    public int battleServerId;
    public int battleRelayId;
    public int battleId;
    public int battleType;
    public String gameAttr;
    public String selectTag;
    public String mapUrl;
    /** 1 won, 0 lost, -1 unknown. */
    public int isWin;
    public String modeName;
    public String dist;
    public String info;

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long id) {
    }

    @Override
    public long getRowId() {
        return 0;
    }
}
