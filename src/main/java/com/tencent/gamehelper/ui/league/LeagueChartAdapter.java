/*
 * Feeds a paged list view with a league's match schedule. Each page is requested through a
 * LeagueListNetScene for the currently selected game, and the raw JSON reply is stored as a type 6
 * League record that the next cache load reads back and parses. parseItems turns the reply's
 * data.list into LeagueMatch rows, keeping a date only on the first row of each date so that row
 * shows a date header. A LeagueMatch with id 0 serves as the loading footer: addLoadingItem skips
 * adding one when the last row already is one, and getView draws it with its own layout.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.LeagueManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.League;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.LeagueListNetScene;
import com.tencent.gamehelper.storage.LeagueStorage;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueMatch;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.pagerlistview.PagerListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赛程列表Adapter
 */
public class LeagueChartAdapter extends PagerListAdapter<LeagueMatch> {
    /**
     * League whose schedule is requested and cached; it is set only in the constructor.
     */
    private int leagueId;
    /**
     * Dates that already have a header row. It is shared across parseItems calls, so a date split
     * over two pages gets one header. It is cleared after a cache load and in saveResponse, so a
     * fresh parse starts with headers again.
     */
    private Set<String> seenDates = new HashSet<>();

    protected LeagueChartAdapter(Context context, int leagueId) {
        super(context);
        this.leagueId = leagueId;
    }

