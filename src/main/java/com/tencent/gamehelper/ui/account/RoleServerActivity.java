/*
 * Shows a screen where the user picks the area their role is on, and the server as well if the
 * area has servers. It then starts AddRoleActivity with the chosen ids and a display name.
 * onCreate takes the account from the intent and the game id from
 * AccountManageActivity2.currentGameId or from the AccountMgr current game, then queues a
 * GameServerScene request. The listener handles the result on the UI thread: it parses the "data"
 * array into AreaInfo objects and lets the first area choose the layout. That layout is two lists
 * (areas and servers) when the first area has a server list, and a single styled area list
 * otherwise. Both adapters use the activity's inflater and selectedAreaIndex, and the click
 * listeners read back the AreaInfo and ServerInfo objects that the adapters store as row tags.
 */
package com.tencent.gamehelper.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.AreaInfo;
import com.tencent.gamehelper.entity.ServerInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.GameServerScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.utils.ImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 角色区服选择界面
 */
public class RoleServerActivity extends BaseActivity {
    /**
     * Set to "" when the intent has no "account" extra, so the value passed on to AddRoleActivity
     * is never null.
     */
    private String account;
    private int gameId;

    private ListView leftList;
    private ListView rightList;

    private AreaAdapter areaAdapter;
    private ServerAdapter serverAdapter;
    private LayoutInflater inflater;
    /**
     * The position of the highlighted row in the left list. The highlight is drawn only in
     * two-list mode.
     */
    private int selectedAreaIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zone_select_state_main);

        inflater = LayoutInflater.from(getApplicationContext());

        account = getIntent().getStringExtra("account");
        if (account == null) {
            account = "";
        }

        // A currentGameId of 0 or below counts as unset, so the current game from AccountMgr is
        // used instead. If there is no current game, the activity finishes before any view is set
        // up or any request is sent.
        if (AccountManageActivity2.currentGameId <= 0) {
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            if (gameItem == null) {
                finish();
                return;
            }
            gameId = gameItem.f_gameId;
        } else {
            gameId = AccountManageActivity2.currentGameId;
        }

        // initViews must run before loadAreas, because the network callback writes to leftList and
        // rightList, which initViews looks up.
        initViews();
        loadAreas();

        StatReporter.enterRoleServerPage(gameId);
    }

    private void initViews() {
        setTitle("选择角色所在区服");
        View bottom = findViewById(R.id.bottom);
        bottom.setVisibility(View.GONE);

        leftList = (ListView) findViewById(R.id.id_list_left);
        rightList = (ListView) findViewById(R.id.id_list_right);

        // Both lists stay hidden until area data arrives. If the request fails or returns no
        // areas, they are never shown.
        leftList.setVisibility(View.GONE);
        rightList.setVisibility(View.GONE);

        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows from AreaAdapter carry their AreaInfo as the view tag. A row with any other
                // tag is ignored.
                if (view.getTag() == null || !(view.getTag() instanceof AreaInfo)) {
                    return;
                }

                AreaInfo area = (AreaInfo) view.getTag();
                // An area whose server list is null or empty is a final choice. AddRoleActivity is
                // started with server id 0 and the area name alone.
                if (area.servers == null || area.servers.size() <= 0) {
                    // 跳转
                    Intent intent = new Intent(RoleServerActivity.this, AddRoleActivity.class);
                    intent.putExtra("account", account);
                    intent.putExtra("KEY_AREA_ID", area.areaId);
                    intent.putExtra("KEY_SERVER_ID", 0);
                    intent.putExtra("KEY_AREASERVER_NAME", area.name);

                    startActivity(intent);
                } else {
                    // 更新右侧
                    serverAdapter = new ServerAdapter(area.servers, area);
                    // Picking an area that has servers puts a new ServerAdapter on the right list.
                    // The left list is then redrawn so that getView moves the highlight to this
                    // position.
                    rightList.setAdapter(serverAdapter);
                    selectedAreaIndex = position;
                    areaAdapter.notifyDataSetChanged();
                }
            }
        });

        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.getTag() == null || !(view.getTag() instanceof ServerInfo)) {
                    return;
                }
                // ServerAdapter stores the owning area under the extra tag key R.id.icon. Both
                // tags must be present before the intent is built.
                if (view.getTag(R.id.icon) == null || !(view.getTag(R.id.icon) instanceof AreaInfo)) {
                    return;
                }

                ServerInfo server = (ServerInfo) view.getTag();
                AreaInfo area = (AreaInfo) view.getTag(R.id.icon);

                // 跳转
                Intent intent = new Intent(RoleServerActivity.this, AddRoleActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("KEY_AREA_ID", area.areaId);
                intent.putExtra("KEY_SERVER_ID", server.serverId);
                // The display name joins the area and server names with a space. For example, area
                // "A" and server "S" give "A S".
                intent.putExtra("KEY_AREASERVER_NAME", area.name + " " + server.name);

                startActivity(intent);
            }
        });
    }

    /**
     * Load areas from server
     */
    private void loadAreas() {
        showProgress("加载中……");

        GameServerScene scene = new GameServerScene(gameId);

        scene.setOnNetEndListener(new OnNetEndListener() {

            @Override
            public void onNetEnd(final int flag, final int errCode, final String msg, final JSONObject responseData,
                    Object extraData) {
                // The result touches views, so it is handled on the UI thread, and the progress
                // indicator is hidden first whatever the outcome.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideProgress();

                        // A nonzero flag or errCode ends handling silently, which leaves both
                        // lists hidden.
                        if (flag != 0 || errCode != 0) {
                            return;
                        }

                        JSONArray dataList = responseData.optJSONArray("data");
                        if (dataList != null) {
                            List<AreaInfo> areas = AreaInfo.parseList(dataList, null);
                            if (areas != null && areas.size() > 0) {
                                // Only the first area chooses the layout. If it has a non-null
                                // server list, every area is shown in two-list mode, including
                                // areas whose own list is null or empty; clicking one of those
                                // goes straight to AddRoleActivity.
                                AreaInfo firstArea = areas.get(0);
                                if (firstArea == null) {
                                    // 没有区
                                } else if (firstArea.servers != null) {
                                    // 包含服
                                    leftList.setVisibility(View.VISIBLE);

                                    areaAdapter = new AreaAdapter(areas, true);
                                    leftList.setAdapter(areaAdapter);

                                    rightList.setVisibility(View.VISIBLE);
                                    // Resetting the index to 0 keeps the highlight on the first
                                    // row, which matches the servers now shown on the right.
                                    selectedAreaIndex = 0;
                                    serverAdapter = new ServerAdapter(firstArea.servers, firstArea);
                                    rightList.setAdapter(serverAdapter);
                                } else {
                                    // 没有服，只有区
                                    leftList.setVisibility(View.VISIBLE);
                                    leftList.setPadding(ImageOptions.dip2px(getApplicationContext(), 10), 0, 0, 0);

                                    areaAdapter = new AreaAdapter(areas, false);
                                    leftList.setAdapter(areaAdapter);
                                    rightList.setVisibility(View.GONE);

                                    leftList.setBackgroundResource(R.drawable.addgame_shape_item_bg);
                                    // This cast holds only while the list sits in a LinearLayout;
                                    // otherwise it throws a ClassCastException.
                                    android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftList.getLayoutParams();
                                    // The same dimension is used for all four margins and for the
                                    // left and right padding.
                                    int margin = getResources().getDimensionPixelSize(R.dimen.list_layout_margin);
                                    params.leftMargin = margin;
                                    params.rightMargin = margin;
                                    params.topMargin = margin;
                                    params.bottomMargin = margin;
                                    leftList.setLayoutParams(params);
                                    leftList.setPadding(margin, 0, margin, 0);
                                }
                            }
                        }
                    }
                });
            }
        });

        // The listener is set before the scene is queued, so it is already attached whenever the
        // result is delivered.
        NetSceneQueue.getInstance().addScene(scene);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the enterRoleServerPage call in onCreate.
        StatReporter.leaveRoleServerPage();
    }

    /**
     * Area adapter.
     */
    private class AreaAdapter extends BaseAdapter {
        /**
         * True in two-list mode, where rows use zone_state_item and show the selection highlight.
         * When false, rows use zone_zone_item with an arrow.
         */
        private boolean showState;
        private List<AreaInfo> areas = new ArrayList<AreaInfo>();

        public AreaAdapter(List<AreaInfo> areas, boolean showState) {
            // The adapter copies the given list into its own, so later changes to the caller's
            // list do not change what it shows. Passing null to addAll throws.
            this.areas.clear();
            this.areas.addAll(areas);

            this.showState = showState;
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return null and 0. The click handlers get their data from the
            // row tags instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A new row is inflated only when there is no recycled view, and showState decides
            // which layout is used.
            if (view == null) {
                if (showState) {
                    // 包含区和服类型
                    view = inflater.inflate(R.layout.zone_state_item, null);
                } else {
                    // 只有区
                    view = inflater.inflate(R.layout.zone_zone_item, null);
                }
            }

            AreaInfo area = areas.get(position);
            // The tag is set again on every bind, so a recycled row always refers to the area now
            // at this position.
            view.setTag(area);

            if (showState) {
                TextView zoneName = (TextView) view.findViewById(R.id.tgt_id_zone_name);
                ImageView zoneState = (ImageView) view.findViewById(R.id.tgt_id_zone_state);
                TextView zoneNum = (TextView) view.findViewById(R.id.tgt_id_zone_num);

                zoneState.setVisibility(View.GONE);
                zoneNum.setVisibility(View.GONE);

                zoneName.setText(area.name);

                // The flag is set or cleared on every bind, because a recycled view keeps the
                // selected state of the row it last showed.
                if (position == selectedAreaIndex) {
                    zoneName.setSelected(true);
                } else {
                    zoneName.setSelected(false);
                }
            } else {
                TextView zoneName = (TextView) view.findViewById(R.id.tgt_id_zone_name);
                zoneName.setText(area.name);
                // INVISIBLE hides the state image but keeps its space, while GONE removes the
                // check image from the layout.
                view.findViewById(R.id.tgt_id_zone_state).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.tgt_server_cb_check_image).setVisibility(View.GONE);
                view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    /**
     * Server adapter.
     */
    private class ServerAdapter extends BaseAdapter {
        private List<ServerInfo> servers = new ArrayList<ServerInfo>();

        /**
         * The area that owns these servers. It is attached to each row so the server click handler
         * can build the combined name.
         */
        private AreaInfo area;

        public ServerAdapter(List<ServerInfo> servers, AreaInfo area) {
            this.servers.clear();
            this.servers.addAll(servers);

            this.area = area;
        }

        @Override
        public int getCount() {
            return servers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.zone_zone_item, null);
            }

            ServerInfo server = servers.get(position);
            // Each row carries two tags: the default tag holds the ServerInfo, and the tag under
            // R.id.icon holds the owning AreaInfo. The right list's click handler requires both.
            view.setTag(server);

            // 记录下服所属的区
            view.setTag(R.id.icon, area);

            TextView zoneName = (TextView) view.findViewById(R.id.tgt_id_zone_name);
            zoneName.setText(server.name);

            // 隐藏状态
            view.findViewById(R.id.tgt_id_zone_state).setVisibility(View.INVISIBLE);
            // These visibility settings are applied on every bind, so rows inflated from
            // zone_zone_item always show the same way.
            view.findViewById(R.id.tgt_server_cb_check_image).setVisibility(View.GONE);
            view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

            return view;
        }
    }
}
