/*
 * Serves the same paged league schedule as LeagueChartAdapter. It requests each page through
 * LeagueListNetScene for the selected game, stores each raw reply as a type 6 League record and
 * reads it back on cache load. It marks only the first row of each date with that date, and uses
 * an id 0 LeagueMatch as the loading footer. Unlike that adapter, getView only inflates the
 * league_chart_item_v2 or loading_foot layout and binds no match data to it.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.LeagueManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.League;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.LeagueListNetScene;
import com.tencent.gamehelper.storage.LeagueStorage;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueMatch;
import com.tencent.gamehelper.view.pagerlistview.PagerListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeagueChartV2Adapter extends PagerListAdapter<LeagueMatch> {
    private int leagueId;
    /**
     * Dates already given a header row. The set is kept across parseItems calls and cleared after
     * cache loads and in saveResponse.
     */
    private Set<String> seenDates = new HashSet<>();

    protected LeagueChartV2Adapter(Context context, int leagueId) {
        super(context);
        this.leagueId = leagueId;
    }

    @Override
    public BaseNetScene createNetScene() {
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        LeagueListNetScene scene = new LeagueListNetScene(gameId, leagueId, page);
        // the game id comes back as the extra data in saveResponse
        scene.setUserData(gameId);
        return scene;
    }

    @Override
    public void loadCacheData() {
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        //查找赛程数据
        League league = LeagueManager.getInstance().getLeagueItem(gameId, leagueId, 6);
        if (league != null) {
            String leagueInfo = league.f_leagueInfo;
            try {
                JSONObject jsonObject = new JSONObject(leagueInfo);
                List<LeagueMatch> matches = parseItems(jsonObject);
                if (matches.size() > 0) {
                    items.addAll(matches);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared so that pages fetched afterwards start date headers afresh.
        seenDates.clear();
    }

    @Override
    public void addLoadingItem() {
        if (items.size() > 0) {
            LeagueMatch match = items.get(items.size() - 1);
            // Only the last row is checked, so a footer already at the end is not doubled.
            if (match.id == 0) {//不重复添加
                return;
            }
        }
        LeagueMatch match = new LeagueMatch(0, "");
        items.add(match);
        notifyDataSetChanged();
    }

    @Override
    public void removeLoadingItem() {
        if(items.size()==0){
            return;
        }
        LeagueMatch match = items.get(items.size() - 1);
        if (match.id == 0) {//去除最后一个loading
            items.remove(match);
            notifyDataSetChanged();
        }
    }

    @Override
    public void saveResponse(JSONObject response, Object data) {
        seenDates.clear();
        // Unboxes the game id that createNetScene passed through setUserData.
        int gameId = (int) data;

        try {
            League league = new League();
            league.f_gameId = gameId;
            league.f_leagueId = leagueId;
            league.f_type = 6;
            league.f_leagueInfo = response.toString();
            LeagueStorage.getInstance().addOrUpdate(league);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLastPage(JSONObject response) {
        JSONObject dataJsonObject = null;
        int totalPage = 0;
        try {
            dataJsonObject = response.getJSONObject("data");
            totalPage = dataJsonObject.optInt("pageCount");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing data object or pageCount leaves totalPage at 0, so any page of 0 or more
        // counts as last. Otherwise page 2 of 3 is not last and page 3 is.
        return page >= totalPage;
    }

    @Override
    public List<LeagueMatch> parseItems(JSONObject response) {
        List<LeagueMatch> matches = new ArrayList<>();
        try {
            JSONObject dataObject = response.getJSONObject("data");
            JSONArray jsonArray = dataObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String date = jsonObject.optString("date");
                // Repeated dates get an empty date, so with dates A, A, B only the first and third
                // rows carry a date.
                if (seenDates.contains(date)) {
                    LeagueMatch match = new LeagueMatch(jsonObject, "");
                    matches.add(match);
                } else {
                    LeagueMatch match = new LeagueMatch(jsonObject, date);
                    matches.add(match);
                    seenDates.add(date);
                }
            }
        } catch (Exception e) {
        }
        // Failures are swallowed, and rows parsed before the failure are still returned.
        return matches;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // id 0 selects the footer type; any other id selects the match type.
        return items.get(position).id == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeagueMatch item = (LeagueMatch) getItem(position);
        getItemViewType(position);
        // New views get the layout for the row's kind. Recycled ones already have it, because
        // reuse stays within one view type.
        if (convertView == null) {
            if(item.id == 0){
                convertView = LayoutInflater.from(context).inflate(R.layout.loading_foot, null);
            }else {
                convertView = LayoutInflater.from(context).inflate(R.layout.league_chart_item_v2, null);
            }
        }

        // The view comes back as inflated or recycled, with no match fields set on it.
        return convertView;
    }
}
