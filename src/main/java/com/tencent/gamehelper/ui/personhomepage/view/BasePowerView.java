/*
 * Abstract base for per-game power views. The constructor inflates the subclass layout against the
 * given group without attaching it, then adds it to this frame. Callers wire in the fragment and a
 * HomePagePresenter listener through setters before rows bind through onBindView.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.view.dnfview.DNFPowerView;

public abstract class BasePowerView extends FrameLayout {

    protected Context context;
    protected HomePageBaseFragment fragment;
    protected HomePagePresenter listener;

    public BasePowerView(Context context, int gameId, ViewGroup viewGroup) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(getLayoutId(), viewGroup, false);
        addView(view);
    }

    public abstract int getLayoutId();

    public void onBindView(int position, View view) {

    }

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(HomePagePresenter l) {
        this.listener = l;
    }

    /**
     * Only game id 10014 has a power view; every other id returns null.
     */
    public static BasePowerView create(Context context, int gameId, ViewGroup viewGroup) {
        if (gameId == 10014) {
            return new DNFPowerView(context, gameId, viewGroup);
        }
        return null;
    }
}
