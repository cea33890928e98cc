package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;

import org.json.JSONObject;

/**
 * The card of game 20001: the role's header (rank stars, job, nobility, grade, online state),
 * with the user's other roles in a row of heads below on a home page. Outside a home page (no
 * fragment) only the role's name, icon and server are drawn.
 */
public class SmobaRoleCardView extends BaseRoleCardView {

    public SmobaRoleCardView(Context context, int gameId, ViewGroup parent) {
        super(context, gameId, parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.role_card_smoba_view;
    }

    @Override
    public void render() {
        JSONObject data = getCardData();
        if (data == null || cardStyle == 4) {
            binder.bindEmptyRole(cardView);
        } else if (fragment != null) {
            binder.bindHeadIcons(roles, listener, cardView, data, position);
            binder.bindPersonHeader(fragment, cardView, data, false);
        } else {
            binder.bindBaseInfo(cardView, data);
        }
    }
}
