/*
 * Draws the game 20003 card from the bound card answer, falling back to a no-role panel; the pager
 * items are rebuilt on every render.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The card of game 20003: the shown role's details above a pager of all the user's roles.
 */
public class CfmRoleCardView extends BaseRoleCardView {

    public CfmRoleCardView(Context context, int gameId, ViewGroup parent) {
        super(context, gameId, parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.role_card_cfm_view;
    }

    @Override
    public void render() {
        JSONObject data = getCardData();
        // With no card data object, or in the no-roles style, the no-role panel replaces the card
        // and nothing is passed to the binder.
        if (data == null || cardStyle == 4) {
            cardView.findViewById(R.id.cfm_no_role_layout).setVisibility(View.VISIBLE);
            cardView.findViewById(R.id.tgt_myrole_card_view).setVisibility(View.GONE);
            return;
        }
        List<Object> items = new ArrayList<>();
        // The shown role's own answer goes first, followed only by String entries of roles, so any
        // other kind of entry is left out of the pager.
        items.add(cardJson);
        for (Object role : roles) {
            if (role instanceof String) {
                items.add(role);
            }
        }
        binder.bindRoleDisplay(items, listener, cardView, data, cardJson, isSelf);
    }
}
