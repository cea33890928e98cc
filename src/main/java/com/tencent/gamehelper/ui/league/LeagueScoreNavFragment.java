/*
 * Shows one sub menu's page at a time below a row of buttons built from the "menu_item" argument's
 * subMenus. Each button's tag holds its index, and onClick passes that index to showPage. showPage
 * records selectedIndex, marks only that button selected and swaps the content in the child
 * fragment manager. selectedIndex is written to the saved state, so a recreated page reselects the
 * same button while the fragment manager brings back the content page itself.
 */
package com.tencent.gamehelper.ui.league;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;

import java.util.List;

/**
 * A menu page with a row of buttons, one per sub menu (e.g. team and player scores): the chosen
 * sub menu's page replaces the one below. Not a pager, so this page's own visibility is its
 * parent pager's.
 */
public class LeagueScoreNavFragment extends LeagueBaseFragment implements View.OnClickListener {
    private LinearLayout navBar;
    private List<MenuInfo> subMenus;
    /**
     * Makes a new content fragment from a menu on each showPage call.
     */
    private LeagueContentFactory contentFactory = new LeagueContentFactory();
    /**
     * Index into subMenus and navBar's children, which are built in the same order.
     */
    private int selectedIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_league_score_nav, container, false);
        navBar = (LinearLayout) view.findViewById(R.id.league_score_nav);
        MenuInfo menuInfo = (MenuInfo) getArguments().getSerializable("menu_item");
        subMenus = menuInfo.subMenus;
        for (int i = 0; i < subMenus.size(); i++) {
            TextView button = (TextView) inflater.inflate(R.layout.league_score_nav_item, navBar, false);
            button.setText(subMenus.get(i).name);
            button.setTag(i);
            button.setOnClickListener(this);
            navBar.addView(button);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation the first sub menu is shown; with no sub menus nothing is shown.
        if (savedInstanceState == null && subMenus.size() > 0) {
            showPage(0);
        } else if (savedInstanceState != null) {
            // Only the buttons' selected state is restored here; no transaction is run, because
            // the child fragment manager restores the last content page.
            selectedIndex = savedInstanceState.getInt("selected_index", 0);
            for (int i = 0; i < navBar.getChildCount(); i++) {
                navBar.getChildAt(i).setSelected(i == selectedIndex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was set to the button's index in onCreateView.
        showPage((Integer) v.getTag());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_index", selectedIndex);
    }

    private void showPage(int index) {
        selectedIndex = index;
        for (int i = 0; i < navBar.getChildCount(); i++) {
            navBar.getChildAt(i).setSelected(i == index);
        }
        // commitAllowingStateLoss lets a click after the state is saved still switch pages, though
        // that switch is not kept if the state is later restored.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.league_score_content, contentFactory.createFragment(subMenus.get(index)))
                .commitAllowingStateLoss();
    }
}
