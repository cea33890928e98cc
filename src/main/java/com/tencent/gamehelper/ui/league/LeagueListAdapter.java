/*
 * Supplies the paged league list for the game picked in user config. The pager base asks
 * createNetScene for the request of the current page, turns each response into rows with
 * parseItems, and asks isLastPage whether to stop. getView binds one row. It rebuilds the row's
 * menu buttons from the league's stored menu text on every bind, and every button shares the
 * adapter's item click listener.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.GameLeagueListScene;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueItem;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.pagerlistview.PagerListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The current game's leagues, page by page. Each row shows the league and a button per menu;
 * a menu button carries the menu's button id as its view id and the league as its tag, for the
 * fragment's click listener.
 */
public class LeagueListAdapter extends PagerListAdapter<LeagueItem> {

    public LeagueListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseNetScene createNetScene() {
        // The game id is read each time a request is built, so a page fetched after the user
        // switches game asks for the new game's leagues; page comes from the base adapter.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        return new GameLeagueListScene(gameId, page);
    }

    @Override
    public List<LeagueItem> parseItems(JSONObject response) {
        List<LeagueItem> leagues = new ArrayList<>();
        // A missing "data" object or "list" array gives an empty list instead of an exception, and
        // null entries in the array are skipped.
        JSONObject data = response.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            if (json != null) {
                leagues.add(new LeagueItem(json));
            }
        }
        return leagues;
    }

    @Override
    public boolean isLastPage(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // Paging stops when data is missing or page reaches pageCount; for example, with pageCount
        // 3, page 3 is the last. A missing pageCount reads as 0, which ends paging at any
        // non-negative page.
        return data == null || page >= data.optInt("pageCount");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row is inflated; a recycled one keeps its views and is rebound below.
            convertView = LayoutInflater.from(context).inflate(R.layout.league_list_item, null);
        }
        LeagueItem item = items.get(position);
        ImageView icon = (ImageView) ViewUtils.findView(convertView, R.id.league_icon);
        TextView title = (TextView) ViewUtils.findView(convertView, R.id.league_title);
        LinearLayout menus = (LinearLayout) ViewUtils.findView(convertView, R.id.league_menus);
        ImageLoader.getInstance().displayImage(item.icon, icon);
        title.setText(item.title);
        // Drops the buttons a recycled row kept from the league it showed before.
        menus.removeAllViews();
        try {
            // menuList is JSON text, so it is parsed again on every bind. Empty or malformed text
            // throws and leaves no buttons; a bad entry partway through keeps the buttons added
            // before it.
            JSONArray menuArray = new JSONArray(item.menuList);
            for (int i = 0; i < menuArray.length(); i++) {
                // These are top-level menus: parent 0, 1-based order i + 1, and game id 0.
                MenuInfo menu = new MenuInfo(menuArray.getJSONObject(i), 0, item.id, i + 1, 0);
                // Inflated against menus without attaching, so the LinearLayout's layout params
                // apply; the view is added explicitly below.
                TextView button = (TextView) LayoutInflater.from(context).inflate(R.layout.league_score_nav_item, menus, false);
                button.setText(menu.name);
                button.setId(menu.buttonId);
                button.setTag(item);
                button.setOnClickListener(onItemClickListener);
                menus.addView(button);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
