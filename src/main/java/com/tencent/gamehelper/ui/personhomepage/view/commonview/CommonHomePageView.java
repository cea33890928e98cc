package com.tencent.gamehelper.ui.personhomepage.view.commonview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageViewBase;
import com.tencent.gamehelper.ui.rolecard.RoleCardFragment;

/**
 * The home page list of games without their own page (RoleListPresenter): one row holding the
 * role card fragment with the page user's roles of the game, and the no-game and failure rows.
 */
public class CommonHomePageView extends HomePageViewBase {
    private View roleCardRow;

    public CommonHomePageView(Context context, Activity activity, int viewType) {
        super(context, activity, viewType);
    }

    @Override
    public View createExtraView(int position, View convertView, ViewGroup parent) {
        int type = fragment.getIndexOf(position);
        switch (type) {
            case 2:
                return getRoleCardRow(parent);
            case 10:
                return LayoutInflater.from(context).inflate(R.layout.home_page_no_game_view, parent, false);
            case 11:
                return createFailRow(parent);
            default:
                return convertView;
        }
    }

    /** One row for the page's life: the role card fragment is put into it once. */
    private View getRoleCardRow(ViewGroup parent) {
        if (roleCardRow == null) {
            roleCardRow = LayoutInflater.from(context).inflate(R.layout.home_page_role_card_row, parent, false);
            RoleCardFragment cards = new RoleCardFragment();
            cards.setRoles(fragment.getRoles(), viewType);
            roleCardFragment = cards;
            fragment.getChildManager().beginTransaction()
                    .replace(R.id.home_page_role_card_container, cards)
                    .commitAllowingStateLoss();
        } else {
            ((RoleCardFragment) roleCardFragment).setRoles(fragment.getRoles(), viewType);
        }
        return roleCardRow;
    }
}
