/*
 * Turns each position of a home page list into a row view. createExtraView asks the fragment for
 * the position's row type, then either hands off to the base class's row builders or builds the
 * honor and title rows itself. The recycled view is reused only when it is already of the needed
 * class.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nzview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageViewBase;

/**
 * The home page list of game 10012 (GameRecordPresenter): the role card (1), the honors (4), the
 * record title (15), one row per match (7), and the no-match and failure rows (10, 11).
 */
public class NzHomePageView extends HomePageViewBase {

    public NzHomePageView(Context context, Activity activity, int viewType) {
        super(context, activity, viewType);
    }

    @Override
    public View createExtraView(int position, View convertView, ViewGroup parent) {
        // The fragment decides the row type; a position it maps to none of the cases below falls
        // through to default.
        int type = fragment.getIndexOf(position);
        switch (type) {
            case 1:
                return createRoleCardRow(position, convertView, parent);
            case 7:
                return createBattleRow(position, convertView, parent);
            case 4: {
                // Reuse needs convertView to be a BaseHonorView; any other recycled row, or null,
                // makes a fresh one. The fragment is set on every bind, so reused and fresh views
                // alike read the current one.
                BaseHonorView honor = convertView instanceof BaseHonorView ? (BaseHonorView) convertView
                        : BaseHonorView.create(context, viewType, parent);
                honor.setFragment(fragment);
                honor.onBindView(honor);
                return honor;
            }
            case 15: {
                // Same reuse rule as the honor row, keyed on BaseBattleTitleView.
                BaseBattleTitleView title = convertView instanceof BaseBattleTitleView ? (BaseBattleTitleView) convertView
                        : BaseBattleTitleView.create(context, viewType, parent);
                title.setFragment(fragment);
                title.bindView(title);
                return title;
            }
            case 10:
                // The no-match row is inflated anew on each call; convertView is not reused here.
                return LayoutInflater.from(context).inflate(R.layout.home_page_no_game_view, parent, false);
            case 11:
                return createFailRow(parent);
            default:
                // An unknown type hands back whatever was recycled, which may be null.
                return convertView;
        }
    }
}
