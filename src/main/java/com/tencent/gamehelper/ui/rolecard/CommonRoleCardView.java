package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card of most games: the role's name, level, server and figures (rcList), with the user's
 * other roles in a row of heads below; tapping one's own role icon lets the page change its
 * picture.
 */
public class CommonRoleCardView extends BaseRoleCardView implements View.OnClickListener {

    public CommonRoleCardView(Context context, int gameId, ViewGroup parent) {
        super(context, gameId, parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.role_card_common_view;
    }

    @Override
    public void render() {
        JSONObject data = getCardData();
        View icon = cardView.findViewById(R.id.tgt_myrole_iv_role_icon);
        if (data == null || cardStyle == 4) {
            binder.bindEmptyRoleList(cardView, roles, listener, position);
            icon.setOnClickListener(null);
            return;
        }
        binder.bindHeadIcons(roles, listener, cardView, data, position);
        binder.bindRoleList(cardView, data);
        icon.setOnClickListener(isSelf ? this : null);
    }

    @Override
    public void onClick(View v) {
        JSONObject data = getCardData();
        if (callback != null && data != null) {
            try {
                callback.onDataParsed(new JSONObject().put("roleId", data.optString("roleId")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
