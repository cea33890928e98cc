package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.view.nzview.NZBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleTitleView2;

/**
 * Per-game header row above the battle list (streak, record visibility toggle), built through
 * create(). The layout is inflated in the constructor; bindView fills it from the page's first
 * role once the fragment is set.
 */
public abstract class BaseBattleTitleView extends FrameLayout {
    protected Context context;
    protected int viewType;
    protected HomePageBaseFragment fragment;

    public BaseBattleTitleView(Context context, int viewType, ViewGroup parent) {
        super(context);
        this.context = context;
        this.viewType = viewType;
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        addView(view);
    }

    public abstract int getLayoutId();

    public abstract void bindView(View itemView);

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    public static BaseBattleTitleView create(Context context, int gameId, ViewGroup parent) {
        return create(context, gameId, parent, 1);
    }

    /** Null for a game without a battle header, and for 20001 with a style other than 1 or 2. */
    public static BaseBattleTitleView create(Context context, int gameId, ViewGroup parent, int style) {
        if (gameId == 20001) {
            if (style == 1) {
                return new SmobaBattleTitleView(context, gameId, parent);
            } else if (style == 2) {
                return new SmobaBattleTitleView2(context, gameId, parent);
            }
        } else if (gameId == 10012) {
            return new NZBattleTitleView(context, gameId, parent);
        }
        return null;
    }
}
