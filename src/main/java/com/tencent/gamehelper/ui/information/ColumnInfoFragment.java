/*
 * Lists a channel's columns for the current game in two sections, subscribed first and then
 * recommended. Each section is headed by a built ColumnInfo row with a negative id. showColumns
 * rebuilds the rows from ColumnInfoStorage when the view is created, after each
 * RecoColumnListScene reply, and on every ON_COLUMNINFO_CHANGE event. The reply itself is never
 * read here, so the list shows only what storage holds. Pull-to-refresh and lazy loading both end
 * in onRefresh, and tapping a real column marks it seen and opens InfoActivity for it.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RecoColumnListScene;
import com.tencent.gamehelper.storage.ColumnInfoStorage;
import com.tencent.gamehelper.ui.adapter.ColumnListAdapter;
import com.tencent.gamehelper.ui.main.BaseContentFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A column channel: the columns the user subscribed to, then the recommended ones (which can be
 * subscribed in place). A column opens its items in InfoActivity.
 */
public class ColumnInfoFragment extends BaseContentFragment implements SwipeRefreshLayout.OnRefreshListener, EventListener {

    private ColumnListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Registrations made in onViewCreated are all dropped in onDestroyView.
     */
    private EventCenter2 eventCenter = new EventCenter2();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.columninfo_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once and handed to the adapter, centered and using the column_toast layout.
        Toast toast = new Toast(getActivity());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(LayoutInflater.from(getActivity()).inflate(R.layout.column_toast_layout, null));
        adapter = new ColumnListAdapter(getActivity(), toast);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Header rows reach openColumn too; it ignores them by their negative id.
                openColumn(adapter.getColumn(position));
            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        eventCenter.register(EventId.ON_COLUMNINFO_CHANGE, this);
        // Loads as soon as the view exists; a call to onLazyLoad before this point returns early
        // because adapter is still null.
        onLazyLoad();
    }

    /**
     * Shows the stored columns, then asks for the recommended ones.
     */
    @Override
    public void onLazyLoad() {
        // Before onViewCreated there is no adapter yet; returning here keeps showColumns from
        // using a null adapter.
        if (adapter == null) {
            return;
        }
        showColumns();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Without arguments or a channel, the request goes out with channel id 0.
        Channel channel = getArguments() != null ? (Channel) getArguments().getSerializable("channel") : null;
        RecoColumnListScene scene = new RecoColumnListScene(channel != null ? channel.channelId : 0, 0);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseJson, Object data) {
                // The reply can arrive after the view is gone, and then nothing is touched.
                // Otherwise success and failure are handled alike: the spinner stops and storage
                // is shown again.
                if (getView() == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                showColumns();
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    /** Section rows carry a negative column id and the section's name. */
    private void showColumns() {
        // With no current game the id is 0, so only columns stored under game 0 match.
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        int gameId = game != null ? game.f_gameId : 0;
        List<ColumnInfo> subscribed = new ArrayList<ColumnInfo>();
        // A column is kept only if it matches both the game and the subscription flag.
        for (ColumnInfo column : ColumnInfoStorage.getInstance().getAllItem()) {
            if (column.f_gameId == gameId && column.f_isSubscribed) {
                subscribed.add(column);
            }
        }
        List<ColumnInfo> recommended = ColumnInfoStorage.getInstance().getUnSubscribedColumnListByGameId(gameId);
        List<ColumnInfo> rows = new ArrayList<ColumnInfo>();
        // A header is added only when its section has rows, so with no columns at all the list is
        // empty. Example: 2 subscribed and 0 recommended gives 3 rows, header -1 followed by the
        // two columns.
        if (subscribed.size() > 0) {
            rows.add(section(-1, R.string.info_column_subscribed));
            rows.addAll(subscribed);
        }
        if (recommended != null && recommended.size() > 0) {
            rows.add(section(-2, R.string.info_column_recommended));
            rows.addAll(recommended);
        }
        adapter.setColumns(rows);
    }

    /**
     * Header rows set only the id and the name; every other field keeps ColumnInfo's defaults.
     */
    private ColumnInfo section(long id, int nameId) {
        ColumnInfo section = new ColumnInfo();
        section.f_columnId = id;
        section.f_name = getString(nameId);
        return section;
    }

    private void openColumn(ColumnInfo column) {
        // A negative id marks a section header, which opens nothing.
        if (column.f_columnId < 0) {
            return;
        }
        // Seen now: the column's red point waits for its next update.
        AppPrefs.getInstance().putLong("COLUMN_REMIND_" + column.f_columnId, column.f_lastUpdate);
        Intent intent = new Intent(getActivity(), InfoActivity.class);
        intent.putExtra("columninfo", column);
        Bundle args = getArguments();
        // The stat ids travel on to InfoActivity, which puts them into the column's
        // InformationFragment arguments.
        if (args != null) {
            intent.putExtra("eventId", args.getInt("eventId"));
            intent.putExtra("modId", args.getInt("modId"));
        }
        startActivity(intent);
    }

    @Override
    public void eventProc(EventId id, Object param) {
        // showColumns touches the adapter, so it runs on the main thread. The activity is checked
        // before posting and the view inside the runnable, because either can be gone by then.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        showColumns();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes stops later events from calling showColumns for a
        // destroyed view.
        eventCenter.unregisterAll();
        super.onDestroyView();
    }
}
