package com.tencent.gamehelper.ui.personhomepage.data;

/**
 * A row of the role panel: an account title row (isTitle) or a role row.
 */
public class RoleManageItem {
    public boolean isTitle;
    // title row
    public String headUrl;
    public String userName;
    public String accountType;
    // role row
    public long roleId;
    public String icon;
    public String roleName;
    public String areaName;
    public String serverName;
    public int job;
}
