/*
 * Turns each list position of game 20003's home page into a row view, choosing the row by the type
 * code fragment.getIndexOf returns.
 */
package com.tencent.gamehelper.ui.personhomepage.view.cfmview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageViewBase;

/**
 * The home page list of game 20003 (BattleRecordPresenter): the role card (13), the record title
 * (16), one row per match (14), and the no-match and failure rows (10, 11).
 */
public class CfmHomePageView extends HomePageViewBase {

    public CfmHomePageView(Context context, Activity activity, int viewType) {
        super(context, activity, viewType);
    }

    @Override
    public View createExtraView(int position, View convertView, ViewGroup parent) {
        // The value from getIndexOf is used as a row type code, not as an index into a list.
        int type = fragment.getIndexOf(position);
        switch (type) {
            case 13:
                return createRoleCardRow(position, convertView, parent);
            case 14:
                return createBattleRow(position, convertView, parent);
            case 16:
                // The title row holds no per-position data, so a recycled convertView is returned
                // as it is and only the first use inflates the layout.
                return convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.cfm_battle_title_view, parent, false);
            case 10:
                // The no-game and failure rows are built fresh on every call and ignore
                // convertView.
                return LayoutInflater.from(context).inflate(R.layout.home_page_no_game_view, parent, false);
            case 11:
                return createFailRow(parent);
            default:
                // Any other type code returns convertView unchanged, which may be null.
                return convertView;
        }
    }
}
