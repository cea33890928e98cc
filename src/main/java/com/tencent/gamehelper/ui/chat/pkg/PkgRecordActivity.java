/*
 * Lists the current role's received or sent red packets, chosen by the PKG_RECORD_TYPE extra (2
 * for sent, default 1). onCreate sets up a JSON row adapter over item_pkg_receive. If a current
 * role exists, it queues one list request with that role's id, game id, the type and 0, and the
 * callback appends data.list to the adapter. A tap passes the row's moneyId, with FROM_RECORD
 * true, to PkgReceiveDetailActivity. With no current role no request is sent and only the empty
 * view shows.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetScenePkgRecordList;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The current role's red packets: received ones, or sent ones with PKG_RECORD_TYPE 2 (where an
 * unsent packet is found again). A row opens the packet's detail, from which it is sent again.
 */
public class PkgRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ArrayAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_record);
        // The same type picks the title and goes into the request, so the two always agree; any
        // value other than 2 gets the received title.
        int type = getIntent().getIntExtra("PKG_RECORD_TYPE", 1);
        setTitle(type == 2 ? R.string.chat2_pkg_record_sent : R.string.chat2_pkg_record_received);
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.item_pkg_receive) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Uses the same row layout as the receiver lists and reuses a recycled row when
                // one is passed.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_pkg_receive, parent, false);
                JSONObject item = getItem(position);
                ((TextView) row.findViewById(R.id.pkg_name)).setText(item.optString("name"));
                ((TextView) row.findViewById(R.id.pkg_role)).setText(item.optString("time") + "  " + item.optString("message"));
                ((TextView) row.findViewById(R.id.pkg_money)).setText(item.optInt("currency") + CurrencyNames.getName());
                // The best-receiver mark is hidden on every row here, because record rows do not
                // carry it.
                row.findViewById(R.id.iv_pkg_ping).setVisibility(View.GONE);
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.pkg_record_list);
        list.setEmptyView(findViewById(R.id.pkg_empty_view));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        Role role = AccountMgr.getInstance().getCurrentRole();
        if (role != null) {
            NetScenePkgRecordList scene = new NetScenePkgRecordList(role.f_roleId, role.f_gameId, type, 0);
            scene.setCallback(new OnNetEndListener() {
                @Override
                public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                    JSONObject data = response != null ? response.optJSONObject("data") : null;
                    // On any error or missing data only a toast shows, and the list stays empty.
                    if (errType != 0 || errCode != 0 || data == null) {
                        showToast(errMsg);
                        return;
                    }
                    JSONArray list = data.optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        // Rows are appended without clearing; the request runs once per onCreate,
                        // so they are not doubled.
                        adapter.add(list.optJSONObject(i));
                    }
                }
            });
            NetSceneQueue.getInstance().add(scene);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PkgReceiveDetailActivity.class);
        // optString gives "" when the row has no moneyId.
        intent.putExtra("PKG_MONEY_ID", adapter.getItem(position).optString("moneyId"));
        intent.putExtra("FROM_RECORD", true);
        startActivity(intent);
    }
}