    @Override
    public BaseNetScene createNetScene() {
        // Uses the same config key as loadCacheData, so the request and the cache lookup use the
        // same game id.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        // page comes from the base class and picks which page of the schedule to fetch.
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
                // Parsing goes through parseItems, so seenDates gets filled here. Malformed
                // f_leagueInfo throws and is only logged, which leaves items unchanged.
                List<LeagueMatch> matches = parseItems(jsonObject);
                if (matches.size() > 0) {
                    items.addAll(matches);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared after the cache parse, so the network pages that follow start headers afresh,
        // even for dates the cached rows already showed.
        seenDates.clear();
    }

    @Override
    public void addLoadingItem() {
        // Only the last row is checked. An id 0 row there means a footer is already shown, so a
        // second one is not added.
        if (items.size() > 0) {
            LeagueMatch match = items.get(items.size() - 1);
            if (match.id == 0) {//不重复添加
                return;
            }
        }
        // id 0 marks the footer; getItemViewType and getView recognise it by that id alone.
        LeagueMatch match = new LeagueMatch(0, "");
        items.add(match);
        notifyDataSetChanged();
    }

    @Override
    public void removeLoadingItem() {
        // Guards against an empty list, where get(size - 1) would throw.
        if(items.size()==0){
            return;
        }
        LeagueMatch match = items.get(items.size() - 1);
        // Only a footer in last place is removed; a real match there is left alone.
        if (match.id == 0) {//去除最后一个loading
            items.remove(match);
            notifyDataSetChanged();
        }
    }

    @Override
    public void saveResponse(JSONObject response, Object data) {
        // Empties the set of dated rows, so the next parseItems call gives the first row of each
        // date its header again.
        seenDates.clear();
        // data is the game id set with setUserData in createNetScene; the unboxing cast throws if
        // it is null or not an Integer.
        int gameId = (int) data;

        try {
            League league = new League();
            league.f_gameId = gameId;
            league.f_leagueId = leagueId;
            league.f_type = 6;
            // The whole reply is stored as text, keyed by game, league and type 6, which is what
            // loadCacheData reads back.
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
            // A missing data object throws and is logged, which leaves totalPage at 0.
            dataJsonObject = response.getJSONObject("data");
            totalPage = dataJsonObject.optInt("pageCount");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With pageCount 3, page 2 gives false and page 3 gives true. A missing pageCount reads as
        // 0, so any page of 0 or more counts as last.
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
                // optString yields an empty string for a missing date, so all undated rows share
                // one key.
                String date = jsonObject.optString("date");
                // For dates A, A, B the rows get dates A, empty, B; getView shows a header only on
                // the non-empty ones.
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
        // Any parse failure ends the loop silently, so this returns the rows built before it,
        // possibly none.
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
        // Position stands in as the id, so an item's id changes when rows shift.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type for the loading footer and one for match rows, matching getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the footer (id 0) and type 1 a match. ListView recycles views only within a
        // type, which keeps the two layouts apart.
        return items.get(position).id == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeagueMatch item = (LeagueMatch) getItem(position);
        int viewType = getItemViewType(position);
        // A recycled view already has the layout for this row's type, so inflation happens only
        // for new views.
        if (convertView == null) {
            if(item.id == 0){
                convertView = LayoutInflater.from(context).inflate(R.layout.loading_foot, null);
            }else {
                convertView = LayoutInflater.from(context).inflate(R.layout.league_chart_item, null);
            }
        }
        // Only match rows are bound; the footer layout is shown as inflated.
        if (viewType  >  0) {
            View mainContent = ViewUtils.findView(convertView, R.id.league_chart_main_content);
            //时间
            TextView dateView = (TextView) ViewUtils.findView(convertView, R.id.league_date);
            //时间上方空隙
            View topGap = ViewUtils.findView(convertView, R.id.top_gap);
            //状态
            TextView tag = (TextView) ViewUtils.findView(convertView, R.id.league_tag);
            //赛制
            TextView name = (TextView) ViewUtils.findView(convertView, R.id.league_name);
            //时间
            TextView time = (TextView) ViewUtils.findView(convertView, R.id.league_time);
            //左侧队伍积分
            TextView leftScore = (TextView) ViewUtils.findView(convertView, R.id.left_team_score);
            //右侧队伍积分
            TextView rightScore = (TextView) ViewUtils.findView(convertView, R.id.right_team_score);
            //左侧队伍名字
            TextView leftTeamName = (TextView) ViewUtils.findView(convertView, R.id.left_team_name);
            //左侧队伍头像
            ImageView leftTeamLogo = (ImageView) ViewUtils.findView(convertView, R.id.left_team_logo_view);
            //右侧队伍头像
            ImageView rightTeamLogo = (ImageView) ViewUtils.findView(convertView, R.id.right_team_logo_view);
            //右侧队伍名字
            TextView rightTeamName = (TextView) ViewUtils.findView(convertView, R.id.right_team_name);
            //直播回放
            TextView leagueVideoText = (TextView) ViewUtils.findView(convertView, R.id.league_video_text);

            // An empty date means an earlier row already carries this date's header, so the gap is
            // shown in its place.
            if(TextUtils.isEmpty(item.date)){
                dateView.setVisibility(View.GONE);
                topGap.setVisibility(View.VISIBLE);
            }else {
                dateView.setVisibility(View.VISIBLE);
                topGap.setVisibility(View.GONE);
                dateView.setText(item.date);
            }
            name.setText(item.name);
            // The row carries its match as tag, so the shared listener can tell which match was
            // tapped.
            mainContent.setOnClickListener(this.onItemClickListener);
            mainContent.setTag(item);
            // Status 0, 1 and 2 each pick the tag text, background and video label. Other values
            // set none of them, so a recycled view keeps its previous ones.
            if(item.status == 0){
                tag.setText("未开始");
                tag.setBackgroundResource(R.drawable.league_not_start_tag_big);
                leagueVideoText.setText("查看直播");
            }else if(item.status == 1){
                tag.setBackgroundResource(R.drawable.league_playing_tag_big);
                tag.setText("进行中");
                leagueVideoText.setText("观看直播");
            }else if(item.status == 2){
                tag.setBackgroundResource(R.drawable.league_over_tag_big);
                tag.setText("已结束");
                leagueVideoText.setText("查看回顾");
            }
            name.setText(item.name);
            time.setText(item.time);
            if(!TextUtils.isEmpty(item.leftTeamScore +"")){
                leftScore.setText(item.leftTeamScore+"");
            }
            leftTeamName.setText(item.leftTeamName);
            ImageLoader.getInstance().displayImage(item.leftTeamLogo,
                    leftTeamLogo);
            if(!TextUtils.isEmpty(item.rightTeamScore+"")){
                rightScore.setText(item.rightTeamScore+"");
            }
            rightTeamName.setText(item.rightTeamName);
            ImageLoader.getInstance().displayImage(item.rightTeamLogo, rightTeamLogo);
        }

        return convertView;
    }
}
