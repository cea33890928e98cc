/*
 * Keeps a vertical list of role card views in step with RoleCardSync. onViewCreated builds the
 * sync with this fragment as its callback and registers its events, and onDestroyView releases
 * them, so syncing lasts only while the view exists. Each refresh or sync answer clears the sync's
 * stored list, requests every current role again and rebuilds all cards from what the sync then
 * holds. Roles come from setRoles when given, otherwise from the signed-in account's current game.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.account.RoleCardCallback;
import com.tencent.gamehelper.ui.adapter.RoleCardAdapter;
import com.tencent.gamehelper.ui.personhomepage.RoleCardSync;
import com.tencent.gamehelper.ui.personhomepage.view.commonview.BaseRoleCardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The role card tab ("role_btn"): the cards of the signed-in user's roles in the current game, or
 * of the roles a home page hands over with setRoles. Stored cards show at once; each role's card
 * is then fetched (RoleCardSync) and the list redrawn when the answers are stored.
 */
public class RoleCardFragment extends BaseRoleCardFragment implements RoleCardCallback {
    private LinearLayout cardList;
    private RoleCardSync sync;
    private RoleCardAdapter adapter;
    private List<Role> roles;
    private int gameId;

    /** Shows these roles of gameId instead of the signed-in user's. */
    public void setRoles(List<Role> roles, int gameId) {
        // The list is copied, so later changes to the caller's list don't reach this page; before
        // the view exists, onViewCreated does the first refresh instead.
        this.roles = new ArrayList<>(roles);
        this.gameId = gameId;
        if (cardList != null) {
            refresh(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardList = (LinearLayout) view.findViewById(R.id.role_card_list);
        sync = RoleCardSync.create(this);
        sync.registerEvents();
        refresh(null);
    }

    @Override
    public void onDestroyView() {
        if (sync != null) {
            sync.release();
        }
        super.onDestroyView();
    }

    private List<Role> currentRoles() {
        if (roles == null) {
            GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
            // With no current game, gameId falls to 0 and the role lookup runs with it; a null
            // result becomes an empty list so the loops run zero times.
            gameId = game != null ? game.f_gameId : 0;
            List<Role> own = RoleManager.getInstance().getRolesByGameId(gameId);
            return own != null ? own : new ArrayList<Role>();
        }
        return roles;
    }

    /** Shows the stored cards and asks for every role's card again. */
    @Override
    public void refresh(Object data) {
        // Clearing first keeps cards of an earlier role set out of the list that showCards reads.
        sync.clearRoleJsonList();
        for (Role role : currentRoles()) {
            sync.syncRoleCard(null, role.f_roleId, gameId, true);
        }
        showCards();
    }

    private void showCards() {
        // A new adapter over the sync's list each time, and getView gets no recycled view, so
        // every card is a new view.
        adapter = new RoleCardAdapter(getActivity(), gameId, sync.getRoleJsonList());
        cardList.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View card = adapter.getView(i, null, cardList);
            // Cards count as one's own only when no roles were handed over by setRoles.
            if (card instanceof BaseRoleCardView) {
                ((BaseRoleCardView) card).setSelf(roles == null);
            }
            cardList.addView(card);
        }
    }

    @Override
    public BaseRoleCardView getRoleCardView(long roleId) {
        // Linear scan of the drawn cards; getRoleModel parses each card's JSON and is null for a
        // card with no data. Returns null before the view exists or when no card matches.
        for (int i = 0; cardList != null && i < cardList.getChildCount(); i++) {
            View child = cardList.getChildAt(i);
            if (child instanceof BaseRoleCardView) {
                BaseRoleCardView card = (BaseRoleCardView) child;
                if (card.getRoleModel() != null && card.getRoleModel().f_roleId == roleId) {
                    return card;
                }
            }
        }
        return null;
    }

    /** A card answer was stored: the list is drawn again from the stored cards. */
    @Override
    public void onRoleCardSynced(boolean success) {
        // An answer that arrives before onViewCreated has set the list is ignored.
        if (cardList == null) {
            return;
        }
        sync.clearRoleJsonList();
        for (Role role : currentRoles()) {
            // Same rebuild as refresh, except that the last syncRoleCard argument is false.
            sync.syncRoleCard(null, role.f_roleId, gameId, false);
        }
        showCards();
    }

    @Override
    public void onRoleCardChanged(boolean changed) {
        // Only a real change with a live view triggers a full refresh.
        if (changed && cardList != null) {
            refresh(null);
        }
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is added and has an activity.
        return isAdded() && getActivity() != null;
    }
}
