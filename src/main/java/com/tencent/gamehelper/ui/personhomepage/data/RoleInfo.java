package com.tencent.gamehelper.ui.personhomepage.data;

import com.tencent.gamehelper.view.hexagonview.HexagonData;

/**
 * Remark defaults to an empty string. The name and both images stay null until set.
 */
public class RoleInfo {
    public HexagonData avatar;
    public HexagonData avatarFrame;
    public String name;
    public String remark = "";
    public long roleId;
    public long ownerId;
    public boolean visible;
    /** The "watch" text of the first battle still running, or null. */
    public String watchTip;
}
