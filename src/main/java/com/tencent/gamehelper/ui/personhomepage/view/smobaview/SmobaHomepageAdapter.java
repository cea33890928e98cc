/*
 * Builds and binds the extra rows of a person's homepage list for this game. For a list position
 * it asks the fragment for a row type, decides whether the recycled view can be reused, creates
 * the matching view when it cannot, and then binds the row's data into it. Most types come in
 * pairs whose second member passes style 2 or a v2 layout: 3/21, 5/22, 6/23, 10/25, 11/26 and
 * 20/27. Type 0, the role card, has only one style. Each returned view is stamped with viewType
 * under R.id.homepage_convertview, so a later call can tell whether a recycled view was built for
 * a different viewType.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.PlaceholderEntity;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleHiddenView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageViewBase;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.RoleCardCallback;
import com.tencent.gamehelper.ui.rolecard.RoleCardListener;
import com.tencent.gamehelper.utils.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class SmobaHomepageAdapter extends HomePageViewBase {

    public SmobaHomepageAdapter(Context context, Activity activity, int gameId) {
        super(context, activity, gameId);
    }

    /**
     * Returns the bound row view, or null when the type has no matching case and there is no
     * convertView to fall back on. The fragment, context, activity, viewType, callback and
     * headerEnabled values come from HomePageViewBase.
     */
    @Override
    public View createExtraView(int i, View convertView, ViewGroup viewGroup) {
        int type = fragment.getIndexOf(i);

        // Starts as true, so a convertView without an Integer tag is reused as it is.
        boolean canReuse = true;
        if (convertView != null) {
            Object tag = convertView.getTag(R.id.homepage_convertview);
            if (tag != null && tag instanceof Integer) {
                int gameId = (int) tag;
                // The stamp written at the end of this method is compared with the current
                // viewType. For example, a view stamped 5 that is reused where viewType is 7 is
                // rebuilt.
                if (gameId != this.viewType) {
                    canReuse = false;
                }
            }
        }

        // The fragment's role count is used as the card style, both when a role card is created
        // and in setCardStyle.
        int cardStyle = fragment.getRoleCount();
        View v = null;
        if (convertView == null || !canReuse) {
            // types 21 to 27 use the second layout style
            switch (type) {
                case 0:
                    v = BaseRoleCardView.create(viewType, cardStyle, context, viewGroup);
                    break;
                case 3:
                    v = BaseHonorView.create(context, viewType, viewGroup);
                    break;
                case 5:
                    v = BaseBattleTitleView.create(context, viewType, viewGroup);
                    break;
                case 6:
                    v = BaseBattleView.create(activity, context, viewType, viewGroup);
                    break;
                case 10:
                    v = LayoutInflater.from(context).inflate(R.layout.home_page_no_game_view, viewGroup, false);
                    break;
                case 11:
                    v = LayoutInflater.from(context).inflate(R.layout.home_page_fail_item_view, viewGroup, false);
                    break;
                case 20:
                    v = BaseBattleHiddenView.create(context, viewType, viewGroup);
                    break;
                case 21:
                    v = BaseHonorView.create(context, viewType, viewGroup, 2);
                    break;
                case 22:
                    v = BaseBattleTitleView.create(context, viewType, viewGroup, 2);
                    break;
                case 23:
                    v = BaseBattleView.create(activity, context, viewType, viewGroup, 2);
                    break;
                case 25:
                    v = LayoutInflater.from(context).inflate(R.layout.home_page_no_game_view_v2, viewGroup, false);
                    break;
                case 26:
                    v = LayoutInflater.from(context).inflate(R.layout.home_page_fail_item_view_v2, viewGroup, false);
                    break;
                case 27:
                    v = BaseBattleHiddenView.create(context, viewType, viewGroup, 2);
                    break;
                default:
                    // An unknown type falls back to convertView, which may be null and then leads
                    // to the null return below.
                    v = convertView;
                    break;
            }
        } else {
            v = convertView;
        }
        if (v == null) {
            return null;
        }

        switch (type) {
            case 0:
                // Stays an empty list when the item has no lines, so the bind call below is
                // skipped.
                List roleIds = new ArrayList<>();
                HomePageItem item = (HomePageItem) fragment.getItemAt(i);
                if (item.lines != null) {
                    roleIds = item.lines;
                }

                BaseRoleCardView card = null;
                if (v instanceof BaseRoleCardView) {
                    card = (BaseRoleCardView) v;
                } else {
                    // A reused view that is not a role card is replaced by a new card, created
                    // without a parent.
                    card = BaseRoleCardView.create(viewType, cardStyle, context);
                }
                card.setCallback((RoleCardCallback) fragment);

                HomePageState state = fragment.getPageState();
                boolean self = state.targetUserId == state.selfUserId;
                card.setSelf(self);
                card.setCardStyle(cardStyle);
                card.setFragment(fragment);
                card.setWidth(ImageOptions.getWidth(context) - fragment.getMarginWidth());
                card.setListener(callback);

                card.setHeaderEnabled(headerEnabled);
                card.setListener((RoleCardListener) callback);

                List<Object> data = new ArrayList<>();
                // The first line is the card's own role id and is passed to bind separately, so
                // only the rest go into data. For example, lines [A, B, C] give bind(A, viewType,
                // 3, i, [B, C]).
                for (int j = 1; j < roleIds.size(); ++j) {
                    data.add(roleIds.get(j));
                }

                // On the user's own page with the header disabled, a placeholder is appended after
                // the other roles, so [B, C] becomes [B, C, placeholder].
                if (self && !headerEnabled) {
                    data.add(new PlaceholderEntity());
                }

                if (roleIds.size() > 0) {
                    card.bind((String) roleIds.get(0), viewType, roleIds.size(), i, data);
                }

                // The tag is cleared for other subtypes so that a recycled card does not keep a
                // stale "no_role" marker.
                if (item.subType == 4 || item.subType == 7) {
                    card.setTag("no_role");
                } else {
                    card.setTag(null);
                }
                card.render();
                v = card;
                break;
            case 3:
            case 21:
                BaseHonorView honorView = null;
                if (v instanceof BaseHonorView) {
                    honorView = (BaseHonorView) v;
                } else {
                    // A replacement view is built with the style that matches the type: 21 maps to
                    // 2, and 3 maps to 1. The battle title, battle and hidden branches below
                    // follow the same rule.
                    int style = type == 21 ? 2 : 1;
                    honorView = BaseHonorView.create(context, viewType, viewGroup, style);
                }
                if (honorView != null) {
                    honorView.setFragment(fragment);
                    honorView.onBindView(honorView);
                    v = honorView;
                }
                break;
            case 5:
            case 22:
                BaseBattleTitleView tattleView = null;
                if (v instanceof BaseBattleTitleView) {
                    tattleView = (BaseBattleTitleView) v;
                } else {
                    int style = type == 22 ? 2 : 1;
                    tattleView = BaseBattleTitleView.create(context, viewType, viewGroup, style);
                }
                if (tattleView != null) {
                    tattleView.setFragment(fragment);
                    tattleView.bindView(tattleView);
                    v = tattleView;
                }
                break;
            case 6:
            case 23:
                BaseBattleView battleView = null;
                if (v instanceof BaseBattleView) {
                    battleView = (BaseBattleView) v;
                } else {
                    int style = type == 23 ? 2 : 1;
                    battleView = BaseBattleView.create(activity, context, viewType, viewGroup, style);
                }
                if (battleView != null) {
                    battleView.setFragment(fragment);
                    battleView.onBindView(i, battleView);
                    v = battleView;
                }
                break;
            case 11:
            case 26:
                // Both failure layouts reload the page when tapped. The listener is set again on
                // each bind, including when the view is reused.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.onReload();
                    }
                });
                break;
            case 20:
            case 27:
                BaseBattleHiddenView hiddenView = null;
                if (v instanceof BaseBattleHiddenView) {
                    hiddenView = (BaseBattleHiddenView) v;
                } else {
                    int style = type == 27 ? 2 : 1;
                    hiddenView = BaseBattleHiddenView.create(context, viewType, viewGroup, style);
                }
                if (hiddenView != null) {
                    hiddenView.setFragment(fragment);
                    hiddenView.bindView(i, hiddenView);
                    v = hiddenView;
                }
                break;
        }
        // This stamp is what the reuse check at the top of the method reads on the next call.
        v.setTag(R.id.homepage_convertview, viewType);
        return v;
    }
}
