package com.tencent.gamehelper.ui.personhomepage.view.cfmview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.PlaceholderEntity;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageViewBase;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.RoleCardCallback;

import java.util.ArrayList;
import java.util.List;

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
        int type = fragment.getIndexOf(position);
        switch (type) {
            case 13: {
                BaseRoleCardView card = convertView instanceof BaseRoleCardView ? (BaseRoleCardView) convertView
                        : BaseRoleCardView.create(viewType, fragment.getRoleCount(), context, parent);
                HomePageItem item = (HomePageItem) fragment.getItemAt(position);
                HomePageState state = fragment.getPageState();
                boolean self = state.targetUserId == state.selfUserId;
                card.setCallback((RoleCardCallback) fragment);
                card.setSelf(self);
                card.setCardStyle(item.subType);
                card.setFragment(fragment);
                card.setListener(callback);
                card.setHeaderEnabled(headerEnabled);
                List<Object> others = new ArrayList<>();
                for (int i = 1; item.lines != null && i < item.lines.size(); i++) {
                    others.add(item.lines.get(i));
                }
                if (self && !headerEnabled) {
                    others.add(new PlaceholderEntity());
                }
                if (item.lines != null && item.lines.size() > 0) {
                    card.bind(item.lines.get(0), viewType, item.lines.size(), position, others);
                }
                card.render();
                return card;
            }
            case 14: {
                BaseBattleView battle = convertView instanceof BaseBattleView ? (BaseBattleView) convertView
                        : BaseBattleView.create(activity, context, viewType, parent);
                battle.setFragment(fragment);
                battle.onBindView(position, battle);
                return battle;
            }
            case 16:
                return convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.cfm_battle_title_view, parent, false);
            case 10:
                return LayoutInflater.from(context).inflate(R.layout.home_page_no_game_view, parent, false);
            case 11:
                View fail = LayoutInflater.from(context).inflate(R.layout.home_page_fail_item_view, parent, false);
                fail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.onReload();
                    }
                });
                return fail;
            default:
                return convertView;
        }
    }
}
