/*
 * Loads a league's competitions through the paging of PagerListAdapter. createNetScene asks for
 * the current page with the game id from UserConfigManager, and parseItems turns data.list into
 * Compete rows, each with a name and match cards from its nested list. isLastPage compares page
 * with data.pageCount. getView shows each name over a horizontal LeagueSectionRecyclerView that is
 * given the two pagers. setViewPagers has to run before rows are inflated, since the pagers are
 * handed over only at inflation.
 */
package com.tencent.gamehelper.ui.league;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.LeagueCompeteScene;
import com.tencent.gamehelper.ui.adapter.LeagueListAdapter;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueMatch;
import com.tencent.gamehelper.ui.league.leagueview.LeagueParentViewPager;
import com.tencent.gamehelper.ui.league.leagueview.LeagueSectionRecyclerView;
import com.tencent.gamehelper.ui.league.leagueview.LeagueSubViewPager;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.pagerlistview.PagerListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A league's competitions, page by page: each row is a competition's name over a horizontal list
 * of its match cards, which keeps the two enclosing pagers from taking its drags.
 */
public class LeagueCompeteAdapter extends PagerListAdapter<LeagueCompeteAdapter.Compete> {
    private Activity activity;
    private int leagueId;
    private LeagueParentViewPager parentPager;
    private LeagueSubViewPager subPager;

    /**
     * One row: a competition's name and its matches in server order.
     */
    static class Compete {
        String name;
        List<LeagueMatch> matches = new ArrayList<>();
    }

    public LeagueCompeteAdapter(Activity activity, int leagueId) {
        super(activity);
        this.activity = activity;
        this.leagueId = leagueId;
    }

    public void setViewPagers(LeagueParentViewPager parentPager, LeagueSubViewPager subPager) {
        this.parentPager = parentPager;
        this.subPager = subPager;
    }

    @Override
    public BaseNetScene createNetScene() {
        // The game id is read anew for every request, so it follows the selected game.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        return new LeagueCompeteScene(gameId, leagueId, page);
    }

    @Override
    public List<Compete> parseItems(JSONObject response) {
        List<Compete> competes = new ArrayList<>();
        JSONObject data = response.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            // Null entries are skipped; a competition with no matches is still kept, with an empty
            // list.
            if (json == null) {
                continue;
            }
            Compete compete = new Compete();
            compete.name = json.optString("name");
            JSONArray matches = json.optJSONArray("list");
            for (int j = 0; matches != null && j < matches.length(); j++) {
                JSONObject match = matches.optJSONObject(j);
                if (match != null) {
                    compete.matches.add(new LeagueMatch(match));
                }
            }
            competes.add(compete);
        }
        return competes;
    }

    @Override
    public boolean isLastPage(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // Page 2 with pageCount 2 is the last page. A missing pageCount reads as 0, and missing
        // data also ends paging.
        return data == null || page >= data.optInt("pageCount");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Layout manager and pagers are set once per inflated row; recycled rows keep them.
            convertView = LayoutInflater.from(context).inflate(R.layout.league_compete_item, null);
            LeagueSectionRecyclerView matchList = ViewUtils.findView(convertView, R.id.league_compete_matches);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            matchList.setLayoutManager(layoutManager);
            matchList.setParentPagers(parentPager, subPager);
        }
        Compete compete = items.get(position);
        TextView name = ViewUtils.findView(convertView, R.id.league_compete_name);
        name.setText(compete.name);
        LeagueSectionRecyclerView matchList = ViewUtils.findView(convertView, R.id.league_compete_matches);
        // A new adapter on each bind, so a recycled row shows this competition's matches and not
        // the previous ones.
        matchList.setAdapter(new LeagueListAdapter(context, activity, compete.matches));
        return convertView;
    }
}
