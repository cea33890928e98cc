/*
 * Abstract base for the battle-type picker overlay. The constructor stores the context and
 * fragment, inflates the subclass layout from getLayoutId and hands it to initView, so both hooks
 * run during super construction, before any subclass field initializer. setSelectedOption does
 * nothing and getBattleType returns -1 unless a subclass overrides them, and create always builds
 * BattleTypeSelectView.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.BattleTypeOption;

public abstract class BaseBattleTypeSelectView extends FrameLayout {

    protected BattleTypeOption selectedOption;

    protected Context context;
    protected HomePageBaseFragment fragment;

    public BaseBattleTypeSelectView(Context context, HomePageBaseFragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        View layout = LayoutInflater.from(context).inflate(getLayoutId(), null);
        addView(layout);
        initView(layout);
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public void setSelectedOption(BattleTypeOption option) {

    }

    public int getBattleType() {
        return -1;
    }

    public static BaseBattleTypeSelectView create(Context context, HomePageBaseFragment fragment) {
        return new BattleTypeSelectView(context, fragment);
    }
}
