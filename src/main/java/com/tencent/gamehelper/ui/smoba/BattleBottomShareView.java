package com.tencent.gamehelper.ui.smoba;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tencent.gamehelper.dnf.R;

/**
 * The strip drawn under a shared battle record picture: the app's logo and where to get it.
 */
public class BattleBottomShareView extends FrameLayout {

    public BattleBottomShareView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.battle_bottom_share_view, this, true);
    }
}
