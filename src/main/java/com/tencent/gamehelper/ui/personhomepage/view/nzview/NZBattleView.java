/*
 * Fills one match row of game 10012 from a HomePagePlayGameInfo in the shared homepage_battle_item
 * layout, showing the MVP badge only for MVP matches.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nzview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;

/**
 * One match of game 10012: map, mode, kills and deaths, distance, MVP, win or loss and time.
 */
public class NZBattleView extends BaseBattleView {

    public NZBattleView(Activity activity, Context context, int battleType, ViewGroup viewGroup) {
        super(activity, context, battleType, viewGroup);
    }

    @Override
    public int getLayoutId() {
        return R.layout.homepage_battle_item;
    }

    @Override
    public void onBindView(int position, View view) {
        Object item = fragment.getItemAt(position);
        if (!(item instanceof HomePagePlayGameInfo)) {
            return;
        }
        HomePagePlayGameInfo game = (HomePagePlayGameInfo) item;
        // The summary line is homepage_kill_death formatted with the kill and death counts, for
        // example 12 and 3. The distance goes in the last argument.
        bindMatchRow(view, game, context.getString(R.string.homepage_kill_death, game.killCount, game.deathCount), game.dist);
        ((TextView) view.findViewById(R.id.battle_result)).setText(game.isWin == 1 ? R.string.homepage_battle_win : R.string.homepage_battle_lose);
        // The badge's visibility is set on every bind, so a recycled row does not keep a previous
        // match's MVP badge.
        view.findViewById(R.id.battle_mvp).setVisibility(game.isMvp ? VISIBLE : GONE);
    }
}
