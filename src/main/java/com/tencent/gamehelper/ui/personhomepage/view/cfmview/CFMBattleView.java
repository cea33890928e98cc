/*
 * Fills one match row of game 20003 from a HomePagePlayGameInfo, using the shared
 * homepage_battle_item layout with the MVP badge always hidden.
 */
package com.tencent.gamehelper.ui.personhomepage.view.cfmview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;

/**
 * One match of game 20003: map, mode, the match's summary line, result and time. A match without
 * a result (isWin -1) shows none.
 */
public class CFMBattleView extends BaseBattleView {

    public CFMBattleView(Activity activity, Context context, int battleType, ViewGroup viewGroup) {
        super(activity, context, battleType, viewGroup);
    }

    @Override
    public int getLayoutId() {
        return R.layout.homepage_battle_item;
    }

    @Override
    public void onBindView(int position, View view) {
        // A position whose item is not a HomePagePlayGameInfo, including null, leaves the recycled
        // view unchanged.
        Object item = fragment.getItemAt(position);
        if (!(item instanceof HomePagePlayGameInfo)) {
            return;
        }
        HomePagePlayGameInfo game = (HomePagePlayGameInfo) item;
        // The match's info text is the summary line, and an empty string goes in the last
        // argument, where NZBattleView passes game.dist.
        bindMatchRow(view, game, game.info, "");
        TextView result = (TextView) view.findViewById(R.id.battle_result);
        // Any negative isWin clears the result. Otherwise 1 shows win and any other value, such as
        // 0 or 2, shows lose.
        if (game.isWin < 0) {
            result.setText("");
        } else {
            result.setText(game.isWin == 1 ? R.string.homepage_battle_win : R.string.homepage_battle_lose);
        }
        view.findViewById(R.id.battle_mvp).setVisibility(GONE);
    }
}
