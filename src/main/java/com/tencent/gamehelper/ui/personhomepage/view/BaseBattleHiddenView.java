package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleHiddenView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleHiddenViewV2;

/**
 * Row shown instead of the battle list while a role's records are hidden, built through create().
 * handler runs the answers of its requests on the main thread.
 */
public abstract class BaseBattleHiddenView extends FrameLayout {
    protected Context context;
    protected int viewType;
    protected HomePageBaseFragment fragment;
    protected Handler handler = new Handler(Looper.getMainLooper());

    public BaseBattleHiddenView(Context context, int viewType, ViewGroup parent) {
        super(context);
        this.context = context;
        this.viewType = viewType;
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        addView(view);
    }

    public abstract int getLayoutId();

    public abstract void bindView(int position, View itemView);

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    public static BaseBattleHiddenView create(Context context, int gameId, ViewGroup parent) {
        return create(context, gameId, parent, 1);
    }

    /** Null for any game but 20001, and for a style other than 1 or 2. */
    public static BaseBattleHiddenView create(Context context, int gameId, ViewGroup parent, int style) {
        if (gameId == 20001) {
            if (style == 1) {
                return new SmobaBattleHiddenView(context, gameId, parent);
            } else if (style == 2) {
                return new SmobaBattleHiddenViewV2(context, gameId, parent);
            }
        }
        return null;
    }
}
