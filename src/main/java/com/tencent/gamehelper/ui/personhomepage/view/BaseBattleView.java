/*
 * Abstract base for per-game battle list views. create maps a battle type and page index to a
 * concrete view, and the constructor inflates that subclass's layout from getLayoutId into this
 * frame. Callers then pass a fragment with setFragment and feed rows through onBindView, which
 * subclasses override and can fill with bindMatchRow for the shared match-row layout. No
 * constructor sets the fragment field, so it stays null until setFragment is called.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.utils.ImageOptions;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.view.cfmview.CFMBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.nzview.NZBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleView2;

public abstract class BaseBattleView extends FrameLayout  {

    protected Context context;
    protected int battleType;
    protected Activity activity;

    protected HomePageBaseFragment fragment;

    public BaseBattleView(Activity activity, Context context, int battleType, ViewGroup viewGroup) {
        super(context);
        this.context = context;
        this.battleType = battleType;
        this.activity = activity;
        // The parent group only supplies layout params for the inflated root; attachToRoot false
        // keeps it out of that group, and it is added to this frame instead.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), viewGroup,false);
        addView(view);
    }

    public abstract int getLayoutId();

    public static BaseBattleView create(Activity activity, Context context, int battleType, ViewGroup viewGroup) {
        return create(activity, context, battleType, viewGroup, 1);
    }

    /**
     * Only type 20001 reads pageIndex: 1 gives SmobaBattleView and 2 gives SmobaBattleView2, while
     * types 10012 and 20003 ignore it.
     */
    public static BaseBattleView create(Activity activity, Context context, int battleType, ViewGroup viewGroup, int pageIndex) {
        if (battleType == 20001) {
            if (pageIndex == 1) {
                return new SmobaBattleView(activity,context,battleType,viewGroup);
            } else if (pageIndex == 2){
                return new SmobaBattleView2(activity, context, battleType, viewGroup);
            }
        } else if (battleType == 10012) {
            return new NZBattleView(activity,context,battleType,viewGroup);
        } else if (battleType == 20003) {
            return new CFMBattleView(activity,context,battleType,viewGroup);
        }
        // Any other type, or 20001 with a page index other than 1 or 2, yields null, so callers
        // must check the result.
        return null;
    }

    public void onBindView(int position, View view) {

    }

    /** Fills the homepage_battle_item row: map, name, mode and time, with the game's own score and info lines. */
    protected void bindMatchRow(View view, HomePagePlayGameInfo game, CharSequence score, CharSequence info) {
        // The map image loads through the shared ImageLoader with default options, and the text
        // fields are set at once from the game record and the given score and info.
        ImageLoader.getInstance().displayImage(game.mapUrl, (ImageView) view.findViewById(R.id.battle_map), ImageOptions.defaultOptions);
        ((TextView) view.findViewById(R.id.battle_name)).setText(game.gameName);
        ((TextView) view.findViewById(R.id.battle_mode)).setText(game.modeName);
        ((TextView) view.findViewById(R.id.battle_score)).setText(score);
        ((TextView) view.findViewById(R.id.battle_info)).setText(info);
        ((TextView) view.findViewById(R.id.battle_time)).setText(game.gameTime);
    }

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }
}
