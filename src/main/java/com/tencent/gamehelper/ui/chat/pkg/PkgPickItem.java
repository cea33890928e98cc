package com.tencent.gamehelper.ui.chat.pkg;

/**
 * A role holding red packet currency that can be withdrawn into the game.
 */
public class PkgPickItem {
    public int remain;
    public long roleId;
    public String roleIcon;
    public String roleName;
    public String roleJob;
    public int level;
    public String areaName;
    public String serverName;

    /** Where the role plays and what it is: "area server  job Lv level". */
    public String getRoleDesc() {
        return areaName + " " + serverName + "  " + roleJob + " Lv" + level;
    }
}
