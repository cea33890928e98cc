package com.tencent.gamehelper.ui.window;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * A battle report window: its view, made by createView, and the battle data it shows. The
 * BattleWindowManager it is set on puts it on screen and sets manager.
 */
public abstract class BattleWindowBase {
    protected Context context;
    protected View rootView;
    protected BattleWindowManager manager;
    /** The player's own role ids, to find the player in the battle. */
    protected long[] roleIds;
    protected String gamePackageName;

    public BattleWindowBase(Context context) {
        this.context = context;
        rootView = createView();
    }

    public abstract View createView();

    public abstract void onData(JSONObject jsonData);

    public void setRoleIds(long[] roleIds) {
        this.roleIds = roleIds;
    }

    public void setGamePackageName(String gamePackageName) {
        this.gamePackageName = gamePackageName;
    }

    public void setBattleData(JSONObject data) {
        onData(data);
    }
}
