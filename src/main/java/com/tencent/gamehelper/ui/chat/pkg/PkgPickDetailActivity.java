/*
 * Lists the withdrawal records for the selected game and lets a failed one be tried again.
 * onCreate reads the game id, writes the currency name and the maxExchange extra into the note,
 * and builds an adapter of raw JSON rows. It then calls load, which queues a record request; the
 * callback replaces the adapter's contents with data.list. A retry button works only on rows whose
 * state is 1. It queues a retry request for that row's roleId and orderId, and on success calls
 * load again so the list shows the new state.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.netscene.NetScenePkgPickRecord;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RetryExchangeScene;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The withdrawals of red packet currency into the game, at most "maxExchange" at a time; a failed
 * one is tried again.
 */
public class PkgPickDetailActivity extends BaseActivity {
    /**
     * Holds one JSONObject per row, taken straight from the server's list; each load clears and
     * refills it.
     */
    private ArrayAdapter<JSONObject> adapter;
    private int gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_record);
        setTitle(R.string.pkg_pick_detail);
        // Read once here; load and retry both send this id, so it has to be set before load is
        // called at the end of onCreate.
        gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        String currency = CurrencyNames.getCurrencyName();
        TextView note = (TextView) findViewById(R.id.note_text);
        note.setVisibility(View.VISIBLE);
        // The currency name fills two placeholders, with the maxExchange extra (a string) between
        // them.
        note.setText(getString(R.string.pkg_exchange_note, currency, getIntent().getStringExtra("maxExchange"), currency));
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.item_pkg_pick) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row if the ListView passes one, otherwise inflates
                // item_pkg_pick without attaching it to the parent.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_pkg_pick, parent, false);
                // Final so the retry listener below can capture this row's record.
                final JSONObject item = getItem(position);
                ((TextView) row.findViewById(R.id.pkg_name)).setText(item.optString("roleName"));
                ((TextView) row.findViewById(R.id.pkg_role)).setText(item.optString("time"));
                ((TextView) row.findViewById(R.id.pkg_money)).setText(item.optInt("number") + CurrencyNames.getName());
                TextView button = (TextView) row.findViewById(R.id.pkg_button);
                // State 1 marks a failed withdrawal. Every other value, including a missing field
                // (optInt gives 0), shows as done with the button disabled.
                boolean failed = item.optInt("state") == 1;
                button.setText(failed ? R.string.chat2_pkg_retry : R.string.chat2_pkg_done);
                button.setEnabled(failed);
                // Done rows get a null listener, because a recycled row may still hold the retry
                // listener of an earlier failed record.
                button.setOnClickListener(failed ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retry(item);
                    }
                } : null);
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.pkg_record_list);
        // The empty view shows whenever the adapter has no rows, including before the first
        // response arrives.
        list.setEmptyView(findViewById(R.id.pkg_empty_view));
        list.setAdapter(adapter);
        load();
    }

    private void load() {
        NetScenePkgPickRecord scene = new NetScenePkgPickRecord(gameId);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                // Any transport or server error, or a missing data object, only shows errMsg and
                // leaves the current rows as they are.
                JSONObject data = response != null ? response.optJSONObject("data") : null;
                if (errType != 0 || errCode != 0 || data == null) {
                    showToast(errMsg);
                    return;
                }
                // Clearing first makes the reload after a retry replace the rows instead of
                // appending duplicates.
                adapter.clear();
                JSONArray list = data.optJSONArray("list");
                // The null check in the loop condition means a missing list simply leaves the
                // adapter empty.
                for (int i = 0; list != null && i < list.length(); i++) {
                    adapter.add(list.optJSONObject(i));
                }
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }

    private void retry(JSONObject item) {
        // The row's roleId and orderId name the withdrawal to try again; a missing field gives 0
        // or "".
        RetryExchangeScene scene = new RetryExchangeScene(gameId, item.optLong("roleId"), item.optString("orderId"));
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                // Only a full success reloads the list; any failure shows errMsg and the row keeps
                // its retry button.
                if (errType == 0 && errCode == 0) {
                    load();
                } else {
                    showToast(errMsg);
                }
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }
}
